/*
 * Shows recent apps as icon-and-label views, keeping one view per RecentInfo in a map and
 * returning it on every bind instead of reusing convertView. A view is built on first request with
 * its icon, a title or hidden label, an uninstall delete icon, and the drawer text color and size
 * from Workspace. updateViewCache refreshes only the icon and label of a cached view, or builds
 * the view if it is absent.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.RecentInfo;
import com.jalvaza.launcher.view.Workspace;

import java.util.HashMap;
import java.util.List;

public class RecentAdapter extends ArrayAdapter<RecentInfo>{

	private final LayoutInflater mInflater;
	/**
	 * Keyed by RecentInfo's equals and hashCode; this class only adds entries, so the map holds a
	 * view for each distinct item shown.
	 */
	private HashMap<RecentInfo, View> mViewCache;
	
	public RecentAdapter(Context context,List<RecentInfo> objects) {
		super(context, 0, objects);
		mInflater=LayoutInflater.from(context);
		mViewCache = new HashMap<RecentInfo, View>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentInfo info = getItem(position);
		if (!mViewCache.containsKey(info)) {
			addToViewCache(parent, info);
		}
		return mViewCache.get(info);
	}

	private void addToViewCache(ViewGroup parent, RecentInfo info) {
		View view = mInflater.inflate(R.layout.item_drawer2, null, false);
		mViewCache.put(info, view);
		IIconTextView itextView = (IIconTextView)view;
		itextView.setIconDrawable(info.getIcon());
		// When hideFucName is false the label is hidden; the title is set only when it is true.
		if (!Workspace.hideFucName) {
			itextView.setTextVisiblely(false);
		} else {
			itextView.setText(info.getTitle());
		}
		Drawable drawable = LauncherDrawableHelper.getIcDrawable("app_uninstall");
		itextView.setDeleteDrawable(drawable);
		
		itextView.setTextColor(Workspace.drawerTextColor);
		itextView.setTextSize(Workspace.drawerTextSize);
	}
	
	public void updateViewCache(ViewGroup parent, RecentInfo info) {
		View view = mViewCache.get(info);
		if(view == null) {
			addToViewCache(parent, info);
		} else{
			IIconTextView itextView = (IIconTextView)view;
			itextView.setIconDrawable(info.getIcon());
			if (!Workspace.hideFucName) {
				itextView.setTextVisiblely(false);
			} else {
				itextView.setText(info.getTitle());
			}
		}
	}
	
	public void clearCacheViews() {
		
	}
}
