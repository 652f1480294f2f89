/*
 * Keeps the selected theme package in the theme_config preferences and answers broadcasts about
 * it: querying, setting and resetting it, and falling back when the package in use is uninstalled.
 * Every change goes through setThemePkg, which writes the package to all three theme keys and then
 * either makes the running Launcher apply it or prepares the icon cache and model for the next
 * Launcher.
 */
package com.jalvaza.launcher.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.theme.ThemeInsFactory;

public class ThemeReceiver extends BroadcastReceiver {

	public static final String ACTION_GET_THEME = "com.jalvaza.launcher.action.GET_THEME";
	public static final String ACTION_THEME_INFO = "com.jalvaza.launcher.action.THEME_INFO";
	public static final String ACTION_SET_THEME = "com.jalvaza.launcher.action.SET_THEME";
	public static final String ACTION_RESET_THEME = "com.jalvaza.launcher.action.RESET_THEME";

	public static final String EXTRA_PACKAGE = "package";
	public static final String EXTRA_APK = "apk";
	public static final String EXTRA_SEND_FROM_LAUNCHER = "from_launcher";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean fromLauncher = intent.getBooleanExtra(EXTRA_SEND_FROM_LAUNCHER, false);
		// Uninstalling the theme in use resets to the default package; during an upgrade
		// EXTRA_REPLACING is true and the theme is kept.
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String pkg = intent.getDataString().substring("package:".length());
			if (pkg != null) {
				String usingThemePkg = getUsingThemePkg(context);
				if (usingThemePkg != null && usingThemePkg.equals(pkg)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					setThemePkg(context, "com.jalvaza.launcher", fromLauncher);
				}
			}
		} else if (ACTION_GET_THEME.equals(action)) {
			// Replies with THEME_INFO; the package extra is null when nothing has been stored yet.
			String pkg = getUsingThemePkg(context);
			Intent i = new Intent(ACTION_THEME_INFO);
			i.putExtra(EXTRA_PACKAGE, pkg);
			context.sendBroadcast(i, null);
		} else if (ACTION_SET_THEME.equals(action)) {
			String pkg = intent.getStringExtra(EXTRA_PACKAGE);
			// Only packages that ThemeInsFactory.isTheme accepts are stored; anything else is
			// ignored.
			if (pkg != null && ThemeInsFactory.isTheme(context, pkg)) {
				setThemePkg(context, pkg, fromLauncher);
			}
		} else if (ACTION_RESET_THEME.equals(action)) {
			setThemePkg(context, "com.jalvaza.launcher", fromLauncher);
		}
	}

	private String getUsingThemePkg(Context context) {
		// The "ic" key stands for the current theme, since setThemePkg writes the same package to
		// ic, bg and others.
		SharedPreferences sp = context.getSharedPreferences("theme_config", Context.MODE_WORLD_READABLE);
		return sp.getString("ic", null);
	}

	private void setThemePkg(Context context, String pkg, boolean fromLauncher) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"theme_config", Context.MODE_WORLD_READABLE).edit();
		editor.putString("ic", pkg);
		editor.putString("bg", pkg);
		editor.putString("others", pkg);
		// commit writes synchronously, so these values are stored before the theme is applied
		// below.
		editor.putString("themechanged", "1");
		editor.putBoolean("wallpaper_set", false);
		editor.commit();
		if(Launcher.getInstance() != null) {
			Launcher.getInstance().applyTheme();
		} else {
			// the next Launcher builds its icons under the new theme
			LauncherApplication.getIconCache().updateTheme();
			Launcher.getModel().setReload();
			context.sendBroadcast(new Intent("com.jalvaza.launcher.action.THEME_APPLIED"));
			// The launcher is brought up only when the request came from it; NEW_TASK is needed to
			// start an activity from a receiver's context.
			if(fromLauncher) {
				Intent i = new Intent();
				i.setClassName("com.jalvaza.launcher", "com.jalvaza.launcher.Launcher");
				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}

}
