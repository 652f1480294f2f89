/*
 * Stores an integer setting picked on a seek bar in the preference's dialog. The bar runs from 0
 * to max minus min, and each progress value is shifted by min before it is shown or persisted.
 * onCreateDialogView builds the bar and its text, onBindDialogView loads the clamped stored value
 * into them, and onDialogClosed writes the bar's value back.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvaza.launcher.R;

/**
 * Integer setting picked with a seek bar in a dialog, between min and android:max.
 */
public class DialogSeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private int mMin;
	private final int mMax;
	private int mDefault;
	private SeekBar mSeekBar;
	private TextView mValueText;

	public DialogSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogSeekBarPreference);
		mMin = a.getInt(R.styleable.DialogSeekBarPreference_min, 0);
		a.recycle();
		// max is read from the android namespace's max attribute and is 100 when that is absent;
		// min comes from the app's styleable and is 0 when absent.
		mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		mDefault = a.getInt(index, 0);
		return mDefault;
	}

	public void setMin(int min) {
		mMin = min;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		mValueText = new TextView(getContext());
		mValueText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		layout.addView(mValueText);
		mSeekBar = new SeekBar(getContext());
		mSeekBar.setMax(mMax - mMin);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar);
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// A stored value outside the range is clamped first. With min 10, max 50 and 70 stored,
		// the bar shows progress 40 and the text shows 50.
		final int value = Math.max(mMin, Math.min(mMax, getPersistedInt(mDefault)));
		mSeekBar.setProgress(value - mMin);
		mValueText.setText(String.valueOf(value));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			final int value = mSeekBar.getProgress() + mMin;
			// The value is persisted only on a positive close, and only when the change listener
			// accepts it.
			if (callChangeListener(value)) {
				persistInt(value);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mValueText.setText(String.valueOf(progress + mMin));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
