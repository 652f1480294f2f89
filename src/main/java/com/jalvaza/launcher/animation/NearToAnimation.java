/*
 * Moves the page along the camera's depth axis by 360 units per unit of scroll. It pivots at
 * mid-height on the left edge for negative progress and on the right edge otherwise.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 拉近平移
 */
public class NearToAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public NearToAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}

	@Override
	public boolean isStackView() {
		return false;
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		float x = scrollProgress < 0 ? 0 : mBitmap.getWidth();

		float y = mBitmap.getHeight() / 2;
		// This value is used as a depth offset; for example, scroll 0.25 gives 90.
		final float degree = 90 * scrollProgress * 4;

		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		camera.translate(0, 0, degree);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
