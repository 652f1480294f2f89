package com.jalvaza.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * One action of the quick-action popup: an icon over its label, with a checked state that
 * its background can show.
 */
public class QuickActionItem extends TextView implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean mChecked;

	public QuickActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
