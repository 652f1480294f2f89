/*
 * App widget host view that can show a delete button over the widget's top-right corner in edit
 * mode and handles its own long press outside edit mode. In edit mode it intercepts every touch
 * except those on the button, whose click goes to the registered delete listener. Otherwise an
 * ACTION_DOWN posts a long-press check, which is cancelled by up, cancel or outside events.
 */
package com.jalvaza.launcher.view;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

/**
 * LauncherAppWidgetHostView
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView implements IDeleteView, View.OnClickListener {

	private Drawable mDeleteDrawable;
	private ImageView mDeleteView;
	private Rect mDeleteRect;
	private boolean mHasPerformedLongPress;
	private LayoutInflater mInflater;
	private boolean mInEditMode;
	private OnDeleteClickListener mDeleteClickListener;
	private CheckForLongPress mPendingCheckForLongPress;

	public LauncherAppWidgetHostView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDeleteView = new ImageView(context);
		mDeleteDrawable = LauncherDrawableHelper.getIcDrawable("app_delete");
		mDeleteView.setImageDrawable(mDeleteDrawable);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Refreshes mDeleteRect with the delete view's bounds after every layout; until the first
		// setInEdit(true), the rect is null and nothing is updated.
		super.onLayout(changed, left, top, right, bottom);
		//更新DeleteRect
		if (mDeleteRect != null) {
			mDeleteView.getHitRect(mDeleteRect);
		}
	}

	@Override
	protected View getErrorView() {
		return mInflater.inflate(R.layout.appwidget_error, this, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch outside the delete button is intercepted, so the widget's own views receive
		// none. mDeleteRect is non-null here because setInEdit(true) creates it.
		if (mInEditMode) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			//不是删除按钮，该窗口消费掉事件
			return !mDeleteRect.contains(x, y);
		} else {
			//处理长按事件
			if (mHasPerformedLongPress) {
				// After a long press has fired, the next event is intercepted once, so child views
				// get a cancel instead of finishing a click.
				mHasPerformedLongPress = false;
				return true;
			} else {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						postCheckForLongClick();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						mHasPerformedLongPress = false;
						if (mPendingCheckForLongPress != null) {
							removeCallbacks(mPendingCheckForLongPress);
						}
						break;
				}
				return false;
			}
		}
	}


	/**
	 * Each press replaces any pending check with a new one delayed by the system long-press
	 * timeout, and records the attach count to compare against when it fires.
	 */
	private synchronized void postCheckForLongClick() {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		} else {
			removeCallbacks(mPendingCheckForLongPress);
		}
		mPendingCheckForLongPress.rememberWindowAttachCount();
		postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress != null) {
			removeCallbacks(mPendingCheckForLongPress);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Keep widget content below the delete view.
		super.addView(child, 0, params);
	}

	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

	@Override
	public void setInEdit(boolean isInEdit) {
		if (isInEdit) {
			if (mDeleteView.getParent() != null) {
				removeView(mDeleteView);
			}

			// Any earlier copy of the delete view is removed, and the view is re-added last at
			// wrap-content size in the top-right corner. It therefore sits above the widget
			// content, which addView always puts at index 0.
			FrameLayout.LayoutParams lParams = generateDefaultLayoutParams();
			lParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			lParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			lParams.gravity = Gravity.RIGHT | Gravity.TOP;
			lParams.rightMargin = 0;
			lParams.topMargin = 0;
			if (mDeleteRect == null) {
				mDeleteRect = new Rect();
			}
			super.addView(mDeleteView, getChildCount(), lParams);
			mDeleteView.setOnClickListener(this);
		} else {
			mDeleteView.setOnClickListener(null);
			super.removeView(mDeleteView);
		}
		mInEditMode = isInEdit;
	}

	@Override
	public boolean isInEdit() {
		return mInEditMode;
	}

	@Override
	public void onClick(View v) {
		if (mDeleteClickListener != null) {
			mDeleteClickListener.onDeleteClick(LauncherAppWidgetHostView.this);
		}
	}

	@Override
	public void setDeleteDrawable(Drawable deleteDrawable) {
	}

	class CheckForLongPress implements Runnable {
		private int mOriginalWindowAttachCount;

		public void run() {
			// Runs only if the view is still attached and focused, has not been reattached since
			// the press, and no long press has fired yet. The flag is set only when
			// performLongClick reports the press handled.
			if ((getParent() != null) && hasWindowFocus()
					&& mOriginalWindowAttachCount == getWindowAttachCount()
					&& !mHasPerformedLongPress) {
				if (performLongClick()) {
					mHasPerformedLongPress = true;
				}
			}
		}

		public void rememberWindowAttachCount() {
			mOriginalWindowAttachCount = getWindowAttachCount();
		}
	}


}
