package com.jalvaza.appwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the switch dialog whose cells can be reordered: a long press picks a cell up, it
 * follows the finger, and dropping it on another cell swaps the two entries through
 * SwitchDialog.SingleOnOffAdapter.exchange. The list is shared with the home-screen strip, so the
 * first four entries after a swap are the ones the strip shows.
 */
public class DragGridView extends GridView {

	private int mDragPosition = INVALID_POSITION;
	private View mDragView;
	private int mLastX;
	private int mLastY;
	private int mDragDx;
	private int mDragDy;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragPosition = position;
				mDragView = view;
				mDragDx = 0;
				mDragDy = 0;
				mDragView.setPressed(false);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mDragPosition == INVALID_POSITION) {
			mLastX = x;
			mLastY = y;
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moves the picked-up cell by the finger's step.
			mDragView.offsetLeftAndRight(x - mLastX);
			mDragView.offsetTopAndBottom(y - mLastY);
			mDragDx += x - mLastX;
			mDragDy += y - mLastY;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Puts the cell back in its slot first, so the drop point finds the cell beneath it.
			mDragView.offsetLeftAndRight(-mDragDx);
			mDragView.offsetTopAndBottom(-mDragDy);
			invalidate();
			int target = pointToPosition(x, y);
			int from = mDragPosition;
			mDragPosition = INVALID_POSITION;
			mDragView = null;
			// Ends the grid's own gesture so no click follows the drop.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (ev.getAction() == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != from) {
				((SwitchDialog.SingleOnOffAdapter) getAdapter()).exchange(from, target);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}
}
