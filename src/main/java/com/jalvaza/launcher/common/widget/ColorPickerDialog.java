/*
 * Picks a colour in a dialog. A ColorRingView draws a hue ring with a disc in its middle, painted
 * in the current colour. Pressing or dragging outside the disc turns the touch angle into a hue
 * through colorAt and repaints the disc. Lifting the finger inside the disc passes the disc's
 * colour to the listener and dismisses the dialog.
 */
package com.jalvaza.launcher.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a hue ring around a disc that shows the colour. Touching the ring picks a
 * hue; tapping the disc keeps the colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ColorRingView(getContext(), mInitialColor));
	}

	private class ColorRingView extends View {
		/**
		 * The gradient spaces these stops evenly around the ring. Red opens and closes the list so
		 * the ring has no seam, and colorAt interpolates over the same stops.
		 */
		private final int[] mHues = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mSize;
		private final float mCenterRadius;

		ColorRingView(Context context, int color) {
			super(context);
			final float density = context.getResources().getDisplayMetrics().density;
			mSize = (int) (240 * density);
			mCenterRadius = 40 * density;
			Shader shader = new SweepGradient(0, 0, mHues, null);
			mRingPaint.setShader(shader);
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(36 * density);
			mCenterPaint.setColor(color);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(mSize, mSize);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final float half = mSize / 2f;
			// The circle is pulled in by half the stroke so the ring's outer edge meets the view's
			// edge. At density 1, 120 minus 18 gives a radius of 102, so the ring covers 84 to 120
			// px from the centre.
			final float radius = half - mRingPaint.getStrokeWidth() / 2;
			canvas.translate(half, half);
			canvas.drawOval(new RectF(-radius, -radius, radius, radius), mRingPaint);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final float x = event.getX() - mSize / 2f;
			final float y = event.getY() - mSize / 2f;
			final boolean inCenter = Math.hypot(x, y) <= mCenterRadius;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (!inCenter) {
					// atan2 gives -π to π, running clockwise from the right because y grows
					// downward, as the sweep does. Dividing by 2π and adding 1 to negatives gives
					// 0 to 1 of a turn.
					float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(colorAt(unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (inCenter) {
					mListener.colorChanged(mCenterPaint.getColor());
					dismiss();
				}
				break;
			}
			return true;
		}

		/** The ring's colour at unit (0..1) of a turn, as the sweep gradient draws it. */
		private int colorAt(float unit) {
			// Example: unit 0.25 gives p 1.5, so i is 1 and f is 0.5, and magenta and blue mix to
			// rgb(128, 0, 255). Unit 1 gives p 6, and the clamp holds i at 5 so that i + 1 stays
			// inside the array.
			final float p = unit * (mHues.length - 1);
			final int i = Math.min((int) p, mHues.length - 2);
			final float f = p - i;
			final int c0 = mHues[i];
			final int c1 = mHues[i + 1];
			return Color.rgb(mix(Color.red(c0), Color.red(c1), f),
					mix(Color.green(c0), Color.green(c1), f),
					mix(Color.blue(c0), Color.blue(c1), f));
		}

		private int mix(int a, int b, float f) {
			return a + Math.round(f * (b - a));
		}
	}
}
