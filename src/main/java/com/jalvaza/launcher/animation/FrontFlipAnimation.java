/*
 * Tilts the page about a horizontal line through its middle by 90 degrees per unit of scroll. The
 * pivot x is the left edge for negative progress and the right edge otherwise.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 前翻
 */
public class FrontFlipAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public FrontFlipAnimation(View view, int rowsNum, int columnsNum) {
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
		// The angle is signed, so the tilt follows the scroll direction: 0.5 gives 45 and -0.5
		// gives -45.
		final float degree = (float) 90 * scrollProgress;

		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		camera.rotateX(-degree);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
