/*
 * Builds Theme objects for installed theme packages and checks whether a package declares itself a
 * theme. Load failures are printed and turned into null, so callers get either a working theme or
 * null.
 */
package com.jalvaza.launcher.common.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * 皮肤工厂类，用来辅助生产Skin对象
 * 
 */
public class ThemeInsFactory {

	/**
	 * 根据包名加载已安装的皮肤包
	 * 
	 * @param context
	 * @param pkgName
	 *            凭证。通常是包名
	 * @return 加载的皮肤，以"/"开头或加载失败时为null
	 */
	public static final Theme loadTheme(Context context, String pkgName) {
		Theme skin = null;
		// A name starting with "/" gives null without any lookup. A null pkgName throws
		// NullPointerException.
		if (!pkgName.startsWith("/")) {
			try {
				skin = new ApkTheme(context, pkgName);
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
			// A package counts as a theme when it has an activity for
			// com.jalvaza.launcher.ACTION_THEME that matches with the default category. Any
			// exception leaves the result false.
			Intent findIntent = new Intent("com.jalvaza.launcher.ACTION_THEME");
			findIntent.setPackage(packageName);
			ResolveInfo info = pm.resolveActivity(findIntent,
					PackageManager.MATCH_DEFAULT_ONLY);

			if (info == null)
				flag = false;
			else
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
