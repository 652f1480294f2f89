package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jalvaza.launcher.R;

/**
 * Same lock overlay as CheckIconTextLayout, drawn in this view's onDraw after the text and icons.
 */
public class CheckIconTextView extends IconTextView3 {
	private boolean mChecked;
	private Drawable mCheckDrawable;

	public CheckIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public CheckIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckIconTextView(Context context) {
		super(context);

		init();
	}

	private void init() {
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
		if (mChecked && mCheckDrawable != null) {
			int viewWidth = getWidth();

			// Index 1 is the top compound drawable, and it must be set while checked.
			Drawable topDrawable = getCompoundDrawables()[1];

			final int iconSize = topDrawable.getBounds().width();

			final int lockSize = iconSize / 2;

			final int lockOffset = 5;

			// lock sits at the top-right corner of the centered icon
			final int left = (viewWidth - iconSize) / 2 + iconSize + lockOffset;
			final int top = getExtendedPaddingTop() + 3;

			// Example with an 80px view and a 48px icon: left = 16+48+5 = 69. The 24px lock spans
			// 45..69 and ends at top.
			mCheckDrawable.setBounds(left - lockSize, top - lockSize, left,
					top);

			mCheckDrawable.draw(canvas);
		}
	}
}
