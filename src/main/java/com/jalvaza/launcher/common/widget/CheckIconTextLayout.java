package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvaza.launcher.R;

/**
 * Layout that overlays a lock drawable at the top-right of its text view's top icon while checked.
 */
public class CheckIconTextLayout extends IconTextLayout {
	private boolean mChecked;
	private Drawable mCheckDrawable;

	public CheckIconTextLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	public CheckIconTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckIconTextLayout(Context context) {
		super(context);

		init();
	}

	private void init() {
		// These flags turn on the group's own drawing and let the lock extend outside child and
		// padding bounds.
		setWillNotDraw(false);
		setWillNotCacheDrawing(false);
		setClipChildren(false);
		setClipToPadding(false);

		mCheckDrawable = getResources().getDrawable(R.drawable.task_lock);
	}

	public void setCheckDrawable(Drawable d) {
		mCheckDrawable = d;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (mChecked && mCheckDrawable != null) {
			int viewWidth = getWidth();

			// Index 1 is the top compound drawable. It must be set while checked, and its bounds
			// width is taken as the icon size.
			Drawable topDrawable = mTextView.getCompoundDrawables()[1];

			int iconSize = topDrawable.getBounds().width();

			int lockSize = iconSize / 2;

			int lockOffset = 5;

			// lock sits at the top-right corner of the centered icon
			int left = (viewWidth - iconSize) / 2 + iconSize + lockOffset;
			int top = mTextView.getTop() + mTextView.getExtendedPaddingTop()
					+ 3;

			// The lock is a square half the icon width, with its bottom-right corner at (left,
			// top). With a view 100 wide and a 60px icon: left = 20+60+5 = 85, and the lock spans
			// 55..85.
			mCheckDrawable.setBounds(left - lockSize, top - lockSize, left,
					top);

			mCheckDrawable.draw(canvas);
		}
	}
}
