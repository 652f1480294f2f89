/*
 * A folder panel that lists a folder's items in an adapter-backed list or grid, with a button
 * labelled with the folder title. Tapping an item launches it through the launcher. Long-pressing
 * an item starts a drag with this panel as the drag source and closes the folder. Tapping the
 * title button closes the folder, and long-pressing it closes the folder and opens the rename
 * dialog. setLauncher, setDragger and bind must run before any touch, because every handler
 * dereferences those fields.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;

public class OldFolder extends LinearLayout implements DragSource,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		View.OnClickListener, View.OnLongClickListener {

	protected FolderInfo mInfo;
	protected Launcher mLauncher;
	protected DragController mDragger;
	protected AbsListView mContent;
	protected ItemInfo mDragItem;
	protected Button mCloseButton;

	public OldFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlwaysDrawnWithCacheEnabled(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must hold an AbsListView with id folder_content and a Button with id
		// folder_close, or these casts fail.
		mContent = (AbsListView) findViewById(R.id.folder_content);
		mContent.setOnItemClickListener(this);
		mContent.setOnItemLongClickListener(this);

		mCloseButton = (Button) findViewById(R.id.folder_close);
		mCloseButton.setOnClickListener(this);
		mCloseButton.setOnLongClickListener(this);
	}

	/**
	 * 点击item
	 */
	@Override
	public void onItemClick(AdapterView< ? > parent, View v, int position,
			long id) {
		// Every adapter item must be an ApplicationInfo for this cast to succeed.
		ApplicationInfo app = (ApplicationInfo) parent
				.getItemAtPosition(position);
		mLauncher.startActivitySafely(app.intent);
	}

	public void setTitle(String title) {
		mCloseButton.setText(title);
	}

	@Override
	public void onClick(View v) {
		// Close the folder
		mLauncher.closeFolder(this);
	}

	@Override
	public boolean onLongClick(View v) {
		mLauncher.closeFolder(this);
		mLauncher.showRenameDialog(mInfo, null);
		return true;
	}

	/**
	 * 长按item
	 */
	@Override
	public boolean onItemLongClick(AdapterView< ? > parent, View view,
			int position, long id) {
		// Outside touch mode the long click is not consumed and no drag starts.
		if (!view.isInTouchMode()) {
			return false;
		}
		ItemInfo app = (ItemInfo) parent.getItemAtPosition(position);
		// The drag begins before the folder closes, and the dragged item is remembered afterwards.
		mDragger.startDrag(view, this, app, 1);
		mLauncher.closeFolder(this);
		mDragItem = app;
		return true;
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	public void setContentAdapter(BaseAdapter adapter) {
		mContent.setAdapter(adapter);
	}

	/**
	 * Requires an adapter set earlier through setContentAdapter.
	 */
	public void notifyDataSetChanged() {
		((BaseAdapter) mContent.getAdapter()).notifyDataSetChanged();
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public FolderInfo getInfo() {
		return mInfo;
	}

	public void onOpen() {
		mContent.requestLayout();
	}

	public void onClose() {
		// Hands focus back to the workspace screen now on show.
		final Workspace workspace = mLauncher.getWorkspace();
		workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
	}

	public void bind(FolderInfo info) {
		mInfo = info;
		mCloseButton.setText(info.title);
	}
}
