package com.jalvaza.launcher.common.widget;

import android.content.Context;

import com.jalvaza.launcher.view.BaseSlidingAdapter;

import java.util.List;

/**
 * Adapter of a SlidingView: one cached view per item, built by innerGetView.
 */
public abstract class SlidingAdapter<T> extends BaseSlidingAdapter<T> {

	public SlidingAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Forgets every cached view, so each item is built again on the next notify. The cache
	 * drops an item's view only when the item is removed, so each item is taken out and put
	 * back at its place.
	 */
	public void clearViewCache() {
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			T item = getItem(i);
			remove(item);
			insert(item, i);
		}
	}
}
