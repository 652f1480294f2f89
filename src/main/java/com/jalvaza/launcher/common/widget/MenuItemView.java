/*
 * Text view for a menu entry that draws a given icon, sized to a square of iconSize pixels, above
 * its text.
 */
package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvaza.launcher.R;

/**
 * Main-menu entry: a square icon of iconSize over the entry's label.
 */
public class MenuItemView extends TextView {
	private final int mIconSize;

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
		mIconSize = a.getDimensionPixelSize(R.styleable.MenuItemView_iconSize,
				(int) (48 * context.getResources().getDisplayMetrics().density));
		a.recycle();
	}

	public void setIconDrawable(Drawable icon) {
		if (icon != null) {
			// setCompoundDrawables draws a drawable with its own bounds, so they are set here; the
			// size comes from iconSize, or 48dp when that is absent.
			icon.setBounds(0, 0, mIconSize, mIconSize);
		}
		// A null icon removes the top drawable.
		setCompoundDrawables(null, icon, null, null);
	}
}
