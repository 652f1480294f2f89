/*
 * Supplies one cached view per folder item and loads missing icons in the background. When an item
 * still shows the icon cache's raw default icon, getView posts an IconLoader to the app thread
 * pool under this adapter's tag. The loader refreshes the icon on the pool, then posts to
 * mParentView to find the view tagged with the item and set the new drawable, so setParentView
 * must be called before a load runs. release removes pending loaders by tag and drops all cached
 * views.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.TagRunnable;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.HashMap;
import java.util.List;

/**
 * In folder Sliding view the adapter
 */
public class FolderSlidingAdapter extends ArrayAdapter<ItemInfo> {

	private List<ItemInfo> mItemInfos;
	private final LayoutInflater mInflater;
	private final int mLayoutId;
	private boolean mShowAppName = true; // 是否显示应用程序的名称
	private HashMap<ItemInfo, View> viewCache;
	/**
	 * One tag shared by every IconLoader this adapter posts, so release can remove them together.
	 */
	private Object mTag = new Object();
	private View mParentView;

	public FolderSlidingAdapter(Context context, List<ItemInfo> srcItems, int layoutId) {
		super(context, 0, srcItems);
		mItemInfos = srcItems;
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		viewCache = new HashMap<ItemInfo, View>();
		setNotifyOnChange(false);
	}

	// when is closing,remove the task
	public void release() {

		LauncherApplication.getThreadPool().removeWithTag(mTag);
		viewCache.clear();
	}

	public void setParentView(View parenView) {

		this.mParentView = parenView;
	}

	public void setShowAppName(boolean mShowAppName) {
		this.mShowAppName = mShowAppName;
	}

	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {

		// Any request is turned into false, so notification stays off.
		super.setNotifyOnChange(false);
	}

	public void add(int location, ItemInfo object) {

		// Inserts straight into the backing list without notifying.
		mItemInfos.add(location, object);
	}

	@Override
	public void remove(ItemInfo object) {

		super.remove(object);
		mItemInfos.remove(object);
		viewCache.remove(object);
	}

	// move the item from sourceIndex to targetIndex
	public void changeItemIndex(int sourceIndex, int targetIndex) {

		// The target index counts positions after the removal, so [A,B,C] moved (0,2) gives
		// [B,C,A].
		ItemInfo itemInfo = mItemInfos.remove(sourceIndex);
		if (itemInfo != null) {
			mItemInfos.add(targetIndex, itemInfo);
		}
	}

	private void addToViewCache(ViewGroup parent, ItemInfo itemInfo) {

		View itemView = mInflater.inflate(mLayoutId, parent, false);
		viewCache.put(itemInfo, itemView);
		IIconTextView iconTextView = (IIconTextView) itemView;
		iconTextView.setIconDrawable(itemInfo.getIcon());
		iconTextView.setText(itemInfo.getTitle());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ItemInfo itemInfo = getItem(position);
		// convertView is ignored; each item keeps its own cached view.
		if (!viewCache.containsKey(itemInfo))
			addToViewCache(parent, itemInfo);
		View result = viewCache.get(itemInfo);
		((IIconTextView) result).setTextVisiblely(mShowAppName);
		result.setTag(itemInfo);
		result.clearAnimation();
		// Identity check against the default icon, so an item whose icon is already loaded is not
		// queued again.
		if (itemInfo.getIcon() == LauncherApplication.getIconCache().getRawDefaultIcon()) {
			IconLoader lTask = new IconLoader();
			lTask.itemInfo = itemInfo;
			lTask.setTag(mTag);
			LauncherApplication.getThreadPool().post(lTask);
		}
		return result;
	}

	private class IconLoader extends TagRunnable {

		ItemInfo itemInfo;

		@Override
		public void run() {
			itemInfo.updateIcon();
			// After 30 ms the view is found by its item tag on the parent view, rather than
			// through a reference held by the task.
			mParentView.postDelayed(new Runnable() {

				@Override
				public void run() {
					View taggedView = mParentView.findViewWithTag(itemInfo);
					if (taggedView != null && taggedView instanceof IIconTextView) {
						((IIconTextView) taggedView).setIconDrawable(itemInfo.getIcon());
					}
				}
			}, 30);
		}
	}

}
