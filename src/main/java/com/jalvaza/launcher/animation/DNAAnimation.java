/*
 * Lays the image slices along a tilted half-circle whose radius shrinks row by row, and blends
 * each slice toward that pose as scroll grows. computeAnimation fills the rotY and translate
 * tables from the bitmap width and a turn angle. draw refreshes those tables, sets the fade alpha
 * and stores eased progress in mProgress, which animateCanvas uses to scale one slice's pose. The
 * tables read mBitmap, so setBitmap must run before draw.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * 螺旋
 */
public class DNAAnimation extends BaseAnimation {

	static final int pivotAlpha = 40;
	private static final float CIRCLE_PIVOT = 0.3f;
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();
	private Matrix mTranslateMatrix = new Matrix();
	private float[] rotY = new float[SLICE_PIECE_COUNT];
	private float rotX;
	private float[][] translate = new float[SLICE_PIECE_COUNT][3];

	private float mProgress;

	public DNAAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}

	@Override
	public boolean isStackView() {
		return true;
	}

	@Override
	public void draw(Canvas canvas, float mScrollProgress) {
		// Eased progress reaches 1 once |scroll| is 0.3; for example, -0.15 gives 0.5.
		mProgress = Math.abs(mScrollProgress);
		mProgress = getFixScrollProgress(mProgress);

		computeAnimation(180 * mScrollProgress);

		int alpha = (int) (255 * (1.0f - Math.abs(mScrollProgress)));

		// Near the end the fade speeds up: scroll 0.9 gives 25, then 25 - 40 * 0.36 = 10.6, which
		// is stored as 10.
		if (alpha < pivotAlpha) {
			alpha = (int) (alpha - pivotAlpha
					* Math.abs(4 * mScrollProgress / 10));
		}
		if (alpha < 0) {
			alpha = 10;
		}
		mPaint.setAlpha(alpha);

		super.draw(canvas, mProgress);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

		// computeAnimation reads mBitmap, so it must follow super.setBitmap.
		computeAnimation(0);
	}

	private void computeAnimation(float angle) {
		float r = mBitmap.getWidth() / (2.5f);
		float r2 = mBitmap.getWidth() / (2.5f);

		final float singleAngle = 180.0f / (columnsNum);

		rotX = -30;

		for (int i = 0; i < SLICE_PIECE_COUNT; ++i) {

			if (i != 0) {
				if (i % columnsNum == 0) {
					// Each new row, meaning an index that is a multiple of columnsNum other than
					// 0, shrinks the radius by a rowsNum-th of its start value; width 500 with 4
					// rows gives 200, 150, 100, 50.
					r -= r2 / rowsNum;
				}
			}

			rotY[i] = -90 + (i % columnsNum + 0.5f) * singleAngle - angle;

			translate[i][0] = (float) (r
					* cos((i % columnsNum + 0.5f) * singleAngle + 180 - angle) + 0.5f
					* mBitmap.getWidth());
			translate[i][1] = i * 50;
			// Adding r + 100 pushes the ring back so that its near side sits at depth 100 while r
			// is positive.
			translate[i][2] = (float) (r
					* sin((i % columnsNum + 0.5f) * singleAngle + 180 - angle)
					+ r + 100);
		}
	}

	@Override
	public void animateCanvas(Canvas canvas, int j, int i) {
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;

		float centerX = srcRects[i][j].width() / 2 + srcRects[i][j].left;
		float centerY = srcRects[i][j].height() / 2 + srcRects[i][j].top;

		float progress = mProgress;

		// The slot index is row * columnsNum + column. Every offset is scaled by progress, so at 0
		// the slice is unchanged and at 1 its centre reaches the stored x.
		float translateX = (translate[columnsNum * i + j][0] - centerX)
				* progress;
		float translateY = (translate[columnsNum * i + j][1]) * progress;
		float translateZ = (translate[columnsNum * i + j][2]) * progress;

		camera.save();
		mTranslateMatrix.reset();
		mTranslateMatrix.setTranslate(translateX, translateY);
		camera.translate(0, 0, translateZ);
		camera.rotateY(rotY[columnsNum * i + j] * progress);
		camera.rotateX(rotX * progress);

		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		// preConcat gives translate * camera, so the 3D turn is applied first and the flat offset
		// after it.
		mTranslateMatrix.preConcat(matrix);

		canvas.concat(mTranslateMatrix);

	}

	private double sin(float angle) {
		return Math.sin(Math.toRadians(angle));
	}

	private double cos(float angle) {
		return Math.cos(Math.toRadians(angle));
	}

	private float getFixScrollProgress(float progress) {
		float value = Math.abs(progress);
		if (value <= CIRCLE_PIVOT) {
			value = value / CIRCLE_PIVOT;
		} else {
			value = 1.0f;
		}
		return value;
	}
}
