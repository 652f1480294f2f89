package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the dock bar: its children share the width inside the padding equally and fill
 * the height inside the padding, in one row.
 */
public class LineLayout extends ViewGroup {

	public LineLayout(Context context) {
		super(context);
	}

	public LineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Public so the dock bar can fill its pages while it builds them, without a layout pass per
	 * cell.
	 */
	@Override
	public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
		return super.addViewInLayout(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int count = getChildCount();
		if (count > 0) {
			final int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / count;
			final int cellHeight = height - getPaddingTop() - getPaddingBottom();
			final int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
			final int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		final int top = getPaddingTop();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			final View child = getChildAt(i);
			final int cellWidth = child.getMeasuredWidth();
			child.layout(x, top, x + cellWidth, top + child.getMeasuredHeight());
			x += cellWidth;
		}
	}
}
