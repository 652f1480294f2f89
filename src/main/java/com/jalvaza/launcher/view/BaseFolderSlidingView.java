package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.config.LauncherConst;
import com.jalvaza.launcher.download.DownloadHelper;
import com.jalvaza.launcher.download.FolderAppURLRequester;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.store.adapter.DownloadPool;

/**
 * Paged grid of an open folder's items. A tap starts an item and a long press drags it; dropping
 * it back on this grid moves it to the cell under the drop point and the subclass saves the new
 * order in onSwapItem. A drop elsewhere is reported to onDropCompleted.
 */
public abstract class BaseFolderSlidingView extends LocalResourceView implements
		FolderSlidingView, DragSource, DropTarget, AdapterView.OnItemClickListener {

	protected UserFolder mFolder;
	protected UserFolderInfo mFolderInfo;
	protected FolderSlidingAdapter mAdapter;
	protected Drawable mDeleteDrawable;

	public BaseFolderSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnItemClickListener(this);
	}

	public BaseFolderSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public BaseFolderSlidingView(Context context) {
		super(context);
		setOnItemClickListener(this);
	}

	@Override
	public FolderSlidingAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(FolderSlidingAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter((ListAdapter) adapter);
	}

	@Override
	public void setDeleteDrawable(Drawable deleteDrawable) {
		mDeleteDrawable = deleteDrawable;
	}

	@Override
	public void setFolder(UserFolder folder) {
		mFolder = folder;
	}

	@Override
	public void setFolderInfo(UserFolderInfo info) {
		mFolderInfo = info;
	}

	@Override
	protected View obtainView(int position) {
		View view = super.obtainView(position);
		if (mDeleteDrawable != null) {
			((IDeleteView) view).setDeleteDrawable(mDeleteDrawable);
		}
		return view;
	}

	/**
	 * Starts the tapped item through the Launcher, outside edit mode, and counts one more use in
	 * its row. A promotion item (ACTION_SHORTCUT with a package) starts its app when installed,
	 * or else downloads it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemInfo item = (ItemInfo) parent.getItemAtPosition(position);
		if (mInEdit || !(item instanceof ApplicationInfo)) {
			return;
		}
		Intent intent = ((ApplicationInfo) item).intent;
		if (!LauncherConst.ACTION_SHORTCUT.equals(intent.getAction())) {
			mLauncher.startActivitySafely(intent);
		} else if (!Utilities.startActivity(mLauncher, intent.getPackage())) {
			FolderAppURLRequester requester = FolderAppURLRequester.getFolderAppApiRequest(Launcher.imei,
					Launcher.chanleId, Launcher.versionName, intent.getPackage());
			requester.setTag(item);
			DownloadPool.getInstance().execute(DownloadHelper.getDownloadWorker(mLauncher, item.getTitle()
					.toString(), item.getTitle() + ".apk", "/jalvaza_download/folderapp/", requester));
		}
		item.usage += 1;
		LauncherModel.updateItemInDatabase(mLauncher, item);
	}

	/** Starts dragging the pressed item. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!view.isInTouchMode() || mDragger == null) {
			return false;
		}
		mDragInfo = (ItemInfo) view.getTag();
		mDragger.startDrag(view, this, mDragInfo, 0);
		return true;
	}

	/**
	 * Saves the order after the item moved from originalIndex to targetIndex in the adapter.
	 */
	protected abstract void onSwapItem(ItemInfo item, int originalIndex, int targetIndex);

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		return source == this;
	}

	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		if (source != this) {
			return false;
		}
		ItemInfo item = (ItemInfo) dragInfo;
		final int from = mAdapter.getPosition(item);
		final View target = pointToView(x - xOffset, y - yOffset);
		final int to = target == null ? from : getPositionForView(target);
		if (from >= 0 && to >= 0 && from != to) {
			mAdapter.changeItemIndex(from, to);
			mAdapter.notifyDataSetChanged();
			onSwapItem(item, from, to);
		}
		return true;
	}

	/** The pages turn only while an item of this folder is dragged. */
	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo) {
		if (source == this) {
			super.onDragOver(source, x, y, xOffset, yOffset, dragInfo);
		}
	}
}
