package com.jalvaza.appwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title under a desktop widget. Like the desktop icon labels it can draw a rounded bubble in
 * the desktop text background colour behind its text.
 */
public class IconTitle extends TextView {

	private boolean mDrawBg;
	private Paint mBgPaint;
	private RectF mBgRect = new RectF();
	private float mRadius;
	private int mPadH;

	public IconTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		float dens = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * dens;
		mPadH = (int) (5 * dens);
	}

	public void setDrawBg(boolean drawBg) {
		mDrawBg = drawBg;
		invalidate();
	}

	public void setIsTextBgColor(int color) {
		mBgPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawBg && getText().length() > 0) {
			// The bubble spans the view's height and hugs the text horizontally, centred like it.
			// A single-line title scrolls its text into view, so the canvas comes shifted by the
			// scroll offset; the bubble is placed in the same shifted coordinates.
			float textW = getPaint().measureText(getText().toString());
			float left = (getWidth() - textW) / 2 - mPadH;
			mBgRect.set(Math.max(0, left), 0, Math.min(getWidth(), left + textW + 2 * mPadH), getHeight());
			mBgRect.offset(getScrollX(), getScrollY());
			canvas.drawRoundRect(mBgRect, mRadius, mRadius, mBgPaint);
		}
		super.onDraw(canvas);
	}
}
