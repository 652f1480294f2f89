package com.jalvaza.launcher.common.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Shows which theme package is picked: its icon and its name, or the launcher's own when the
 * package is not installed.
 */
public class PreviewPreference extends Preference {

	public PreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTheme(String packageName) {
		PackageManager pm = getContext().getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = getContext().getApplicationInfo();
		}
		setIcon(info.loadIcon(pm));
		setSummary(info.loadLabel(pm));
	}
}
