/*
 * Spins the page in the screen plane by 90 degrees times the scroll progress, pivoting on the
 * top-left corner for negative scroll and on the top-right corner otherwise; the page is drawn
 * flat, not in slices.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class WindmillsAnimation extends BaseAnimation {
	
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	public WindmillsAnimation(View walkspaceView,int rowsNum,int columnsNum) {
		super(walkspaceView,rowsNum,columnsNum);
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
		float centerX = scrollProgress < 0f ? 0 : mBitmap.getWidth();
		float alpha = 90 * scrollProgress;

		mCamera.save();
		mCamera.rotateZ(-alpha);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		// pre-compensate for our offset again
		mMatrix.preTranslate(-centerX, -0);
		mMatrix.postTranslate(centerX, 0);
		canvas.concat(mMatrix);

	}

	@Override
	public boolean isStackView() {
		return false;
	}
}
