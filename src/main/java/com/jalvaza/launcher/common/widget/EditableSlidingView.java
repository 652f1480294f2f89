package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.utils.Logger;

/**
 * SlidingView whose items are reordered by long-press drag. A floating copy follows the finger,
 * and hovered items animate aside while the adapter moves the dragged item. On release, the
 * listener hears the original and final positions.
 */
public class EditableSlidingView extends SlidingView implements Runnable,
		Animation.AnimationListener {
	private static final String TAG = "EditableSlidingView";
	private Rect mRect = new Rect();
	private View mOriginalView;
	private DragView mDragView;
	private int mLastIndex;

	private int mLastX;
	private int mLastY;
	private static final int SLOP = 30;
	private int MOVE_ZONE;

	private int mOriginalIndex;
	private int mNewIndex;

	private boolean mPostLock;
	private boolean mInEdit;

	private final int[] xy = new int[2];

	private OnItemChangedListener mChangedListener;

	public EditableSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Edge zone for page flipping: SLOP converted with getSizeWithDensity, then compared
		// against the drag x in onDragOver2.
		MOVE_ZONE = Utilities.getSizeWithDensity(getContext(), SLOP);
	}

	public EditableSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		MOVE_ZONE = Utilities.getSizeWithDensity(getContext(), SLOP);
	}

	public EditableSlidingView(Context context) {
		super(context);

		MOVE_ZONE = Utilities.getSizeWithDensity(getContext(), SLOP);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Automatic change notification stays off for the drag. onAnimationEnd notifies explicitly
		// and switches it off again.
		getAdapter().setNotifyOnChange(false);
		v.getHitRect(mRect);
		v.setPressed(false);
		// The offset runs from the item centre to the finger, so the copy keeps the grab point
		// under the finger.
		mDragView = new DragView(getContext(), v, (int) mLastMotionX
				- mRect.centerX(), (int) mLastMotionY - mRect.centerY());
		mDragView.show((int) mLastMotionX, (int) mLastMotionY);
		mInEdit = true;
		// The real item stays hidden while its copy is dragged, and is shown again on up or
		// cancel.
		v.setVisibility(View.INVISIBLE);
		mOriginalView = v;

		// mLastIndex is the slot the dragged item holds now, and mNewIndex is where it ends. All
		// three start at the pressed position.
		mLastIndex = position;
		mOriginalIndex = position;
		mNewIndex = position;
		mPostLock = false;

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The drag also ends here for up and cancel. Setting mDragView to null makes the second
		// pass in onTouchEvent a no-op.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragView != null) {
				mDragView.dismiss();
				mDragView = null;
				mOriginalView.setVisibility(View.VISIBLE);
				// The listener fires only when the position actually changed.
				if (mOriginalIndex != mNewIndex) {
					invokeItemChangedListener(mOriginalView, mOriginalIndex,
							mNewIndex);
				}
				getViewAtPosition(getAdapter().getCount() - 1).setVisibility(
						View.VISIBLE);
				mOriginalView = null;
			}
			mInEdit = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mInEdit) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragView != null) {
					mDragView.dismiss();
					mDragView = null;
					mOriginalView.setVisibility(View.VISIBLE);
					if (mOriginalIndex != mNewIndex) {
						invokeItemChangedListener(mOriginalView,
								mOriginalIndex, mNewIndex);
					}
					getViewAtPosition(getAdapter().getCount() - 1)
							.setVisibility(View.VISIBLE);
					mOriginalView = null;
				}
				mInEdit = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				// The copy follows the raw touch point, while hit testing uses the point shifted
				// back to the item centre.
				mDragView.move(x, y);
				xy[0] = x;
				xy[1] = y;
				mDragView.getRealXy(xy);
				onDragOver2(xy[0], xy[1]);
				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Layout mode 1 disables reordering. Within MOVE_ZONE of the left or right edge a page flip
	 * happens instead, never past the first or last page.
	 */
	private synchronized void onDragOver2(int x, int y) {
		if (mLayoutMode != 1) {
			if (x < MOVE_ZONE && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (mPageWidth - x < MOVE_ZONE
					&& mCurrentScreen < mTotalScreens - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				View view = pointToView(x, y);
				// mPostLock blocks new reorders until the current shift animation ends and 50ms
				// more have passed.
				if (view != null && view != mOriginalView && !mPostLock) {
					int hoverIndex = getPositionForView(view);
					view.getHitRect(mRect);

					int realIndex = hoverIndex;

					// Hovering earlier: items hoverIndex..mLastIndex-1 shift one slot right. With
					// three columns, one in the last column (i%3 == 2) wraps to the next row,
					// moving -2 widths and +1 height.
					if (hoverIndex < mLastIndex) {
						// 将指定位置的view往右移
						TranslateAnimation animRight1 = null;
						TranslateAnimation animRight2 = null;
						for (int i = hoverIndex; i < mLastIndex; i++) {

							int ii = i % 3;
							if (ii == 2) {
								if (animRight2 == null) {
									animRight2 = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, -2.0f,
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, 1.0f);
									animRight2.setDuration(300);
									// Fill-after keeps shifted items in place until the adapter is
									// notified and they are rebound.
									animRight2.setFillAfter(true);
								}
								getViewAtPosition(i).startAnimation(animRight2);
							} else {
								if (animRight1 == null) {

									animRight1 = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, 1.0f,
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, 0.0f);
									animRight1.setDuration(300);
									animRight1.setFillAfter(true);
								}
								getViewAtPosition(i).startAnimation(animRight1);
							}

						}

						// Only one animation gets the listener. All start together with 300ms
						// duration, so its end releases the lock.
						if (animRight1 != null) {
							animRight1.setAnimationListener(this);
							mPostLock = true;
						} else if (animRight2 != null) {

							animRight2.setAnimationListener(this);
							mPostLock = true;
						}

						if (hoverIndex != mLastIndex)
							getAdapter().moveItem(mOriginalView.getTag(),
									hoverIndex);

					} else {
						TranslateAnimation animLeft1 = null;
						TranslateAnimation animLeft2 = null;
						// Hovering later: items mLastIndex+1..hoverIndex shift one slot left. One
						// in the first column (i%3 == 0) wraps to the previous row's last column:
						// +2 widths, -1 height. Equal indices create no animation and leave the
						// lock open.
						for (int i = mLastIndex + 1; i < hoverIndex + 1; i++) {
							int ii = i % 3;
							if (ii == 0) {
								if (animLeft2 == null) {
									animLeft2 = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, 2.0f,
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, -1.0f);
									animLeft2.setDuration(300);
									animLeft2.setFillAfter(true);
								}
								getViewAtPosition(i).startAnimation(animLeft2);
							} else {
								// 将指定位置的view往左移
								if (animLeft1 == null) {
									animLeft1 = new TranslateAnimation(
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, -1.0f,
											Animation.RELATIVE_TO_SELF, 0.0f,
											Animation.RELATIVE_TO_SELF, 0.0f);
									animLeft1.setDuration(300);
									animLeft1.setFillAfter(true);
								}
								getViewAtPosition(i).startAnimation(animLeft1);
							}

						}
						if (animLeft1 != null) {
							animLeft1.setAnimationListener(this);
							mPostLock = true;
						} else if (animLeft2 != null) {
							animLeft2.setAnimationListener(this);
							mPostLock = true;
						}

						if (hoverIndex != mLastIndex)
							getAdapter().moveItem(mOriginalView.getTag(),
									hoverIndex);
					}

					mNewIndex = realIndex;
				}
			}
		}
	}

	private void onDragOver(int x, int y) {
		if (Math.abs(x - mLastX) > SLOP || Math.abs(y - mLastY) > SLOP) {
			removeCallbacks(this);
			mPostLock = false;
			mLastX = x;
			mLastY = y;
		} else {
			if (!mPostLock) {
				mPostLock = true;
				View view = pointToView(x, y);
				if (view != null) {
					Logger.d(TAG, view.toString());
				}
				if (view != null && view != mOriginalView) {
					view.getHitRect(mRect);
					mRect.centerX();
				}
			}
		}
	}

	@Override
	public void run() {
		mPostLock = true;
	}

	/**
	 * Floating copy of the item, scaled 1.1 times and semi-transparent, added straight to the
	 * window manager so it can draw over everything.
	 */
	public class DragView {
		private WindowManager mWindowManager;
		private WindowManager.LayoutParams mLayoutParams;
		private ImageView mDragView;
		private View mOriginalView;
		private Bitmap mOriginalBitmap;
		private int mTouchOffsetX;
		private int mTouchOffsetY;
		private final float SCALE = 1.1f;
		private int mHalfWidth;
		private int mHalfHeight;

		public DragView(Context context, View originalView, int touchOffsetX,
				int touchOffsetY) {
			mOriginalView = originalView;
			mOriginalBitmap = Utilities.getViewBitmap(mOriginalView);
			mTouchOffsetX = touchOffsetX;
			mTouchOffsetY = touchOffsetY;

			Matrix m = new Matrix();
			m.setScale(SCALE, SCALE);
			mOriginalBitmap = Bitmap.createBitmap(mOriginalBitmap, 0, 0,
					mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), m,
					true);
			mHalfWidth = mOriginalBitmap.getWidth() / 2;
			mHalfHeight = mOriginalBitmap.getHeight() / 2;

			mDragView = new ImageView(context);
			// 213 of 255, about 84% opaque.
			mDragView.setAlpha(213);
			mDragView.setImageBitmap(mOriginalBitmap);

			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}

		public void show(int x, int y) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			// x minus the touch offset is the item centre, and subtracting half the scaled width
			// gives the left edge. For example: finger 150, offset 10, half width 44 gives 96.
			lp.x = x - mTouchOffsetX - mHalfWidth;
			lp.y = y - mTouchOffsetY - mHalfHeight;
			// Not focusable, so focus stays with the app. No limits lets the copy move past the
			// screen edges.
			lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			lp.format = PixelFormat.RGBA_8888;
			mWindowManager.addView(mDragView, lp);
			mLayoutParams = lp;
		}

		/**
		 * Converts finger coordinates in place to the dragged item's centre.
		 */
		public void getRealXy(int[] xy) {
			xy[0] -= mTouchOffsetX;
			xy[1] -= mTouchOffsetY;
		}

		public void move(int x, int y) {
			mLayoutParams.x = x - mTouchOffsetX - mHalfWidth;
			mLayoutParams.y = y - mTouchOffsetY - mHalfHeight;
			mWindowManager.updateViewLayout(mDragView, mLayoutParams);
		}

		public void dismiss() {
			// Call only after show; removing a view that is not attached throws.
			mWindowManager.removeView(mDragView);
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		getAdapter().notifyDataSetChanged();
		getAdapter().setNotifyOnChange(false);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// mLastIndex is advanced and the lock released 50ms after the adapter refresh.
				mLastIndex = mNewIndex;
				mPostLock = false;
			}
		}, 50);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		mChangedListener = listener;
	}

	private void invokeItemChangedListener(View view, int oldIndex, int newIndex) {
		if (mChangedListener != null) {
			mChangedListener.onChanged(view, oldIndex, newIndex);
		}
	}

	public interface OnItemChangedListener {
		public void onChanged(View view, int oldIndex, int newIndex);
	}
}
