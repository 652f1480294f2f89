/*
 * Frame that holds one inflated content view as child 0 and, in edit mode, adds a delete icon at
 * its top-right corner that reports clicks to an OnDeleteClickListener. In edit mode,
 * onInterceptTouchEvent takes every touch that falls outside the icon. Outside edit mode, it
 * starts its own long-press timer on ACTION_DOWN. Once that long press fires, the next event is
 * intercepted and the long-press flag is reset.
 */
package com.jalvaza.launcher.view;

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

import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

public class BrWidgetHostView extends FrameLayout implements IDeleteView, View.OnClickListener{
	
	private OnDeleteClickListener mDeleteClickListener;
	
	private boolean mInEditMode;
	private ImageView mDeleteView;
	/**
	 * Created on the first setInEdit(true); until then onLayout skips it, and edit-mode touch
	 * checks need it.
	 */
	private Rect mDeleteRect;
	/**
	 * Set only when CheckForLongPress gets true from performLongClick. Cleared on up or cancel, in
	 * cancelLongPress, and by the next intercepted event.
	 */
	private boolean mHasPerformedLongPress;
	private CheckForLongPress mPendingCheckForLongPress;
	private Drawable mDeleteDrawable;
	
	public BrWidgetHostView(Context context,int resId){
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as parent so that layout params come from the XML, but not attached
		// yet. It is then added at index 0 without asking for a new layout, and getContentView
		// depends on that index.
		View content = inflater.inflate(resId, this, false);
		
		ViewGroup.LayoutParams lp = content.getLayoutParams() == null ?
				generateDefaultLayoutParams() : content.getLayoutParams();
		addViewInLayout(content, 0, lp, true);
		
		mDeleteView = new ImageView(context);
		mDeleteDrawable = LauncherDrawableHelper.getIcDrawable("app_delete");
		mDeleteView.setImageDrawable(mDeleteDrawable);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setLongClickable(true);
	}
	/**
	 * No content is added here, so child 0 may later be the delete icon that setInEdit adds.
	 */
	public BrWidgetHostView(Context context) {
		super(context);
		mDeleteView = new ImageView(context);
		mDeleteDrawable = LauncherDrawableHelper.getIcDrawable("app_delete");
		mDeleteView.setImageDrawable(mDeleteDrawable);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setLongClickable(true);
	}
	public View getContentView(){
		return getChildAt(0);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The icon's hit rect is in this view's coordinates, the same space as ev.getX and ev.getY
		// in onInterceptTouchEvent, and it is refreshed after every layout.
		if(mDeleteRect != null)
			mDeleteView.getHitRect(mDeleteRect);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandledByDragLayer = false;
		if (mInEditMode) {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			
			//target outside delete view
			if (!mDeleteRect.contains(x, y)) {
				// Touches inside the icon are not intercepted, so the icon still receives its
				// click.
				isHandledByDragLayer = true;
			}
		} else if (mHasPerformedLongPress) {//cancel performance of longpress, let dragLayer process it
			mHasPerformedLongPress = false;
			isHandledByDragLayer = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false here lets the children keep receiving the gesture while the
				// timer runs.
				postCheckForLongClick();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHasPerformedLongPress = false;

				if (mPendingCheckForLongPress != null) {
					removeCallbacks(mPendingCheckForLongPress);
				}
				break;
			default:
				break;
			}
		}
		return isHandledByDragLayer;
	}
	private void postCheckForLongClick() {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		// The attach count is saved so that a detach and reattach before the timeout stops the
		// pending long press.
		mPendingCheckForLongPress.rememberWindowAttachCount();
		postDelayed(mPendingCheckForLongPress,
				ViewConfiguration.getLongPressTimeout());
	}
	
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress != null) {
			removeCallbacks(mPendingCheckForLongPress);
		}
	}
	
	class CheckForLongPress implements Runnable {
		private int mOriginalWindowAttachCount;

		public void run() {
			// Fires only if the view is still attached, has window focus, is in the same attach
			// cycle, and no long press has happened yet.
			if (getParent() != null && hasWindowFocus()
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
	
	@Override
	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

	@Override
	public void setInEdit(boolean isInEdit) {
		if (isInEdit) {
			if (mDeleteView.getParent() != null) {
				// The icon is removed first because adding a view that already has a parent
				// throws. It is then added last so it is drawn above the content.
				removeView(mDeleteView);
			}
			LayoutParams lp = generateDefaultLayoutParams();
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.rightMargin = 0;
			lp.topMargin = 0;
			if(mDeleteRect == null)
				mDeleteRect = new Rect();
			super.addView(mDeleteView, getChildCount(), lp);
			mDeleteView.setOnClickListener(this);
		} else {
			mDeleteView.setOnClickListener(null);
			super.removeView(mDeleteView);
		}
		// The flag is set only after the icon has been added or removed, so edit mode never starts
		// without the icon's hit rect existing.
		mInEditMode = isInEdit;
	}
	
	@Override
	public void setDeleteDrawable(Drawable d) {
	}
	
	@Override
	public boolean isInEdit() {
		return mInEditMode;
	}
	@Override
	public void onClick(View v) {
		if (mDeleteClickListener != null) {
			mDeleteClickListener.onDeleteClick(this);
		}
	}

	public interface IBrWidgetView{
		public void updateUi();
	}
}
