package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

/**
 * Paged grid of an open folder's items. A long press drags an item; dropping it back on this
 * grid moves it to the cell under the drop point and the subclass saves the new order in
 * onSwapItem. A drop elsewhere is reported to onDropCompleted.
 */
public abstract class BaseFolderSlidingView extends LocalResourceView implements
		FolderSlidingView, DragSource, DropTarget {

	protected UserFolder mFolder;
	protected UserFolderInfo mFolderInfo;
	protected FolderSlidingAdapter mAdapter;
	protected Drawable mDeleteDrawable;

	public BaseFolderSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseFolderSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFolderSlidingView(Context context) {
		super(context);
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
