/*
 * Builds a ball-like transition by cutting the page into a grid and placing each tile in 3D on one
 * of several horizontal rings that turn with the scroll. On each frame, draw updates the shared
 * build-up factor from the touch times, recomputes every tile's ring position and angles, fades
 * the paint, and then lets the base class draw the tiles through animateCanvas. setBitmap must run
 * before draw, because the ring layout reads the bitmap width.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class BalllAnimation extends BaseAnimation {

	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();
	static final int pivotAlpha = 40;
	private Matrix mTranslateMatrix = new Matrix();
	private float mProgress;
	/**
	 * Per-tile targets indexed as row * columnsNum + column: [0] is the x of the ring point, [1]
	 * is always 0, and [2] is the camera depth.
	 */
	private float[][] translate;
	private float[] rotY = new float[SLICE_PIECE_COUNT];
	private float[] rotX = new float[SLICE_PIECE_COUNT];
	private static final float CIRCLE_PIVOT = 0.3f;

	public BalllAnimation(View view, int rowNum, int columnsNum) {
		super(view, rowNum, columnsNum);
		translate = new float[SLICE_PIECE_COUNT][3];
	}

	@Override
	public void draw(Canvas canvas, float scrollProgress) {

		mProgress = Math.abs(scrollProgress);

		mProgress = getFixScrollProgress(mProgress);

		long time = System.currentTimeMillis();

		// Build-up factor: while the finger is down it ramps from 0 to 1 over 500 ms. After
		// release it stays at 1 for 300 ms, then drops linearly to 0 over the next 300 ms; for
		// example, 450 ms after release gives 2 - 1.5 = 0.5.
		if (sActionUpTime == -1) {
			if (time - sActionDownTime > 500) {
				sConstructProgress = 1.0f;
			} else {
				sConstructProgress = (time - sActionDownTime) / 500.0f;
			}
		} else {
			if (time - sActionUpTime > 300) {
				sConstructProgress = Math.max(2.0f - (time - sActionUpTime)
						/ 300.0f, 0.0f);
			} else {
				sConstructProgress = 1.0f;
			}
		}
		// Turns the whole ring by 180 degrees per unit of scroll, so a scroll of 0.5 shifts every
		// column angle by 90 degrees.
		computeAnimation(180 * scrollProgress);
		int tmpAlpha = (int) (255 * (1.0f - Math.abs(scrollProgress)));
		// Near the end of the scroll the fade is pushed below zero and then clamped. For example,
		// a scroll of 0.9 gives (int)25.5 = 25, then 25 - 36 = -11, which is clamped to 0.
		if (tmpAlpha < pivotAlpha) {
			tmpAlpha -= pivotAlpha * Math.abs(scrollProgress);
		}
		tmpAlpha = tmpAlpha < 0 ? 0 : tmpAlpha;
		mPaint.setAlpha(tmpAlpha);
		super.draw(canvas, mProgress);
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		final Camera camera = mCamera;
		final Matrix matrix = mMatrix;
		final float hW = srcRects[j][i].width() / 2 + srcRects[j][i].left;
		final float hH = srcRects[j][i].height() / 2 + srcRects[j][i].top;

		float x, y, z;

		// Offsets are taken relative to the tile's own centre and scaled by the build-up factor,
		// so at 0 the tile stays in its grid slot and at 1 it reaches its ring point.
		x = (translate[columnsNum * j + i][0] - hW) * sConstructProgress;
		y = translate[columnsNum * j + i][1] * sConstructProgress;
		z = translate[columnsNum * j + i][2] * sConstructProgress;

		camera.save();

		mTranslateMatrix.reset();
		mTranslateMatrix.setTranslate(x, y);
		camera.translate(0, 0, z);
		camera.rotateY(rotY[columnsNum * j + i] * sConstructProgress);
		camera.rotateX(rotX[columnsNum * j + i] * sConstructProgress);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the tile centre before the rotation and back afterwards makes each
		// tile turn about its own middle rather than the canvas origin; preConcat then applies
		// this rotation before the flat x/y shift.
		matrix.preTranslate(-hW, -hH);
		matrix.postTranslate(hW, hH);
		mTranslateMatrix.preConcat(matrix);
		canvas.concat(mTranslateMatrix);

	}

	@Override
	public boolean isStackView() {
		return true;

	}


	
	/**
	 * Computes the rest layout right after the base cuts the tiles, so the arrays hold values
	 * before the first frame. It must follow super.setBitmap because computeAnimation reads
	 * mBitmap.
	 */
	public void setBitmap(Bitmap bs) {
		super.setBitmap(bs);
		computeAnimation(0);
	}

	/**
	 * Places column c at angle 180 + (c + 0.5) * angleDet - angle on a circle of radius width /
	 * 2.5, centred horizontally and pushed back by the radius plus a fixed depth. Example with
	 * width 720, 4 columns, angle 0, and column 0 of a full-radius row: radius 288, angle 202.5, x
	 * ≈ 288 * -0.924 + 360 ≈ 93.9, z ≈ 288 * -0.383 + 388 ≈ 277.8, rotY = -67.5.
	 */
	private void computeAnimation(float angle) {

		float circleR = mBitmap.getWidth() / 2.5f;

		// With 4 columns each column gets 45 degrees, so the ring spans 180 degrees.
		float angleDet = 180.0f / columnsNum;
		// Only 3, 4 and 5 rows get a layout. With any other row count nothing is written, and the
		// arrays keep their previous values, which start at zero.
		if (rowsNum == 4) {
			for (int k = 0; k < SLICE_PIECE_COUNT; k++) {
				rotY[k] = -90.0f + angleDet * (k % columnsNum + 0.5f) - angle;
				// In the 4-row layout the outer rows use half the radius and a stronger X tilt
				// (±55 against ±20) than the middle rows, so the rings narrow towards the top and
				// bottom.
				if (k < columnsNum) {
					rotX[k] = 55f;
					translate[k][0] = (float) (circleR
							* 0.5f
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* 0.5f
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				} else if(k>=columnsNum&&k<columnsNum*2) {
					rotX[k] =  20f;
					translate[k][0] = (float) (circleR
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else if(k>=columnsNum*2&&k<columnsNum*3){

					rotX[k] = -20f;
					translate[k][0] = (float) (circleR
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else{
					rotX[k] = -55f;
					translate[k][0] = (float) (circleR
							* 0.5f
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* 0.5f
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}

			}
		}else if(rowsNum == 5){
			for (int k = 0; k < SLICE_PIECE_COUNT; k++) {
				rotY[k] = -90.0f + angleDet * (k % columnsNum + 0.5f) - angle;
				if (k < columnsNum) {
					rotX[k] = 60f;
					translate[k][0] = (float) (circleR
							* 0.4
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 50.0f;
				} else if(k>=columnsNum&&k<columnsNum*2) {
					rotX[k] =  25f;
					translate[k][0] = (float) (circleR
							* 0.85
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else if(k>=columnsNum*2&&k<columnsNum*3){
					rotX[k] =0;
					translate[k][0] = (float) (circleR
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else if(k>=columnsNum*3&&k<columnsNum*4){
					rotX[k] = -25f;
					translate[k][0] = (float) (circleR
							* 0.85
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else{
					rotX[k] = -60f;
					translate[k][0] = (float) (circleR
							* 0.4
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 150.0f;
				}
				
			}
		}else if(rowsNum==3){
			for (int k = 0; k < SLICE_PIECE_COUNT; k++) {
				rotY[k] = -90.0f + angleDet * (k % columnsNum + 0.5f) - angle;
				if (k < columnsNum) {
					rotX[k] = 60f;
					translate[k][0] = (float) (circleR
							* 0.4
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 50.0f;
				} else if(k>=columnsNum&&k<columnsNum*2) {
					rotX[k] =  0;
					translate[k][0] = (float) (circleR
							* 0.85
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle)+ mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 100.0f;
				}else{
					rotX[k] = -60f;
					translate[k][0] = (float) (circleR
							* 0.4
							* cos((180.0f + (k % columnsNum + 0.5f) * angleDet)
									- angle) + mBitmap.getWidth() * 0.5f);
					translate[k][1] = 0;
					translate[k][2] = (float) (circleR
							* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
							+ circleR + 150.0f;
				}
				
			}
		}
	}

	private double sin(float a) {
		return Math.sin(Math.toRadians(a));
	}

	private double cos(float a) {
		return Math.cos(Math.toRadians(a));
	}

	/**
	 * Maps |scroll| in the range 0..0.3 linearly onto 0..1 and saturates at 1 above that; for
	 * example, 0.15 gives 0.5.
	 */
	private float getFixScrollProgress(float scrollProgress) {
		float tmpProgress = Math.abs(scrollProgress);
		if (tmpProgress <= CIRCLE_PIVOT) {
			tmpProgress = tmpProgress / CIRCLE_PIVOT;
		} else {
			tmpProgress = 1.0f;
		}
		return tmpProgress;
	}
}
