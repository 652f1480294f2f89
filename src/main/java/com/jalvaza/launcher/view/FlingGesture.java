package com.jalvaza.launcher.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Watches the touch events a view forwards to it and, when the gesture ends, tells its listener
 * which way the finger was flung. The codes name the page the fling should bring in: 1 the page
 * on the left (finger swept right), 2 the page on the right, 3 the page below (finger swept up),
 * 4 the page above. 0 means no fling: the finger was too slow or the gesture was cancelled.
 */
public class FlingGesture {
	private static final int FLING_NONE = 0;
	private static final int FLING_LEFT = 1;
	private static final int FLING_RIGHT = 2;
	private static final int FLING_DOWN = 3;
	private static final int FLING_UP = 4;

	/** Slowest fling, in dp per second. */
	private static final int SNAP_VELOCITY = 500;

	private final int mSnapVelocity;
	private VelocityTracker mVelocityTracker;
	private FlingListener mListener;

	public interface FlingListener {
		void OnFling(int direction);
	}

	public FlingGesture(Context context) {
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setListener(FlingListener listener) {
		mListener = listener;
	}

	/**
	 * The faster axis decides between a horizontal and a vertical code. The listener is called
	 * on every ACTION_UP and ACTION_CANCEL.
	 */
	public void ForwardTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(event);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int direction = FLING_NONE;
			if (action == MotionEvent.ACTION_UP) {
				mVelocityTracker.computeCurrentVelocity(1000);
				final float velocityX = mVelocityTracker.getXVelocity();
				final float velocityY = mVelocityTracker.getYVelocity();
				if (Math.abs(velocityX) >= Math.abs(velocityY)) {
					if (velocityX > mSnapVelocity) {
						direction = FLING_LEFT;
					} else if (velocityX < -mSnapVelocity) {
						direction = FLING_RIGHT;
					}
				} else {
					if (velocityY > mSnapVelocity) {
						direction = FLING_UP;
					} else if (velocityY < -mSnapVelocity) {
						direction = FLING_DOWN;
					}
				}
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mListener != null) {
				mListener.OnFling(direction);
			}
		}
	}
}
