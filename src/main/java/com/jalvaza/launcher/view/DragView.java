package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

/**
 * The picture of the dragged view that follows the finger. The drag layer draws it on top of its
 * children; it is never added to the hierarchy.
 */
public class DragView extends View {
	private static final int DELETE_COLOR = 0xffff0000;

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint();
	private final PorterDuffColorFilter mDeleteFilter = new PorterDuffColorFilter(DELETE_COLOR,
			PorterDuff.Mode.SRC_ATOP);
	private int mLeft;
	private int mTop;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		mPaint.setAlpha(200);
		layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Places the top left corner at (left, top) in the drag layer.
	 */
	public void move(int left, int top) {
		mLeft = left;
		mTop = top;
	}

	/**
	 * Tints the picture red while it is over the delete region.
	 */
	public void setOverDelete(boolean over) {
		mPaint.setColorFilter(over ? mDeleteFilter : null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
	}

	public void drawAt(Canvas canvas) {
		canvas.save();
		canvas.translate(mLeft, mTop);
		draw(canvas);
		canvas.restore();
	}

	public void recycle() {
		mBitmap.recycle();
	}
}
