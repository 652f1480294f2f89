/*
 * Runs one item drag at a time inside a frame layout. startDrag draws the pressed view into a
 * bitmap, works out where the finger holds it from the last position seen by
 * onInterceptTouchEvent, and notifies the drag listeners. While mDragging is set,
 * onInterceptTouchEvent takes the touch stream, and onTouchEvent moves the picture and sends
 * enter, over and exit calls to the drop target under the finger. On release, drop offers the item
 * to that target, and endDrag clears the drag state and notifies the listeners again.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;

/**
 * The launcher's root: holds the workspace, the dock bar, the drawer and the zones, and runs the
 * drags between them. While a drag runs it takes every touch event, draws the picture of the
 * dragged view under the finger and tells the drop target below the finger what happens.
 */
public class DragLayer extends FrameLayout implements DragController {

	private boolean mDragging;
	private View mOriginator;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;

	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Finger position minus the dragged view's top left, in this layer's coordinates. It is
	 * subtracted from each finger position so the picture keeps its grip, and it is passed to
	 * targets as xOffset and yOffset.
	 */
	private int mTouchOffsetX;
	private int mTouchOffsetY;

	/**
	 * The target under the finger at the last move, which lets onTouchEvent tell an enter from an
	 * over and send an exit on leaving.
	 */
	private DropTarget mLastDropTarget;
	/** Whether the finger left the touch slop around where the drag started. */
	private boolean mMoved;
	private float mStartX;
	private float mStartY;
	private RectF mDeleteRegion;

	/**
	 * Scratch array shared by the methods below: window locations in startDrag, and target-local
	 * drop points after that.
	 */
	private final int[] mDropCoordinates = new int[2];
	private final Rect mRect = new Rect();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDragListener(DragListener l) {
		mListeners.add(l);
	}

	/**
	 * The rectangle, in screen coordinates, where a drop deletes; null when no delete zone shows.
	 */
	public void setDeleteRegion(RectF region) {
		mDeleteRegion = region;
	}

	public boolean isDraging() {
		return mDragging;
	}

	public View getDragView() {
		return mOriginator;
	}

	public void startDrag(View v, ViewGroup source, ItemInfo info, int dragAction) {
		// A view that has not been laid out has no size, and Bitmap.createBitmap throws on a zero
		// width or height, so no drag starts.
		if (v.getWidth() <= 0 || v.getHeight() <= 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Undoes the view's scroll so the bitmap holds what the view shows on screen.
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);

		final int[] loc = mDropCoordinates;
		getLocationInWindow(loc);
		int layerX = loc[0];
		int layerY = loc[1];
		// Both locations are window coordinates, so their difference places the view inside this
		// layer. For example, a layer at (0, 50) and a view at (120, 300) give left 120 and top
		// 250; a finger at (150, 280) then gives offsets of 30 and 30.
		v.getLocationInWindow(loc);
		int left = loc[0] - layerX;
		int top = loc[1] - layerY;
		mTouchOffsetX = (int) mLastMotionX - left;
		mTouchOffsetY = (int) mLastMotionY - top;

		mDragging = true;
		mMoved = false;
		mStartX = mLastMotionX;
		mStartY = mLastMotionY;
		mOriginator = v;
		mDragSource = (DragSource) source;
		mDragInfo = info;
		mLastDropTarget = null;
		mDragView = new DragView(getContext(), b);
		mDragView.move(left, top);

		// Iterates over a copy, so a listener that registers another during the call does not
		// break the loop.
		for (DragListener l : new ArrayList<DragListener>(mListeners)) {
			l.onDragStart(v, mDragSource, info, dragAction);
		}
		v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragView != null) {
			mDragView.drawAt(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastMotionX = ev.getX();
		mLastMotionY = ev.getY();
		// The release is handled here and consumed, so no child sees it. Otherwise, returning true
		// while dragging routes the later events to onTouchEvent.
		if (mDragging && ev.getAction() == MotionEvent.ACTION_UP) {
			onTouchEvent(ev);
			return true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		mLastMotionX = x;
		mLastMotionY = y;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Once the finger passes the slop, mMoved stays set for the rest of the drag; the
			// release reads it to tell a still long press from a real drag.
			mMoved |= Math.abs(x - mStartX) > slop || Math.abs(y - mStartY) > slop;
			mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
			// Raw coordinates are used because the delete region is in screen coordinates.
			mDragView.setOverDelete(mDeleteRegion != null
					&& mDeleteRegion.contains(ev.getRawX(), ev.getRawY()));
			invalidate();
			final int[] coordinates = mDropCoordinates;
			DropTarget target = findDropTarget(x, y, coordinates);
			if (target != null) {
				// Same target as at the last move: over. A new target: exit to the old one, naming
				// the new one, then enter. No target: exit to the old one only.
				if (mLastDropTarget == target) {
					target.onDragOver(mDragSource, coordinates[0], coordinates[1], mTouchOffsetX,
							mTouchOffsetY, mDragInfo);
				} else {
					if (mLastDropTarget != null) {
						mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
								mTouchOffsetX, mTouchOffsetY, mDragInfo, target);
					}
					target.onDragEnter(mDragSource, mLastDropTarget, coordinates[0], coordinates[1],
							mTouchOffsetX, mTouchOffsetY, mDragInfo);
				}
			} else if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, coordinates[0], coordinates[1],
						mTouchOffsetX, mTouchOffsetY, mDragInfo, null);
			}
			mLastDropTarget = target;
			break;
		case MotionEvent.ACTION_UP:
			// Read before endDrag, which clears mDragInfo.
			final View view = mOriginator;
			final ItemInfo info = (ItemInfo) mDragInfo;
			drop(x, y);
			endDrag();
			// A long press released where it began opens the item's actions (rename, uninstall,
			// delete) for what the desktop holds: its screens, the dock and its folders.
			if (!mMoved && info.topContainer == -100L) {
				new QuickActionWindow(getContext(), view).showActions(info, view);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
						mDragInfo, null);
			}
			mDragSource.onDropCompleted(null, false);
			endDrag();
			break;
		}
		return true;
	}

	private void drop(int x, int y) {
		final int[] coordinates = mDropCoordinates;
		DropTarget target = findDropTarget(x, y, coordinates);
		boolean success = false;
		if (target != null) {
			// The exit comes before the drop, so hover feedback from enter and over is cleared
			// whether or not the target accepts.
			target.onDragExit(mDragSource, coordinates[0], coordinates[1], mTouchOffsetX,
					mTouchOffsetY, mDragInfo, target);
			if (target.acceptDrop(mDragSource, coordinates[0], coordinates[1], mTouchOffsetX,
					mTouchOffsetY, mDragInfo)) {
				success = target.onDrop(mDragSource, coordinates[0], coordinates[1], mTouchOffsetX,
						mTouchOffsetY, mDragInfo);
			}
		}
		// The source is always told. With nothing under the finger, the target is null and success
		// is false.
		mDragSource.onDropCompleted((View) target, success);
	}

	private void endDrag() {
		mDragging = false;
		mLastDropTarget = null;
		for (DragListener l : new ArrayList<DragListener>(mListeners)) {
			l.onDragEnd();
		}
		if (mDragView != null) {
			mDragView.recycle();
			mDragView = null;
		}
		mDragInfo = null;
		invalidate();
	}

	private DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
		return findDropTarget(this, x, y, dropCoordinates);
	}

	/**
	 * The topmost visible drop target under (x, y), searched depth first from the last child.
	 * dropCoordinates receives the point in the target's own coordinates.
	 */
	private DropTarget findDropTarget(ViewGroup container, int x, int y, int[] dropCoordinates) {
		final Rect r = mRect;
		final int count = container.getChildCount();
		// Adding the scroll puts the point in the container's content coordinates, which is the
		// space the children's hit rects use.
		final int scrolledX = x + container.getScrollX();
		final int scrolledY = y + container.getScrollY();

		// Searches from the last child because it is drawn on top. A target nested inside a child
		// wins, and the child itself is returned only when none of its descendants is a target.
		for (int i = count - 1; i >= 0; i--) {
			final View child = container.getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				child.getHitRect(r);
				if (r.contains(scrolledX, scrolledY)) {
					DropTarget target = null;
					if (child instanceof ViewGroup) {
						target = findDropTarget((ViewGroup) child, scrolledX - child.getLeft(),
								scrolledY - child.getTop(), dropCoordinates);
					}
					if (target == null) {
						if (child instanceof DropTarget) {
							dropCoordinates[0] = scrolledX - child.getLeft();
							dropCoordinates[1] = scrolledY - child.getTop();
							return (DropTarget) child;
						}
					} else {
						return target;
					}
				}
			}
		}
		return null;
	}
}
