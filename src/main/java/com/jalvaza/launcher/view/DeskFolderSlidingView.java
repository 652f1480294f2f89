/*
 * Paged grid inside a desktop folder that shows and reorders its app icons. It reads the
 * show-app-name setting at construction and applies it to any adapter set later. Each item view
 * gets the delete listener, icon and edit state. A swap saves the new positions, and the end of a
 * drag decides whether the folder loses the item or a failure toast is shown.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ItemInfo;

/**
 * 桌面图标排列／长按拖动类
 * 
 * 
 */
public class DeskFolderSlidingView extends BaseFolderSlidingView {

	private boolean mShowAppName;

	public DeskFolderSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DeskFolderSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeskFolderSlidingView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The setting value "3" hides names and any other value shows them; with no adapter yet,
		// only the flag is stored.
		setShowAppName(!AlmostNexusSettingsHelper.getShowDesktopAppName(getContext()).equals("3"));
	}

	public void setShowAppName(boolean showAppName) {
		FolderSlidingAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setShowAppName(showAppName);
			adapter.notifyDataSetChanged();
		}
		mShowAppName = showAppName;
	}

	/**
	 * Applies the stored flag before the base class takes the adapter, so adapters set after
	 * construction follow the setting.
	 */
	public void setAdapter(FolderSlidingAdapter adapter) {
		if (adapter != null) {
			adapter.setShowAppName(mShowAppName);
		}
		super.setAdapter(adapter);
	}

	@Override
	protected View obtainView(int pos) {
		View view = super.obtainView(pos);
		// Every item view must implement IDeleteView; it gets the shared delete listener and the
		// folder's current edit state each time it is obtained.
		IDeleteView deleteView = (IDeleteView) view;
		// set delete click listener
		deleteView.setOnDeleteClickListener(mDeleteClickListener);
		deleteView.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_delete"));
		deleteView.setInEdit(mInEdit);
		return view;
	}

	/**
	 * Every item between the two positions, inclusive, is renumbered, since all of them shifted by
	 * one. Moving from 1 to 4 rewrites cellX for items 1 through 4 to their index and saves each.
	 * The folder icon is refreshed only when the position changed.
	 */
	protected void onSwapItem(ItemInfo itemInfo, int originalPos, int newPos) {
		final FolderSlidingAdapter adapter = mAdapter;
		final boolean isForward = originalPos < newPos;
		int start = isForward ? originalPos : newPos;
		int end = isForward ? newPos : originalPos;
		for (int i = start; i <= end; i++) {
			final ItemInfo info = adapter.getItem(i);
			info.cellX = i;
			LauncherModel.updateItemInDesktopDatabase(mLauncher, info);
		}
		if (start != end) {
			mFolder.updateFolderIcon();
		}
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		// If dropped successfully somewhere else while the folder is closed,
		// the item has left the folder
		if (target != this && !mFolder.isShowing() && success) {
			mFolder.removeAndUpdateFolderIcon(mDragInfo);
		} else if (!(target instanceof DeleteZone) && !success) {
			Toast.makeText(mLauncher, R.string.t_movefailed, Toast.LENGTH_SHORT).show();
		}

		// The drag info is cleared after every completed drop, whatever the outcome.
		mDragInfo = null;
	}

}
