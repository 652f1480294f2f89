/*
 * Turns each tile about its vertical centre line by -180 degrees per unit of scroll, and hides the
 * tile once the turn passes 90 degrees in either direction.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class BlindWindowAnimation extends BaseAnimation {
	private Matrix mMatrix;
	private Camera mCamera;

	public BlindWindowAnimation(View view, int rowNum, int columnsNum) {
		super(view, rowNum, columnsNum);
		mCamera = new Camera();
		mMatrix = new Matrix();
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		final float hW = srcRects[row][col].width() / 2 + srcRects[row][col].left;
		final float hH = srcRects[row][col].height() / 2 + srcRects[row][col].top;
		float faceDegree = 180.0f * scrollProgress;
		// Beyond half a scroll (for example, 0.6 gives 108 degrees) the paint is made transparent
		// and no transform is applied. Because the base draws the tile right after this call, the
		// alpha holds for that tile.
		if (faceDegree > 90 || faceDegree < -90) {
			mPaint.setAlpha(0);
		} else {
			mPaint.setAlpha(0xff);
			camera.save();
			camera.rotateY(-faceDegree);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-hW,-hH);
			matrix.postTranslate(hW,hH);
			canvas.concat(matrix);
		}
	}

	@Override
	public boolean isStackView() {
		return true;
	}

}
