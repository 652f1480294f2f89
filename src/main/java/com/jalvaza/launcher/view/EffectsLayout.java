/*
 * Lists what an effects renderer needs from a paged layout: children and their drawing, current
 * screen, per-screen scroll progress, scroll offset, sizes, padding, grid dimensions and control
 * of the children cache.
 */
package com.jalvaza.launcher.view;

import android.graphics.Canvas;
import android.view.View;

public abstract interface EffectsLayout {
	void postClearChildrenCache();

	void clearChildrenCache();

	boolean drawChild(Canvas canvas, View child, long drawingTime);

	float getScrollProgress(int screen);

	int getCurrentScreen();

	void enableChildrenCache();

	void addView(View child);

	int getScrollX();

	int getWidth();

	int getHeight();

	int getNumColumns();

	int getNumRows();

	int getMyPaddingTop();

	int getMyPaddingBottom();

	int getMeasuredWidth();

	int getChildCount();

	View getChildAt(int index);

	int indexOfChild(View child);
}
