/*
 * Builds themes from APK files that are not installed, and checks installed packages for the theme
 * action. The package name must be the one declared inside the APK, because resource lookups use
 * it. Any load failure is printed and returns null.
 */
package com.jalvaza.launcher.common.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class ThemeNotinsFactory {

	public static final Theme loadTheme(Context context, String pkgName,
			String themePath) {
		Theme skin = null;
		// A name starting with "/" gives null. Otherwise a failed reflective load arrives as
		// NameNotFoundException and also gives null.
		if (!pkgName.startsWith("/")) {
			try {
				skin = new ApkNotinsTheme(context, pkgName, themePath);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return skin;
	}

	public static final boolean isTheme(Context context, String packageName) {
		boolean flag = false;
		try {
			PackageManager pm = context.getPackageManager();
			// true only when the package resolves an activity for the theme action with the
			// default category. Exceptions give false.
			Intent findIntent = new Intent("com.jalvaza.launcher.ACTION_THEME");
			findIntent.setPackage(packageName);
			ResolveInfo info = pm.resolveActivity(findIntent,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (info == null) {
				flag = false;
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
