/*
 * A slice animation that applies no transform: animateCanvas leaves the canvas as it is, and
 * isStackView reports false.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Canvas;
import android.view.View;

public class DefaultAnimation extends BaseAnimation {
	
	public DefaultAnimation(View view, int rowsNum, int columnsNum) {
		super(view, rowsNum, columnsNum);
	}

	@Override
	public boolean isStackView() {
		return false;
	}

	@Override
	public void animateCanvas(Canvas canvas, int i, int j) {
		
	}

}
