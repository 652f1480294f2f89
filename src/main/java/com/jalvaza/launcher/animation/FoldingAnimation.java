/*
 * Folds the page about a vertical edge by up to 90 degrees. It pivots on the left edge for
 * negative progress and on the right edge otherwise.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class FoldingAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public FoldingAnimation(View view, int rowsNum, int columnsNum) {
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
		// The absolute value makes both scroll directions turn the same way; for example, ±0.5
		// gives 45 degrees.
		final float angle = 90 * Math.abs(scrollProgress);

		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		camera.rotateY(-angle);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
