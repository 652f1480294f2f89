/*
 * Swings the page about a vertical edge by 90 degrees per unit of scroll, and isStackView reports
 * true. Unlike the flip classes, the pivot is the left edge for positive progress, and rotateY
 * receives the positive angle.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 模拟打开门
 */
public class PushAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	/**
	 * @param view
	 * @param rowsNum
	 * @param columnsNum
	 */
	public PushAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}

	@Override
	public boolean isStackView() {
		return true;
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		float x = scrollProgress > 0 ? 0 : mBitmap.getWidth();

		float y = mBitmap.getHeight() / 2;
		final float degree = (float) 90 * scrollProgress;
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
