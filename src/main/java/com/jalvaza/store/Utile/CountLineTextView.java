/*
 * Calls an optional listener after each layout pass of a TextView, passing the view and the int
 * type given to setCountListener, so the owner can read layout-dependent state once it is settled.
 */
package com.jalvaza.store.Utile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountLineTextView extends TextView {
	CountListener countListener;
	int type;
	public CountLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public CountLineTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}


	public CountLineTextView(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Called after super.onLayout so the listener sees finished layout values.
		if(countListener != null)
			countListener.onCount(this, type);
	}
	
	public void setCountListener(CountListener countListener, int type){
		this.countListener = countListener;
		this.type = type;
	}

	public static interface CountListener {
		void onCount(TextView tv, int type);
	}
}
