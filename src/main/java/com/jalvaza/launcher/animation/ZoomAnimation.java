/*
 * Slides every slice toward the middle of the view and fades the paint as scroll grows, using a
 * decelerating curve. animateCanvas recomputes all slice offsets, eases the scroll magnitude, sets
 * the shared paint alpha and shifts the canvas by that share of the slice's offset.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Canvas;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ZoomAnimation extends BaseAnimation {
	float[][] translate;
	static final int pivotAlpha = 200;
	Interpolator mInterpolator;

	public ZoomAnimation(View walkspaceView,int rowsNum,int columnsNum) {
		super(walkspaceView,rowsNum,columnsNum);
		translate = new float[SLICE_PIECE_COUNT][2];
		mInterpolator = new DecelerateInterpolator(0.5f);
	}


	private void computeAnimation() {
		for (int i = 0; i < SLICE_PIECE_COUNT; i++) {
		    // Moves the slice's top-left to where a one-cell rect centred in the view would start;
		    // width 400 with 4 columns and left 300 gives 200 - 50 - 300 = -150.
		    translate[i][0] = getWidth() * 0.5f - getWidth() / (float)columnsNum * 0.5f - srcRects[i / columnsNum][i % columnsNum].left;
			translate[i][1] = getHeight() * 0.5f - getHeight() / (float)rowsNum * 0.5f - srcRects[i / columnsNum][i % columnsNum].top;
		}
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
		// Recomputed on each slice draw because the offsets depend on srcRects and the current
		// view size.
		computeAnimation();
		float value = mInterpolator.getInterpolation(Math.abs(scrollProgress));
		
		// Example: eased value 0.5 gives 127, which is below 200, so 127 - 100 = 27; a result
		// below zero is clamped to 0.
		int bgIconAlpha = (int) (255.0f * (1 - value));

		if (bgIconAlpha < pivotAlpha) {
			bgIconAlpha = (int) (bgIconAlpha - pivotAlpha * value);
		}
		if (bgIconAlpha < 0) {
			bgIconAlpha = 0;
		}
		mPaint.setAlpha(bgIconAlpha);
		canvas.translate(value * translate[columnsNum * row + col][0], value
				* translate[columnsNum * row + col][1]);
	}


	@Override
	public boolean isStackView() {
		return true;
	}
}
