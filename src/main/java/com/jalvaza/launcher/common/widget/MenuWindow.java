/*
 * A full-width or drop-down popup menu shown for an Activity. The Activity is held through a
 * SoftReference. show() and runningAppShow() pin a full-width menu to the bottom of the Activity's
 * decor view, while appMenuShow and resMenuShow drop a wrap-content menu below an anchor view.
 * Every show method records in is_main_menu whether the main menu is shown, and dismiss reads it
 * after a 100 ms delay. mShowing tracks visibility for the menu-key toggle.
 */
package com.jalvaza.launcher.common.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jalvaza.launcher.R;

import java.lang.ref.SoftReference;

public class MenuWindow extends FixedPopupWindow {

	/**
	 * True only after show(); tells the delayed dismissal whether to fade the openDeskMenu view
	 * back in.
	 */
	private boolean is_main_menu = true;
	private boolean mShowing;
	/**
	 * If the Activity has been reclaimed, show() and runningAppShow() do nothing, and dismissal
	 * skips the fade-in.
	 */
	private SoftReference<Activity> mActivityRef;

	public MenuWindow(Activity context, int layoutId) {
		super(context);

		mActivityRef = new SoftReference<Activity>(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(layoutId, null);
		layout.setFocusableInTouchMode(true);
		// Full screen width and height fitted to the inflated content.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setContentView(layout);

		// Focusable so the window receives key events; outside touches are delivered too.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setAnimationStyle(R.style.MenuAnimation);
	}

	public MenuWindow(Activity context, LinearLayout mLayout) {
		super(context);

		mActivityRef = new SoftReference<Activity>(context);

		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout.setFocusableInTouchMode(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setContentView(mLayout);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setAnimationStyle(R.style.MenuAnimation);
	}

	public void show() {
		if (mActivityRef.get() != null) {
			setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			showAtLocation(mActivityRef.get().getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
			mShowing = true;
			is_main_menu = true;
		}
	}

	public void runningAppShow() {
		if (mActivityRef.get() != null) {
			setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			showAtLocation(mActivityRef.get().getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);
			mShowing = true;
			is_main_menu = false;
		}
	}

	public void appMenuShow(View popView) {
		// Wrap-content drop-down 3 px below the anchor; resMenuShow also shifts it 10 px left.
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown(popView, 0, 3);
		mShowing = true;
		is_main_menu = false;
	}

	public void resMenuShow(View popView) {
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown(popView, -10, 3);
		mShowing = true;
		is_main_menu = false;
	}

	@Override
	public void dismiss() {
		// Closing waits 100 ms on the content view's queue, and mShowing stays true until the
		// runnable runs.
		getContentView().postDelayed(new Runnable() {

			@Override
			public void run() {
				MenuWindow.super.dismiss();
				if (is_main_menu && mActivityRef.get() != null) {
					Activity context = mActivityRef.get();
					context.findViewById(R.id.openDeskMenu).startAnimation(
							AnimationUtils.loadAnimation(context, R.anim.fade_in_fast));
				}
				mShowing = false;
			}
		}, 100);
	}

	@Override
	protected void onKeyInner(View v, int keyCode, KeyEvent event) {
		// Only MENU key-up matters: if the menu is not marked showing, it only sets the flag;
		// otherwise it dismisses the menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				if (!mShowing) {
					mShowing = true;
				} else {
					dismiss();
					mShowing = false;
				}
			}
			return;
		}

	}

}
