/*
 * Wraps the page's tile columns around a vertical cylinder that turns with the scroll. On each
 * frame, draw updates the shared build-up factor from the touch times, recomputes every tile's
 * position and Y angle, fades the paint, and hands off to the base draw, which calls animateCanvas
 * for each tile.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class CylinderAnimation extends BaseAnimation {

	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();
	static final int pivotAlpha = 40;
	private Matrix mTranslateMatrix = new Matrix();
	private float mProgress;
	private float[][] translate;
	/**
	 * Sized after the base constructor has set SLICE_PIECE_COUNT, because field initializers run
	 * only once super() returns.
	 */
	private float[] rotY = new float[SLICE_PIECE_COUNT];
	private static final float CIRCLE_PIVOT = 0.3f;

	public CylinderAnimation(View view, int rowNum, int columnsNum) {
		super(view, rowNum, columnsNum);
		translate = new float[SLICE_PIECE_COUNT][3];
	}

	@Override
	public void draw(Canvas canvas, float scrollProgress) {

		mProgress = Math.abs(scrollProgress);

		mProgress = getFixScrollProgress(mProgress);

		long time = System.currentTimeMillis();

		// Same ramp as the ball effect: it rises from 0 to 1 over 500 ms while pressed, then after
		// release it is held at 1 for 300 ms and falls to 0 over the next 300 ms.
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
		computeAnimation(180 * scrollProgress);
		int tmpAlpha = (int) (255 * (1.0f - Math.abs(scrollProgress)));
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
        final float progress = mProgress;

		float x, y, z;

		// At build-up 0 the offsets vanish and the tile stays in its grid slot; at 1 it reaches
		// its cylinder point.
		x = (translate[columnsNum * j + i][0] - hW) * sConstructProgress;
		y = translate[columnsNum * j + i][1] * sConstructProgress;
		z = translate[columnsNum * j + i][2] * sConstructProgress;

		camera.save();

		mTranslateMatrix.reset();
		mTranslateMatrix.setTranslate(x, y);
		camera.translate(0, 0, z);
		camera.rotateY(rotY[columnsNum * j + i] * sConstructProgress);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting to the tile centre and back makes the Y rotation pivot on the tile's middle.
		matrix.preTranslate(-hW, -hH);
		matrix.postTranslate(hW, hH);
		mTranslateMatrix.preConcat(matrix);
		canvas.concat(mTranslateMatrix);

	}

	@Override
	public boolean isStackView() {
		return true;

	}


	
	public void setBitmap(Bitmap bs) {
		super.setBitmap(bs);
		computeAnimation(0);
	}

	/**
	 * Example with width 720 and 4 columns at angle 0: the radius is 288 and column 3 sits at
	 * 337.5 degrees. This gives x ≈ 288 * 0.924 + 360 ≈ 626.1, z ≈ 288 * -0.383 + 388 ≈ 277.8, and
	 * rotY = 67.5.
	 */
	private void computeAnimation(float angle) {

		float circleR = mBitmap.getWidth() / 2.5f;

		float angleDet = 180.0f / columnsNum;
		// Only the column index k % columnsNum enters the layout and the y offset is always 0, so
		// all tiles in one column share a ring point and move together as a vertical strip.
		for (int k = 0; k < SLICE_PIECE_COUNT; k++) {
			rotY[k] = -90.0f + angleDet * (k % columnsNum + 0.5f) - angle;

			translate[k][0] = (float) (circleR
					* cos((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle) + mBitmap
					.getWidth() * 0.5f);
			translate[k][1] = 0;
			translate[k][2] = (float) (circleR
					* sin((180.0f + (k % columnsNum + 0.5f) * angleDet) - angle))
					+ circleR + 100.0f;

		}
	}

	private double sin(float a) {
		return Math.sin(Math.toRadians(a));
	}

	private double cos(float a) {
		return Math.cos(Math.toRadians(a));
	}

	private float getFixScrollProgress(float scrollProgress) {
		float tmpProgress = Math.abs(scrollProgress);
		if (tmpProgress <= CIRCLE_PIVOT) {
			tmpProgress = tmpProgress / CIRCLE_PIVOT;
		} else {
			tmpProgress = 1.0f;
		}
		return tmpProgress;
	}

	private float getNearPI(float degree) {
		System.out.println(" getNeatPI 的angle = " + degree);
		float normalScrollProgress = Math.abs(degree);
		float result;
		normalScrollProgress = normalScrollProgress % 360.0f;
		if (normalScrollProgress > 180.0f) {
			result = 1.0f - (normalScrollProgress - 180.0f) / 180.0f;
		} else {
			result = (normalScrollProgress - 0.0f) / 180.0f;
		}
		return result;
	}

}
