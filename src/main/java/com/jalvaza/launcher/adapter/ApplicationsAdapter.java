/*
 * Supplies drawer item views for a list of ItemInfo in one of two modes, chosen from the drawer
 * style setting. In sliding mode each item gets one view, inflated once and kept in mViewCache
 * keyed by the item, so convertView is ignored. In grid mode views are recycled through
 * convertView and every property is rewritten on each getView. Change notification is forced off,
 * so callers that add, remove or move items must call notifyDataSetChanged themselves. The drag
 * item and edit flag stored through DragAdapter are read only by the grid path.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.launcher.view.Workspace;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationsAdapter extends ArrayAdapter<ItemInfo> implements DragAdapter {

	private final LayoutInflater mInflater;
	private int mLayoutId;
	private Object mDragInfo;
	/**
	 * Created the first time sliding mode is switched on and null until then, which is why the
	 * clear and remove methods check it for null.
	 */
	private HashMap<ItemInfo, View> mViewCache;
	private boolean mInEdit;
	private boolean mForSlidingView;
	private ArrayList<ItemInfo> mItemInfos;

	public ApplicationsAdapter(Context context, ArrayList<ItemInfo> apps, int layoutId) {
		super(context, 0, apps);
		// Turns notification off on ArrayAdapter directly, because the override below ignores
		// every call.
		super.setNotifyOnChange(false);
		mItemInfos = apps;
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		// Any drawer style above 1 selects the sliding path, which also creates the view cache, so
		// this must run before any getView.
		int mode = AlmostNexusSettingsHelper.getDrawerStyle(getContext());
		setForSlidingView(mode > 1);
	}

	/**
	 * Ignores the request, so notification stays off as set in the constructor.
	 */
	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {

	}

	public ArrayList<ItemInfo> getAllItems() {
		return mItemInfos;
	}

	/**
	 * The insert index counts positions after the removal: [A,B,C] with (0,2) becomes [B,C], then
	 * [B,C,A]. Out-of-range indexes throw from ArrayList.
	 */
	public void changeItemIndex(int oldIndex, int newIndex) {

		ItemInfo itemInfo = mItemInfos.remove(oldIndex);
		if (itemInfo != null) {
			mItemInfos.add(newIndex, itemInfo);
		}
	}

	/**
	 * The view is stored before it is filled. A stale icon is refreshed first, then label, delete
	 * badge, colour and size come from Workspace's static drawer settings.
	 */
	private void addToViewCache(ViewGroup parent, ItemInfo itemInfo) {

		View itemView = mInflater.inflate(mLayoutId, parent, false);
		mViewCache.put(itemInfo, itemView);
		IIconTextView iconTextView = (IIconTextView) itemView;
		if (itemInfo.needUpdateIcon()) {
			itemInfo.updateIcon();
		}
		iconTextView.setIconDrawable(itemInfo.getIcon());
		// When Workspace.hideFucName is false the label is hidden; the title is set only when it
		// is true.
		if (!Workspace.hideFucName) {
			iconTextView.setTextVisiblely(false);
		} else {
			iconTextView.setText(itemInfo.getTitle());
		}
		iconTextView.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_uninstall"));
		iconTextView.setTextColor(Workspace.drawerTextColor);
		iconTextView.setTextSize(Workspace.drawerTextSize);
	}

	/**
	 * Re-applies icon and label to an existing cached view without inflating again, keeping the
	 * badge, colour and size set at inflation. mViewCache must be non-null, as in sliding mode.
	 */
	public void updateViewCache(ViewGroup parent, ItemInfo itemInfo) {

		View view = mViewCache.get(itemInfo);
		if (view == null) {
			addToViewCache(parent, itemInfo);
		} else {

			if (itemInfo.needUpdateIcon()) {
				itemInfo.updateIcon();
			}
			IIconTextView iconTextView = (IIconTextView) view;
			iconTextView.setIconDrawable(itemInfo.getIcon());
			if (!Workspace.hideFucName) {
				iconTextView.setTextVisiblely(false);
			} else {
				iconTextView.setText(itemInfo.getTitle());
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		if (mForSlidingView) {
			view = getViewForSlidingView(position, convertView, parent);
		} else {
			view = getViewForGridView(position, convertView, parent);
		}
		return view;
	}

	public View getViewForSlidingView(int position, View convertView, ViewGroup parent) {

		ItemInfo itemInfo = getItem(position);
		// Returns the same view for the same item on every call; a view is refreshed only when its
		// item reports that its icon needs updating.
		if (!mViewCache.containsKey(itemInfo)) {
			addToViewCache(parent, itemInfo);
		} else if (itemInfo.needUpdateIcon()) {
			updateViewCache(parent, itemInfo);
		}
		View result = mViewCache.get(itemInfo);
		result.setTag(itemInfo);
		result.clearAnimation();
		return result;
	}

	public View getViewForGridView(int position, View convertView, ViewGroup parent) {

		ItemInfo itemInfo = getItem(position);
		// A recycled convertView may still show another item, so every property below is
		// rewritten.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
		}
		final IIconTextView iconTextView = (IIconTextView) convertView;
		iconTextView.setIconDrawable(itemInfo.getIcon());
		if (!Workspace.hideFucName) {
			iconTextView.setTextVisiblely(false);
		} else {
			iconTextView.setText(itemInfo.getTitle());
		}
		iconTextView.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_uninstall"));
		iconTextView.setTextColor(Workspace.drawerTextColor);
		iconTextView.setTextSize(Workspace.drawerTextSize);
		iconTextView.setTag(itemInfo);
		// Only non-system applications and user folders follow the adapter's edit flag. Every
		// other item is forced out of edit mode, which also clears edit state left on a recycled
		// view.
		if ( (itemInfo instanceof ApplicationInfo&&!((ApplicationInfo)itemInfo).isSystemApp)||itemInfo instanceof UserFolderInfo) {
			iconTextView.setInEdit(mInEdit);
		}else{
			iconTextView.setInEdit(false);
		}
		// Compared by identity with the object passed to setDragInfo. The dragged item's view is
		// hidden, and a recycled view that was hidden is shown again.
		if (itemInfo == mDragInfo) {
			convertView.setVisibility(View.GONE);
		} else if(convertView.getVisibility() == View.GONE){
			convertView.setVisibility(View.VISIBLE);
		}
		convertView.clearAnimation();
		return convertView;
	}

	/**
	 * Null items are dropped silently, and with notification off no refresh follows.
	 */
	public void superAdd(ItemInfo item) {

		if (item != null) {

			super.add(item);
		}
	}

	public void superClear() {

		super.clear();
	}

	public void clearViews() {
		if (mViewCache != null) {
			mViewCache.clear();
		}
	}

	/**
	 * Also evicts the item's cached view, so adding the item again inflates a fresh one.
	 */
	@Override
	public void remove(ItemInfo info) {
		super.remove(info);
		if (mViewCache != null) {
			mViewCache.remove(info);
		}
	}

	/**
	 * Removes by position straight from the list and leaves any cached view; removeCachedView
	 * evicts it separately.
	 */
	public ItemInfo remove(int location) {

		return mItemInfos.remove(location);
	}

	public void addFolderInfo(UserFolderInfo info) {

		superAdd(info);
	}

	/**
	 * Every branch ends in superAdd, so a null item is ignored whatever its declared type.
	 */
	@Override
	public void add(ItemInfo item) {

		if (item instanceof ApplicationInfo) {
			addApplicationInfo((ApplicationInfo) item);
		} else if (item instanceof UserFolderInfo) {
			addFolderInfo((UserFolderInfo) item);
		} else {
			superAdd(item);
		}
	}

	/**
	 * Inserts directly into the list ArrayAdapter was built on, with no null check and no
	 * notification.
	 */
	public void add(int index, ItemInfo item) {
		mItemInfos.add(index, item);
	}

	private void addApplicationInfo(ApplicationInfo item) {

		superAdd(item);
	}

	public void removeCachedView(ItemInfo itemInfo) {

		if (mViewCache != null) {
			mViewCache.remove(itemInfo);
		}
	}

	@Override
	public void setDragInfo(Object info) {

		mDragInfo = info;
	}

	@Override
	public void setInEdit(boolean inEdit) {
		mInEdit = inEdit;
	}

	/**
	 * Leaving sliding mode clears the cache but keeps the map. Entering it creates the map only if
	 * it is absent, so enabling it twice keeps the cached views.
	 */
	public void setForSlidingView(boolean flag) {
		mForSlidingView = flag;
		if (!mForSlidingView && mViewCache != null) {
			mViewCache.clear();
		} else if (mForSlidingView && mViewCache == null) {
			mViewCache = new HashMap<ItemInfo, View>();
		}
	}

}
