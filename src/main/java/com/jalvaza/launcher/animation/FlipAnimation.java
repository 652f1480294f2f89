/*
 * Turns the page about a vertical edge by 180 degrees per unit of scroll. It pivots at mid-height
 * on the left edge for negative progress and on the right edge otherwise.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 满屏翻转
 */
public class FlipAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	/**
	 * 满屏翻转
	 * 
	 * @param view
	 * @param rowsNum
	 * @param column
	 */
	public FlipAnimation(View view, int rowsNum, int column) {
		super(view, rowsNum, column);
	}

	@Override
	public boolean isStackView() {
		return false;
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		float x = scrollProgress < 0 ? 0 : mBitmap.getWidth();

		float y = mBitmap.getHeight() / 2;
		final float degree = (float) 180 * scrollProgress;

		// Past ±90 degrees (|scroll| above 0.5; for example, 0.6 gives 108) the page faces away,
		// so alpha 0 hides it.
		if (degree > 90 || degree < -90) {
			mPaint.setAlpha(0);// 为了避免画面重叠，在旋转到一定角度后，取消draw
		} else {
			mPaint.setAlpha(255);
			final Camera camera = mCamera;
			final Matrix matrix = mMatrix;
			camera.save();
			camera.rotateY(-degree);
			camera.getMatrix(matrix);
			camera.restore();

			// Shifting by the pivot before and after makes the turn happen about (x, y) instead of
			// the origin.
			matrix.preTranslate(-x, -y);
			matrix.postTranslate(x, y);

			canvas.concat(matrix);
		}
	}
}
