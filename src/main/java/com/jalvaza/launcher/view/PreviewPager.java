package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jalvaza.launcher.icon.LauncherDrawableHelper;

/**
 * Page indicator: one dot per page in a centred row, the current page's dot drawn in the
 * selected state. The dot is a themed drawable named by setDotDrawable, usually a selector.
 */
public class PreviewPager extends View {
	/** Space between two dots, in dp. */
	private static final int DOT_GAP = 6;

	private int mTotalItems;
	private int mCurrentItem;
	private Drawable mDotDrawable;
	private final int mDotGap;

	public PreviewPager(Context context) {
		this(context, null);
	}

	public PreviewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PreviewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDotGap = (int) (DOT_GAP * getResources().getDisplayMetrics().density);
	}

	public void setTotalItems(int totalItems) {
		mTotalItems = totalItems;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
		invalidate();
	}

	/**
	 * Takes the dot from the theme by drawable name, e.g. "pager_dots" or "func_pager_dots".
	 */
	public void setDotDrawable(String name) {
		mDotDrawable = LauncherDrawableHelper.getBgDrawable(name);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (mDotDrawable != null && mTotalItems > 0) {
			width += mTotalItems * mDotDrawable.getIntrinsicWidth() + (mTotalItems - 1) * mDotGap;
			height += mDotDrawable.getIntrinsicHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable dot = mDotDrawable;
		if (dot == null || mTotalItems <= 0) {
			return;
		}
		final int dotWidth = dot.getIntrinsicWidth();
		final int dotHeight = dot.getIntrinsicHeight();
		final int rowWidth = mTotalItems * dotWidth + (mTotalItems - 1) * mDotGap;
		int x = (getWidth() - rowWidth) / 2;
		final int y = (getHeight() - dotHeight) / 2;
		for (int i = 0; i < mTotalItems; i++) {
			dot.setState(i == mCurrentItem ? SELECTED_STATE_SET : EMPTY_STATE_SET);
			dot.setBounds(x, y, x + dotWidth, y + dotHeight);
			dot.draw(canvas);
			x += dotWidth + mDotGap;
		}
	}
}
