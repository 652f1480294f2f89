/*
 * A Theme with no content. Each lookup returns null, false, 0 or -1, so code using it draws
 * nothing from a theme.
 */
package com.jalvaza.launcher.common.theme;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ZipTheme implements Theme {

	
	@Override
	public Drawable getDrawable(String resname) {
		return null;
	}

	@Override
	public String getThemeName() {
		return null;
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public Drawable getThemeCover() {
		return null;
	}

	/**
	 * An extra lookup by id, not part of Theme, and it always returns null.
	 */
	public Drawable getDrawable(int resid) {
		return null;
	}

	@Override
	public ArrayList<Drawable> getPreviews() {
		return null;
	}

	@Override
	public String getString(String name) {
		return null;
	}

	@Override
	public int getBoolean(String name) {
		// -1 is the same value the APK-based themes return when a boolean cannot be read.
		return -1;
	}

	@Override
	public int getColor(String name) {
		// 0 is returned here, whereas the APK-based themes throw for a missing color.
		return 0;
	}

	@Override
	public int getInteger(String name) {
		return 0;
	}

	@Override
	public boolean existRes(String type, String name) {
		// Reports every resource as absent.
		return false;
	}

	@Override
	public ColorStateList getColorStateList(String name) {
		return null;
	}


	@Override
	public Drawable getDrawablePreventOverflow(String name) {
		return null;
	}


	@Override
	public Bitmap getBitmap(String name) {
		return null;
	}

}
