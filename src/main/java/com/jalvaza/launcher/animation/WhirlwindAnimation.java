/*
 * Turns the whole page about a bottom corner by applying a Y turn, a Z turn and a second Y turn,
 * each of 90 degrees times the scroll progress. The left corner is used for negative scroll and
 * the right one otherwise, and the page is drawn flat rather than in slices.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class WhirlwindAnimation extends BaseAnimation {
    private Camera mCamera = new Camera();
    private Matrix mMatrix = new Matrix();

	public WhirlwindAnimation(View walkspaceView,int rowsNum,int columnsNum) {
		super(walkspaceView,rowsNum,columnsNum);
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
        // The pivot is at the bottom-left corner when scrolling negative and at the bottom-right
        // corner otherwise.
        float centerX = scrollProgress < 0f ? 0 : mBitmap.getWidth();
        float centerY = mBitmap.getHeight();
        float alpha = 90 * scrollProgress;

        mCamera.save();
        mCamera.rotateY(-alpha);
        mCamera.rotateZ(-alpha);
        mCamera.rotateY(-alpha);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        // The pre and post translations move the camera rotation's pivot from the origin to the
        // chosen corner.
        mMatrix.preTranslate(-centerX, -centerY);
        mMatrix.postTranslate(centerX, centerY);
        canvas.concat(mMatrix);
	}

	@Override
	public boolean isStackView() {
		return false;
	}


}
