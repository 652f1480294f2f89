package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow that consumes every key its content view receives and hands it to onKeyInner. It
 * also delivers touches outside the popup.
 */
public class FixedPopupWindow extends PopupWindow implements View.OnKeyListener {

	/**
	 * This constructor and the no-argument one skip init, so outside-touch keeps the PopupWindow
	 * default.
	 */
	public FixedPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FixedPopupWindow(Context context) {
		super(context);

		init();
	}

	public FixedPopupWindow() {
		super();
	}

	public FixedPopupWindow(int width, int height) {
		super(width, height);

		init();
	}

	public FixedPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);

		init();
	}

	public FixedPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);

		init();
	}

	public FixedPopupWindow(View contentView) {
		super(contentView);

		init();
	}

	private void init() {
		setOutsideTouchable(true);
	}

	@Override
	public void setContentView(View contentView) {
		super.setContentView(contentView);

		// The key listener is attached on every setContentView with a non-null content view.
		if (contentView != null) {
			contentView.setOnKeyListener(this);
		}
	}

	/**
	 * Hook for subclasses; the default ignores the key.
	 */
	protected void onKeyInner(View v, int keyCode, KeyEvent event) {

	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		onKeyInner(v, keyCode, event);

		// Returning true consumes every key, so subclasses see keys only through onKeyInner.
		return true;
	}

}
