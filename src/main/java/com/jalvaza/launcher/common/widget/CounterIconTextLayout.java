package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

/**
 * Layout that draws a counter badge over its children, in the top-left corner, while mCount is
 * positive.
 */
public class CounterIconTextLayout extends IconTextLayout {
	private Drawable mCountDrawable;

	private volatile int mCount;

	private TextPaint mCountPaint;

	public CounterIconTextLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
	}

	public CounterIconTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);
	}

	public CounterIconTextLayout(Context context) {
		super(context);

		setWillNotDraw(false);
	}

	/**
	 * A positive count creates the badge drawable, sized by R.dimen.notification_size, and the
	 * paint on first use. A zero or negative count releases both.
	 */
	public void setCounter(int count) {
		if (count > 0) {
			if (mCountDrawable == null) {
				mCountDrawable = LauncherDrawableHelper
						.getIcDrawable("app_counter");
				int size = (int) getResources().getDimension(
						R.dimen.notification_size);
				mCountDrawable.setBounds(0, 0, size, size);
			}
			if (mCountPaint == null) {
				mCountPaint = new TextPaint();
				mCountPaint.setAntiAlias(true);
				mCountPaint.setColor(LauncherDrawableHelper
						.getColor("app_counter_text_color"));
				mCountPaint.setTypeface(Typeface.DEFAULT_BOLD);
				// The text size is a fixed 20 times the paint density, independent of the badge
				// size.
				mCountPaint.setTextSize(20 * mCountPaint.density);
			}
			mCount = count;

		} else {
			mCount = count;
			if (mCountDrawable != null) {
				// Clearing the callback stops the discarded drawable from invalidating any view.
				mCountDrawable.setCallback(null);
				mCountDrawable = null;
			}
			if (mCountPaint != null) {
				mCountPaint = null;
			}
		}
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The badge is drawn after super.draw so it sits above the children.
		super.draw(canvas);

		if (mCount > 0) {
			mCountDrawable.draw(canvas);

			int size = mCountDrawable.getBounds().width();
			final TextPaint paint = mCountPaint;

			// draw text
			final String string = Integer.toString(mCount);
			final float width = paint.measureText(string);
			final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			final float h = fontMetrics.bottom - fontMetrics.top;
			// Centres the number in the badge, using the badge bounds width as its size.
			canvas.drawText(string, size / 2 - width / 2, size / 2 - h / 2
					- fontMetrics.ascent, paint);

		}
	}
}
