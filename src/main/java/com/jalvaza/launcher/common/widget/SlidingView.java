package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.jalvaza.launcher.view.LocalResourceView;

/**
 * Paged grid whose items come from a SlidingAdapter, which keeps one view per item. Paging,
 * hit testing and item clicks come from LocalResourceView.
 */
public class SlidingView extends LocalResourceView {

	public SlidingView(Context context) {
		super(context);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public SlidingAdapter getAdapter() {
		return (SlidingAdapter) super.getAdapter();
	}

	public void setAdapter(SlidingAdapter adapter) {
		super.setAdapter((ListAdapter) adapter);
	}

	/**
	 * Width to height ratio that every item keeps inside its cell.
	 */
	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		requestLayout();
	}
}
