/*
 * Base ArrayAdapter that builds each item's view once through innerGetView and then caches it by
 * item, so an item gets back the same view instance whatever convertView is. remove also drops the
 * cached view. moveItem changes the item order but keeps the cached views, and setNotifyOnChange
 * can only ever store false.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.utils.Logger;

import java.util.HashMap;
import java.util.List;

public abstract class BaseSlidingAdapter<T> extends ArrayAdapter<T>{
	/**
	 * Keyed by equals and hashCode, so equal items share one view. Entries leave the map only
	 * through remove.
	 */
	private HashMap<T, View> mViewCache = new HashMap<T, View>();
	/**
	 * Set only by the List constructors; the array constructors leave it null, so moveItem works
	 * only with a list-built adapter.
	 */
	private List<T> mItems;
	public BaseSlidingAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public BaseSlidingAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	
	public BaseSlidingAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public BaseSlidingAdapter(Context context, int resource, int textViewResourceId, List<T> objects){
		super(context, resource, textViewResourceId, objects);
		mItems = objects;
	}
	public BaseSlidingAdapter(Context context, int textViewResourceId, T[] objects) {
		super(context, textViewResourceId, objects);
	}
	public BaseSlidingAdapter(Context context, int textViewResourceId, List<T> objects){
		super(context, textViewResourceId, objects);
		mItems = objects;
	}
	
	/**
	 * Calls super.remove rather than the override, so the item's cached view survives the move.
	 * toPosition counts after the removal: for [A,B,C], moveItem(A,2) gives [B,C] and then
	 * [B,C,A].
	 */
	public void moveItem(Object obj,int toPosition){
		super.remove((T) obj);
		mItems.add(toPosition, (T)obj);
	}
	
	public abstract View innerGetView(int position, View convertView, ViewGroup parent);

	
	public View getView(int position, View convertView, ViewGroup parent){
		// A cached view is returned even when convertView is offered; innerGetView runs only the
		// first time an item is shown.
		View view = mViewCache.get(getItem(position));
		if(view == null){
			view = innerGetView(position, convertView, parent);
			mViewCache.put(getItem(position), view);
		}
		// A reused cached view may still carry an animation from an earlier display.
		view.clearAnimation();
		Logger.d("SlidingAdapter", view.toString());
		return view;
	}

	@Override
	public void remove(T object) {
		super.remove(object);
		mViewCache.remove(object);
	}
	
	/**
	 * content changes are never notified automatically
	 */
	@Override
	public void setNotifyOnChange(boolean notifyOnChange) {
		// The argument is ignored, so notify-on-change is switched off whatever the caller passes.
		super.setNotifyOnChange(false);
	}
}
