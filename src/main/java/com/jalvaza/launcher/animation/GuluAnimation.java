/*
 * Moves the slices onto a ring of radius 0.35 × width around the bitmap centre, spins the ring,
 * then brings the slices back, all driven by |scroll|. setBitmap fills the per-slice angle and
 * translate tables at start angle 0. animateCanvas refills them in the middle phase, then scales
 * one slice's entry by eased progress.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 咕噜咕噜转出去
 */
public class GuluAnimation extends BaseAnimation {
	private static final float CIRCLE_PRIVOT = 0.3f;
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();
	private float[][] translate = new float[SLICE_PIECE_COUNT][2];//移动
	private float[] angle = new float[SLICE_PIECE_COUNT];//角度

	public GuluAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

		computeAnimation(0);
	}

	@Override
	public boolean isStackView() {
		return false;
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;

		float centerX = srcRects[j][i].width() / 2 + srcRects[j][i].left;
		float centerY = srcRects[j][i].height() / 2 + srcRects[j][i].top;
		
		

		float progress = Math.abs(scrollProgress);
		float interpolatProgress = getFixScrollProgress(progress);

		// Eased progress is 1 only for |scroll| from 0.3 to 0.7, where the start angle is (p -
		// 0.3) / 0.7 * 180; for example, 0.5 gives about 51.4. Above 0.7 the last tables are kept.
		if (interpolatProgress >= 1) {
			computeAnimation(((progress - CIRCLE_PRIVOT) / 0.7f) * 180 * 1);
		} 
		
		matrix.reset();
		
		camera.save();
		// The index row * columnsNum + column matches computeAnimation's row i / columns and
		// column i % columns.
		camera.translate(translate[columnsNum * j + i][0] * interpolatProgress, -translate[columnsNum * j + i][1] * interpolatProgress, 0);
		
		// Taking % 360 first keeps the turn under a full circle: 450 becomes 90, so eased progress
		// 0.5 turns 45.
		camera.rotateZ((angle[columnsNum * j + i] % 360) * interpolatProgress);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		
		canvas.concat(matrix);
	}

	private void computeAnimation(float startAngle) {
		final int width = mBitmap.getWidth();
		final int height = mBitmap.getHeight();

		final float pivotR = (float) width * 0.35F;

		final int sumAngle = 360;

		// The quotient is computed in int arithmetic before it is stored as a float.
		final float singleAngle = sumAngle / SLICE_PIECE_COUNT;

		float x0 = width * 0.5f;
		float y0 = height * 0.5f;
		final int useColumn = this.columnsNum;
		
		for (int i = 0; i < SLICE_PIECE_COUNT; ++i) {
			this.angle[i] = i * singleAngle + startAngle + 90;
			// This offset carries the slice centre onto its point on the ring.
			translate[i][0] = (float) (pivotR
					* Math.cos(Math.toRadians(i * singleAngle + startAngle))
					+ x0 - srcRects[i / useColumn][i % useColumn].left - srcRects[i
					/ useColumn][i % useColumn].width() * 0.5f);
			translate[i][1] = (float) (-pivotR
					* Math.sin(Math.toRadians(i * singleAngle + startAngle))
					+ y0 - srcRects[i / useColumn][i % useColumn].top - srcRects[i
					/ useColumn][i % useColumn].height() * 0.5f);
		}
	}

	/**
	 * Rises from 0 to 1 over 0 to 0.3, holds at 1, then falls to 0 from 0.7 to 1; for example,
	 * 0.15 and 0.85 both give 0.5.
	 */
	private float getFixScrollProgress(float progress) {
		float value = 1.0f;
		if (progress <= CIRCLE_PRIVOT) {
			value = progress / CIRCLE_PRIVOT;
		} else if (progress >= 0.7F) {
			value = (1 - progress) / CIRCLE_PRIVOT;
		}
		return value;
	}
}
