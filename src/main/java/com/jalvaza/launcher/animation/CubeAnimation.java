package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 立方体: the screens are the faces of a cube turning about its vertical axis. Each page turns
 * about the edge it shares with the page coming in, by up to 90 degrees.
 */
public class CubeAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public CubeAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}

	@Override
	public boolean isStackView() {
		return false;
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
		// The shared edge is the left one for negative progress and the right one otherwise, as
		// in FlipAnimation; at ±1 the page stands edge-on.
		float x = scrollProgress < 0 ? 0 : mBitmap.getWidth();
		float y = mBitmap.getHeight() / 2;
		final float degree = 90 * scrollProgress;

		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		camera.rotateY(-degree);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
