/*
 * Turns the page about both the X and Y axes by the same 90 degrees per unit of scroll. It pivots
 * at mid-height on the left edge for negative progress and on the right edge otherwise.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 竖屏旋转
 */
public class PropellerAnimation extends BaseAnimation {
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();

	/**
	 * 竖屏 旋转
	 * 
	 * @param view
	 * @param rowsNum
	 * @param column
	 */
	public PropellerAnimation(View view, int rowsNum, int column) {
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
		final float degree = (float) 90 * scrollProgress;
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		camera.save();
		// X is applied before Y; rotations do not commute, so swapping them changes the pose.
		camera.rotateX(-degree);
		camera.rotateY(-degree);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

		canvas.concat(matrix);
	}
}
