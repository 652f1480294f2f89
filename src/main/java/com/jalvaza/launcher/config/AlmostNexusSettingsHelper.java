/*
 * Reads and writes the launcher's settings, mostly in the SharedPreferences file named by
 * ALMOSTNEXUS_PREFERENCES, plus a few keys in "theme_config" and "LauncherPREFERENCES". Each
 * accessor opens the file again on every call with the multi-process mode, reads one key, and
 * falls back to a resource value or a literal when the key is absent. Several settings are stored
 * as strings and parsed to int when read, so a non-numeric stored string throws
 * NumberFormatException in the getter. Icon size, drawer item height and dock item size are
 * computed once and kept in static fields, where 0 means "not yet computed". The file also tracks
 * first run, the changelog version already seen and a crash counter, and builds the changelog
 * dialog.
 */
package com.jalvaza.launcher.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.utils.Logger;

/**
 * Holds only static members and keeps no SharedPreferences handle, so every caller passes a
 * Context and each call looks the file up again by name.
 */
public final class AlmostNexusSettingsHelper {
	/**
	 * Name of the preferences file that almost every accessor here uses; any other code opening a
	 * file with this name sees and changes the same values.
	 */
	public static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";
	/**
	 * Android's multi-process flag, which makes getSharedPreferences re-read the file when another
	 * process has changed it since it was loaded.
	 */
	private static final int MODE = Context.MODE_MULTI_PROCESS;
	/**
	 * Keys whose change needsRestart reports; matching is exact and case-sensitive, so each entry
	 * must spell the preference key exactly as the getters below do.
	 */
	private static final String[] restart_keys = { "drawerNew",
			"uiHideLabels", "highlights_color", "highlights_color_focus",
			"uiNewSelectors", "desktopRows", "desktopColumns",
			"autosizeIcons",
			"uiDesktopIndicatorType", "screenCache", "uiDesktopIndicator",
			"drawer_style","appIconSizeMode","appIconSize" ,"icon_bottom_isShow","icon_top_isShow"};

	public static final int CACHE_LOW = 1;
	public static final int CACHE_AUTO = 2;
	public static final int CACHE_DISABLED = 3;

	public static final int ORIENTATION_SENSOR = 1;
	public static final int ORIENTATION_PORTRAIT = 2;
	public static final int ORIENTATION_LANDSCAPE = 3;

	/** 判断修改该设置项后是否需要重启 */
	public static boolean needsRestart(String key) {
		// Linear scan over restart_keys: "desktopRows" returns true, "desktopSpeed" returns false,
		// and a null key returns false because equals(null) is false for every entry.
		for (int i = 0; i < restart_keys.length; i++)
			if (restart_keys[i].equals(key))
				return true;

		return false;
	}

	/** 是否首次运行 */
	public static boolean getFirstRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// A missing key counts as first run, so a fresh install reports true until setFirstRun
		// stores false.
		boolean value = prefs.getBoolean("firstRun", true);
		return value;
	}

	/** 设置是否首次运行 */
	public static void setFirstRun(Context context, boolean firstrun) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putBoolean("firstRun", firstrun);
		// commit writes to disk synchronously and blocks the calling thread until it finishes;
		// every setter in this class uses commit rather than apply.
		editor.commit();
	}

	/** 设置生效的下拉手势的应用 */
	public static String getSwipeDownAppToLaunchPackageName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Returns the empty string when no app has been bound to the gesture; this package name is
		// paired with the class name from getSwipeDownAppToLaunchName.
		String value = prefs.getString("swipeDownAppToLaunchPackageName", "");
		return value;
	}

	/** 设置生效的上拉手势的应用 */
	public static String getSwipeUpAppToLaunchPackageName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Empty string when unset; paired with getSwipeUpAppToLaunchName, which holds the class
		// half of the same component.
		String value = prefs.getString("swipeUpAppToLaunchPackageName", "");
		return value;
	}

	/** 设置生效的home键应用 */
	public static String getHomeBindingAppToLaunchPackageName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Empty string when unset; the home binding's class name lives under a separate key read
		// by getHomeBindingAppToLaunchName.
		String value = prefs.getString("homeBindingAppToLaunchPackageName", "");
		return value;
	}

	/** 设置生效的下拉手势的应用的全路径 */
	public static String getSwipeDownAppToLaunchName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Holds the class name of the component; together with the package name above it
		// identifies one activity to launch.
		String value = prefs.getString("swipeDownAppToLaunchName", "");
		return value;
	}

	/** 设置生效的上拉手势的应用的全路径 */
	public static String getSwipeUpAppToLaunchName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		String value = prefs.getString("swipeUpAppToLaunchName", "");
		return value;
	}

	/** 设置生效的home键应用的全路径 */
	public static String getHomeBindingAppToLaunchName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		String value = prefs.getString("homeBindingAppToLaunchName", "");
		return value;
	}

	/**
	 * Stores the package and class of value.intent's component under two keys in a single commit,
	 * so readers see both halves from the same app; value.intent and its component must be
	 * non-null or the call throws NullPointerException.
	 */
	public static void setSwipeDownAppToLaunch(Context context,
			ApplicationInfo value) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putString("swipeDownAppToLaunchPackageName", value.intent
				.getComponent().getPackageName());
		editor.putString("swipeDownAppToLaunchName", value.intent
				.getComponent().getClassName());
		editor.commit();
	}

	/**
	 * Same two-key write as the swipe-down setter, under the swipeUp keys read by the two swipe-up
	 * getters above.
	 */
	public static void setSwipeUpAppToLaunch(Context context,
			ApplicationInfo value) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putString("swipeUpAppToLaunchPackageName", value.intent
				.getComponent().getPackageName());
		editor.putString("swipeUpAppToLaunchName", value.intent.getComponent()
				.getClassName());
		editor.commit();
	}

	/**
	 * Same two-key write under the homeBinding keys read by the two home-binding getters above.
	 */
	public static void setHomeBindingAppToLaunch(Context context,
			ApplicationInfo value) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putString("homeBindingAppToLaunchPackageName", value.intent
				.getComponent().getPackageName());
		editor.putString("homeBindingAppToLaunchName", value.intent
				.getComponent().getClassName());
		editor.commit();
	}

	/** 桌面屏数量 */
	public static int getDesktopScreens(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// When the key is absent the default comes from an integer resource, so the fallback can
		// vary by resource qualifier; the same pattern repeats in most int and boolean getters
		// below.
		int value = prefs.getInt("desktopScreens", context.getResources()
				.getInteger(R.integer.config_desktopScreens));
		return value;
	}

	/** 桌面默认屏 */
	public static int getDefaultScreen(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Default screen falls back to R.integer.config_defaultScreen; setDefaultScreen writes the
		// same int key.
		int value = prefs.getInt("defaultScreen", context.getResources()
				.getInteger(R.integer.config_defaultScreen));
		return value;
	}

	/** 屏距 */
	public static int getPageHorizontalMargin(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Margin is read as a plain int with no unit conversion here.
		int value = prefs.getInt("pageHorizontalMargin", context.getResources()
				.getInteger(R.integer.config_pageHorizontalMargin));
		return value;
	}

	/** 抽屉屏幕竖屏列 */
	public static int getColumnsPortrait(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Portrait and landscape drawer grids use four separate keys, each with its own resource
		// default.
		int value = prefs.getInt("drawerColumnsPortrait", context
				.getResources().getInteger(R.integer.config_drawerColumnsPortrait));
		return value;
	}

	/** 抽屉屏幕竖屏行 */
	public static int getRowsPortrait(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("drawerRowsPortrait", context
				.getResources().getInteger(R.integer.config_drawerRowsPortrait));
		return value;
	}

	/** 抽屉屏幕横屏列 */
	public static int getColumnsLandscape(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("drawerColumnsLandscape", context
				.getResources().getInteger(R.integer.config_drawerColumnsLandscape));
		return value;
	}

	/** 抽屉屏幕横屏行 */
	public static int getRowsLandscape(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("drawerRowsLandscape", context
				.getResources().getInteger(R.integer.config_drawerRowsLandscape));
		return value;
	}

	/** 是否支持动画 */
	public static boolean getDrawerAnimated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Boolean getters use a bool resource as the fallback in the same way int getters use
		// integer resources.
		boolean value = prefs.getBoolean("drawerAnimated",
				context.getResources().getBoolean(R.bool.config_drawerAnimated));
		return value;
	}

	/** 是否支持隐藏状态栏 */
	public static boolean getHideStatusbar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("hideStatusbar", context
				.getResources().getBoolean(R.bool.config_hideStatusbar));
		return value;
	}

	/** 是否支持新的预览模式 */
	public static boolean getNewPreviews(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("previewsNew", context.getResources()
				.getBoolean(R.bool.config_previewsNew));
		return value;
	}

	/** 桌面home键绑定应用 */
	public static int getHomeBinding(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// The setting is kept as a string and parsed, so a value such as "2" yields 2 while a
		// non-numeric string throws NumberFormatException; the resource default must also be
		// numeric.
		int value = Integer.valueOf(prefs.getString("homeBinding", context
				.getResources().getString(R.string.config_homeBinding)));
		return value;
	}

	/** 下滑手势 */
	public static int getSwipeDownActions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Stored as a string like the home binding; parsed to int with the same
		// NumberFormatException on non-numeric text.
		int value = Integer.valueOf(prefs.getString("swipedownActions",
				context.getResources().getString(R.string.config_swipedown_actions)));
		return value;
	}

	/** 上滑手势 */
	public static int getSwipeUpActions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Same string-to-int parse as the swipe-down setting, with its own resource default.
		int value = Integer.valueOf(prefs.getString("swipeupActions", context
				.getResources().getString(R.string.config_swipeup_actions)));
		return value;
	}

	/** 是否显示点状指示器，小圆点 */
	public static boolean getUIDots(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiDots", context.getResources()
				.getBoolean(R.bool.config_uiDots));
		return value;
	}

	public static boolean getUIDockbar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiDockbar", context.getResources()
				.getBoolean(R.bool.config_uiDockbar));
		return value;
	}

	/** 是否在文件抽屉里面打开以后就关闭文件抽屉 */
	public static boolean getUICloseDockbar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiCloseDockbar", context
				.getResources().getBoolean(R.bool.config_uiCloseDockbar));
		return value;
	}

	/** 是否在应用抽屉里面打开以分组抽屉打开以后就关闭应用抽屉 */
	public static boolean getUICloseFolder(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiCloseFolder", context
				.getResources().getBoolean(R.bool.config_uiCloseFolder));
		return value;
	}

	/** 桌面滚动速度 */
	public static int getDesktopSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Speed is returned exactly as stored; unlike getZoomSpeed no offset is added.
		int value = prefs.getInt("desktopSpeed", context.getResources()
				.getInteger(R.integer.config_desktopSpeed));
		return value;
	}

	/** 桌面边缘回弹力度 */
	public static int getDesktopBounce(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("desktopBounce", context.getResources()
				.getInteger(R.integer.config_desktopBounce));
		return value;
	}

	/** 是否允许装饰背景 */
	public static boolean getUIABBg(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiABBg", context.getResources()
				.getBoolean(R.bool.config_uiABBg));
		return value;
	}

	public static int getZoomSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Adds a fixed 300 to the stored or default value: a stored 200 returns 500 and a stored 0
		// returns 300, so the result is never below 300 for non-negative input.
		int value = prefs.getInt("zoomSpeed", context.getResources()
				.getInteger(R.integer.config_zoomSpeed)) + 300;
		
		return value;
	}

	public static float getuiScaleAB(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Adds 1 before scaling, so a stored 0 still produces a non-zero scale.
		int value = prefs.getInt("uiScaleAB", context.getResources()
				.getInteger(R.integer.config_uiScaleAB)) + 1;
		// Divides by ten in float: a stored 9 becomes (9+1)/10 = 1.0f and a stored 4 becomes 0.5f.
		float suiScaleAB = (float) value / 10;
		return suiScaleAB;
	}

	/** 是否隐藏图标上的文字标签 */
	public static boolean getUIHideLabels(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiHideLabels", context
				.getResources().getBoolean(R.bool.config_uiHideLabels));
		return value;
	}

	/** 是否启用壁纸hack */
	public static boolean getWallpaperHack(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("wallpaperHack", context.getResources()
				.getBoolean(R.bool.config_wallpaperHack));
		return value;
	}

	public static int getHighlightsColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Colour read as an int from an integer resource rather than a colour resource;
		// highlights_color is one of the restart keys.
		int value = prefs.getInt("highlights_color", context.getResources()
				.getInteger(R.integer.config_highlights_color));
		return value;
	}

	public static int getHighlightsColorFocus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Focused highlight colour; also listed in restart_keys, so changing it reports a needed
		// restart.
		int value = prefs.getInt("highlights_color_focus", context
				.getResources().getInteger(R.integer.config_highlights_color_focus));
		return value;
	}

	/** 是否使用新的选择器样式 */
	public static boolean getUINewSelectors(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiNewSelectors", context
				.getResources().getBoolean(R.bool.config_new_selectors));
		return value;
	}

	/** 工作区文本color保存 */
	public static int getDesktopTextColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Default comes from a colour resource, returned as the packed ARGB int that getColor
		// produces.
		int value = prefs.getInt("desktop_text_color", context
				.getResources().getColor(R.color.desktop_text_color));
		return value;
	}

	/** 工作区文本color保存 */
	public static void setDesktopTextColor(Context context, int color) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Chained edit and commit in one expression; the colour is stored as the raw int passed
		// in.
		prefs.edit().putInt("desktop_text_color", color).commit();
	}

	/** 抽屉文本color保存 */
	public static int getDrawerTextColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("drawer_text_color", context.getResources()
				.getColor(R.color.drawer_text_color));
		return value;
	}

	/** 抽屉文本color保存 */
	public static void setDrawerTextColor(Context context, int color) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putInt("drawer_text_color", color).commit();
	}

	/** 工作区文本背景color保存 */
	public static int getDesktopTextBgColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("desktop_text_bg_color", context
				.getResources().getColor(R.color.desktop_text_bg_color));
		return value;
	}

	/** 工作区文本背景color保存 */
	public static void setDesktopTextBgColor(Context context, int color) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putInt("desktop_text_bg_color", color).commit();
	}

	/**
	 * tab文本color保存
	 */
	public static int getTabTextColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("tab_text_color", context.getResources()
				.getColor(R.color.tab_text_color));
		return value;
	}

	/** tab文本color保存 */
	public static void setTabTextColor(Context context, int color) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putInt("tab_text_color", color).commit();
	}

	/** tab文本show save */
	public static void setTabTextShow(Context context, boolean isShow) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putBoolean("tab_text_show", isShow).commit();
	}

	/**
	 * gettab文本show保存
	 */
	public static boolean getTabTextShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Defaults to true with no resource lookup, so tab labels show until setTabTextShow stores
		// false.
		boolean value = prefs.getBoolean("tab_text_show", true);
		return value;
	}

	/**
	 * 工作区文本文本color保存
	 */
	public static int getTaskTextColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Falls back to the tab text colour resource, so task text and tab text share a default
		// until one is set.
		int value = prefs.getInt("task_text_color", context.getResources()
				.getColor(R.color.tab_text_color));
		return value;
	}

	/** 工作区文本文本color保存 */
	public static void setTaskTextColor(Context context, int color) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putInt("task_text_color", color).commit();
	}

	/** 桌面应用列 */
	public static int getDesktopColumns(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("desktopColumns", context.getResources()
				.getInteger(R.integer.config_desktopColumns));
		return value;
	}

	/** 获取主工作区展示方式 */
	public static String getShowDesktopAppName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Returned as the stored string, default "1", without parsing; callers must interpret it.
		String value = prefs.getString("mainScreen_set", "1");
		return value;
	}

	/** 返回工作区显示行列数 */
	public static String getDeskRankSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Default comes from the string resource desk_ranks rather than a literal.
		String value = prefs.getString("desk_ranks_num",
				context.getString(R.string.desk_ranks));
		return value;
	}

	/** 获取应用抽屉界面上图标行列数设置 */
	public static int getAllAppsRowsAndColumns(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Parsed with parseInt from a string defaulting to "1"; non-numeric text throws
		// NumberFormatException.
		int value = Integer.parseInt(prefs.getString("fuc_ranks_num", "1"));
		return value;
	}

	/**
	 * 返回应用抽屉背景类型
	 * 
	 * */
	public static int getDrawerBgType(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Reads the same key as getApplactionSet with the same "0" default, so both always return
		// the same value.
		int value = Integer.parseInt(prefs.getString("fuc_bg_set", "0"));
		return value;
	}

	/**
	 * 设置抽屉背景类型 
	 * */
	public static void setDrawerBgType(Context context, int type) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Writes the int as a decimal string, for example 2 becomes "2", which the parseInt
		// readers of fuc_bg_set expect.
		prefs.edit().putString("fuc_bg_set", type + "").commit();
	}

	/**
	 * 返回应用抽屉翻页方式
	 * 
	 * */
	public static String getFucPageTurn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		String value = prefs.getString("fuc_page_setting", "1");
		return value;
	}

	/**
	 * 返回应用抽屉图片尺寸
	 * 
	 * */
	public static String getIconSizeSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// String default "1" is returned unparsed.
		String value = prefs.getString("icon_size_setting", "1");
		return value;
	}

	public static boolean getFunctionTabSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("function_tab", context
				.getResources().getBoolean(R.bool.config_function_tab));
		return value;
	}
	
	public static boolean isUseIconBackground(Context context) {
		boolean value = context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES,
				MODE).getBoolean("icon_bottom_isShow", true);
		return value;
	}
	
	public static boolean isUseIconForeground(Context context) {
		boolean value = context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES,
				MODE).getBoolean("icon_top_isShow", true);
		return value;
	}

	/** 功能名称是否显示 */
	public static boolean getFunctionNameIsShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("function_name_isshow", context
				.getResources().getBoolean(R.bool.config_function_name));
		return value;
	}

	public static String getDockBarSetting(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Reads the same key as getDockbarScreens but returns the raw string with a literal
		// default of "3" instead of the resource default.
		String value = prefs.getString("dockbar_num", "3");
		return value;
	}

	/** 桌面应用行 */
	public static int getDesktopRows(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Rows fall back to R.integer.config_desktopRows; desktopRows and desktopColumns are both
		// restart keys.
		int value = prefs.getInt("desktopRows", context.getResources()
				.getInteger(R.integer.config_desktopRows));
		return value;
	}

	/** 是否自动适应大小 */
	public static boolean getAutosizeIcons(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean autoSize = prefs.getBoolean("autosizeIcons", context
				.getResources().getBoolean(R.bool.config_autosizeIcons));
		return autoSize;
	}

	/**
	 * Cached icon size in pixels for this process; 0 means it has not been computed yet.
	 */
	private static int sAppSize = 0;
	/**
	 * Fixed ratio returned by getAppPaddingRate; nothing in this class changes it.
	 */
	private static float sAppPaddingRate = 0.09f;

	/**
	 * 图标尺寸
	 */
	public final static int getAppSize(Context context) {

		// Only the first call with a cached 0 reads preferences; later calls return the cached
		// value even if the stored mode or size has changed.
		if (sAppSize == 0) {
			SharedPreferences prefs = context.getSharedPreferences(
					ALMOSTNEXUS_PREFERENCES, MODE);
			// Mode comes from getAppSizeMode, so a non-numeric stored mode throws
			// NumberFormatException here.
			int mode = getAppSizeMode(context);
			switch (mode) {
			// 系统尺寸
			case 0: {
				sAppSize = context.getResources().getDimensionPixelSize(
						android.R.dimen.app_icon_size);

				break;
			}
			// 大图标
			case 1: {
				// Scales the system icon size by 1.14 and truncates: a 48 px system size gives
				// 54.72, cached as 54.
				sAppSize = (int) (context.getResources()
						.getDimensionPixelSize(android.R.dimen.app_icon_size) * 1.14);
				break;
			}
			// 自定义尺寸
			case 2: {

				// Custom mode reads appIconSize and falls back to the system icon size when the
				// key is missing.
				sAppSize = prefs
						.getInt(
								"appIconSize",
								context.getResources()
										.getDimensionPixelSize(
												android.R.dimen.app_icon_size));
				break;
			}
			// For any other mode sAppSize stays 0, so 0 is returned and the next call tries again.
			default:
				break;
			}
		}

		return sAppSize;
	}

	/**
	 * 获取图标尺寸模式
	 */
	public static int getAppSizeMode(Context context) {
		// Parses the stored mode string, defaulting to R.string.config_iconSizeMode; 0, 1 and 2
		// are the modes getAppSize handles.
		return Integer.parseInt(context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getString("appIconSizeMode",
				context.getString(R.string.config_iconSizeMode)));
	}

	/**
	 * 保存图标的尺寸模式
	 */
	public final static void setAppSizeMode(Context context, int mode) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		// Stored as a decimal string so getAppSizeMode can parse it.
		editor.putString("appIconSizeMode", mode + "");
		editor.commit();
	}
	
	/**
	 * 返回自定义图标尺寸
	 * 
	 * */
	public static int getCustomAppSize(Context context) {
		// Unlike the custom branch of getAppSize, this returns 0 rather than the system size when
		// no custom size was saved.
		return context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getInt("appIconSize", 0);
	}

	/**
	 * 保存自定义图标尺寸
	 */
	public final static void setAppSize(Context context, int textSize) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		// Forces custom mode "2" and stores the textSize argument as appIconSize in one commit;
		// the static sAppSize cache is not cleared, so getAppSize in this process keeps its
		// earlier value.
		editor.putString("appIconSizeMode", "2");
		editor.putInt("appIconSize", textSize);
		editor.commit();
	}

	/**
	 * 图标占用尺寸的比例
	 * 
	 * @return 返回图标与纹理的比例
	 */

	public final static float getAppPaddingRate(Context context) {

		// Ignores the context and returns the constant 0.09 ratio.
		return sAppPaddingRate;
	}

	public static boolean getUIScrollableWidgets(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiScrollableWidgets", context
				.getResources().getBoolean(R.bool.config_uiScrollableWidgets));
		return value;
	}

	public static void setUIScrollableWidgets(Context context, boolean mode) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		// Writes the same key getUIScrollableWidgets reads, replacing its resource default.
		editor.putBoolean("uiScrollableWidgets", mode);
		editor.commit();
	}

	public static boolean getDrawerLabels(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("drawerLabels", context
				.getResources().getBoolean(R.bool.config_drawerLabels));
		return value;
	}

	public static boolean getFadeDrawerLabels(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("fadeDrawerLabels", context
				.getResources().getBoolean(R.bool.config_fadeDrawerLabels));
		return value;
	}

	public static int getScreenCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Screen cache setting stored as a string and parsed to int; screenCache is also a restart
		// key.
		int value = Integer.valueOf(prefs.getString("screenCache", context
				.getResources().getString(R.string.config_screenCache)));
		return value;
	}
	
	public static boolean getDesktopIndicator(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiDesktopIndicator", context
				.getResources().getBoolean(R.bool.config_desktop_indicator));
		return value;
	}
	
	public static boolean getDesktopIndicatorAutohide(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("uiDesktopIndicatorAutohide", context
				.getResources().getBoolean(R.bool.config_desktop_indicator_autohide));
		return value;
	}
	
	/**  桌面指示器的样式 */
	public static int getDesktopIndicatorType(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Indicator type parsed from a string whose default is a string resource;
		// uiDesktopIndicatorType is a restart key.
		int value = Integer.valueOf(prefs.getString("uiDesktopIndicatorType",
				context.getResources().getString(R.string.config_desktop_indicator_type)));
		return value;
	}

	public static boolean getSystemPersistent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("systemPersistent",
				context.getResources().getBoolean(R.bool.config_system_persistent));
		return value;
	}

	/** 当前使用的皮肤包名,注释以ic命名 */
	public static String getUsingThemePkg(Context context) {
		// Reads key "ic" from the separate "theme_config" file, defaulting to this launcher's own
		// package name; getCurrentThemePkg reads the same key and default.
		String value = context.getSharedPreferences("theme_config", MODE)
				.getString("ic", "com.jalvaza.launcher");
		return value;
	}

	/** 桌面显示模式「横屏， 竖屏， 根据设备调整」 */
	public static int getDesktopOrientation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Orientation stored as a string and parsed, defaulting to
		// R.string.config_orientation_default.
		int value = Integer.valueOf(prefs.getString("homeOrientation", context
				.getResources().getString(R.string.config_orientation_default)));
		return value;
	}

	/** 带有图片的壁纸是否可以滑动 */
	public static boolean getWallpaperScrolling(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("wallpaper_scrolling", true);
		return value;
	}

	/**
	 * 设置桌面屏数量
	 * 
	 * @param context
	 */
	public static void setDesktopScreens(Context context, int screens) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		// Overwrites the resource-based default that getDesktopScreens otherwise returns.
		editor.putInt("desktopScreens", screens);
		editor.commit();
	}

	/**
	 * 设置桌面默认屏
	 * 
	 * @param context
	 */
	public static void setDefaultScreen(Context context, int screens) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putInt("defaultScreen", screens);
		editor.commit();
	}

	/** 当前应用分组 */
	public static int getCurrentAppCatalog(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Returns -1 when no catalog has been saved.
		int value = prefs.getInt("currentAppCatalog", -1);
		return value;
	}

	public static void setCurrentAppCatalog(Context context, int group) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putInt("currentAppCatalog", group);
		editor.commit();
	}

	public static void setChangelogVersion(Context context, String version) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		Editor editor = prefs.edit();
		editor.putString("changelogReadVersion", version);
		editor.commit();
	}

	public static boolean shouldShowChangelog(Context context) {
		// When the resource flag is false the method returns false without touching preferences.
		Boolean config = context.getResources().getBoolean(R.bool.config_nagScreen);
		if (config) {
			SharedPreferences prefs = context.getSharedPreferences(
					ALMOSTNEXUS_PREFERENCES, MODE);
			// "0" stands for "never read", so it differs from any real version name and the first
			// check shows the changelog.
			String readV = prefs.getString("changelogReadVersion", "0");
			String actualV = context.getString(R.string.versionName);
			boolean show = !readV.equals(actualV);

			// Marks the current version as read before returning true, so a second call returns
			// false; a caller that receives true must show the changelog then.
			if (show) {
				setChangelogVersion(context, actualV);
			}

			return show;
		} else {
			return false;
		}
	}

	public static class ChangelogDialogBuilder {

		public static AlertDialog create(Context context)
				throws PackageManager.NameNotFoundException {
			// Title is the version name followed by " Changelog".
			String aboutTitle = String.format("%s Changelog",
					context.getString(R.string.versionName));
			// Html.fromHtml turns the changelog string resource's markup into styled text.
			Spanned aboutText = Html.fromHtml(context.getString(
					R.string.changelog, TextView.BufferType.SPANNABLE));

			ScrollView mainView = new ScrollView(context);
			TextView message = new TextView(context);
			// The TextView is the ScrollView's only child, so long changelogs scroll inside the
			// dialog.
			mainView.addView(message);
			// setPadding takes pixels, so this is 5 px on each side regardless of density.
			message.setPadding(5, 5, 5, 5);
			message.setText(aboutText);

			// The positive button has a null listener, so pressing it just dismisses the dialog;
			// setCancelable(true) also allows back to close it.
			return new AlertDialog.Builder(context).setTitle(aboutTitle)
					.setCancelable(true).setIcon(R.drawable.ic_launcher_home)
					.setPositiveButton(context.getString(android.R.string.ok), null)
					.setView(mainView).create();
		}
	}

	public static boolean getDebugShowMemUsage(Context context) {
		// Ignores the context and returns the literal false.
		return false;
	}

	public static boolean getDrawerCatalogsNavigation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		boolean value = prefs.getBoolean("drawer_navigate_catalogs", context
				.getResources().getBoolean(R.bool.config_drawer_navigate_catalogs));
		return value;
	}

	public static int getmainDockStyle(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Dock style string parsed to int with a string resource default.
		int value = Integer.valueOf(prefs.getString("main_dock_style", context
				.getResources().getString(R.string.config_main_dock_style)));
		return value;
	}

	/** 获取分组抽屉样式 */
	public static int getDrawerStyle(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// drawer_style is parsed the same way and is one of the restart keys.
		int value = Integer.valueOf(prefs.getString("drawer_style", context
				.getResources().getString(R.string.config_drawer_style)));
		return value;
	}

	public final static int getDockbarScreens(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Parses dockbar_num, the key getDockBarSetting returns as a raw string; here the fallback
		// is R.string.dockbar_screens.
		int value = Integer.valueOf(prefs.getString("dockbar_num",
				context.getResources().getString(R.string.dockbar_screens)));
		return value;
	}

	/**
	 * 保存dockbar是哪一页
	 */
	public final static void setDockbarPage(Context context, int page) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Page index stored as a decimal string.
		prefs.edit().putString("dockbar_page", page + "").commit();
	}

	/**
	 * 文件夹图标padding
	 * 
	 * @param context
	 * @return
	 */
	public final static int getFolderPadding(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int value = prefs.getInt("folder_padding", context.getResources()
				.getInteger(R.integer.config_folderPadding));
		return value;
	}

	public static int getDeskTextSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Text size read as a plain int from the resource default.
		int size = prefs.getInt("desk_text_size", context.getResources()
				.getInteger(R.integer.config_desk_text_size));

		// Logs the value on every call.
		Logger.d("fff", "size=" + size);
		return size;
	}

	public static int getFucTextSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Falls back to the desktop text size resource, so both text sizes match until one is
		// stored.
		int size = prefs.getInt("fuc_text_size", context.getResources()
				.getInteger(R.integer.config_desk_text_size));

		Logger.d("fff", "size=" + size);
		return size;
	}

 
	public static boolean getDeskCycleTurn(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("desk_cycle_turn", true);
		return value;
	}

	public static boolean getDockbarLoop(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("dockbar_loop", true);
		return value;
	}

	public static boolean getDesktopLoop(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("desktop_loop", true);
		return value;
	}

	public static boolean getEditLock(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("edit_lock", false);
		return value;
	}

	public static void setEditLock(Context context, boolean lock) {
		context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE).edit()
				.putBoolean("edit_lock", lock).commit();
	}

	public static boolean getNotificationStats(Context context) {
		boolean value = context
				.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getBoolean("notification_stats", true);
		return value;
	}

	/** 角标文字颜色 */
	public static int getNotificationTextColor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int color = prefs.getInt("notification_text_color", context
				.getResources().getColor(R.color.app_counter_text_color));
		return color;
	}

	/** 抽屉背景名称 */
	public static String getDrawerBg(Context context) {
		return context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE)
				.getString("drawer_bg", "bg_drawer");
	}

	public static void setDrawerBg(Context context, String name) {
		context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES, MODE).edit()
				.putString("drawer_bg", name).commit();
	}

	private static int sDrawerItemHeight = 0;

	public static int getDrawerItemHeight(Context context) {
		// Computed once per process; resetDrawerItemHeight sets it back to 0 to force a new
		// calculation.
		if (sDrawerItemHeight == 0) {
			TextPaint labelPaint = new TextPaint();
			labelPaint.setAntiAlias(true);
			// TextPaint.setTextSize takes pixels, so the stored text size is used as a pixel
			// value.
			labelPaint.setTextSize(getFucTextSize(context));

			Paint.FontMetrics fm = labelPaint.getFontMetrics();
			// Height is the cached icon size plus (label line height + 4 + 8) times density; only
			// the label part is scaled: icon 72, fm.bottom - fm.top of 20 and density 2 give 72 +
			// 32*2 = 136.
			int iconSize = getAppSize(context);

			// 图标高度加上文字行高及间距
			sDrawerItemHeight = (int) (iconSize + (fm.bottom - fm.top
					+ 4 + 8)
					* Utilities.getDensity(context));
		}

		return sDrawerItemHeight;
	}

	/**
	 * Clears only this cache; the icon size it reads through getAppSize stays cached.
	 */
	public static void resetDrawerItemHeight() {
		sDrawerItemHeight = 0;
	}

	private static int sDockItemSize = 0;

	/** 获取dockitem图标尺寸 */
	public static int getDockItemSize(Context context) {
		if (sDockItemSize == 0) {
			// getDimension returns a float already converted to pixels; the cast truncates any
			// fraction.
			int iconSize = (int) context.getResources().getDimension(
					R.dimen.dockbar_cell_height);

			sDockItemSize = iconSize;
		}

		return sDockItemSize;
	}

	/**
	 * Sets sDockItemSize back to 0 so the next getDockItemSize call reads the dimension again.
	 */
	public static void resetDockItemHeight() {
		sDockItemSize = 0;
	}

	/** 添加闪退数量  */
	public static void addCrashCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		// Read then write of the counter, so each call raises it by one from whatever value is
		// stored.
		int crashCount = prefs.getInt("crash_count", 0);
		prefs.edit().putInt("crash_count", crashCount+1).commit();
	}
	/** 重设闪退数量 */
	public static void resetCrashCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		prefs.edit().putInt("crash_count", 0).commit();
	}
	/**  当闪退达到一定数量时，需要清空  ,重置 */
	public static boolean needResetLauncher(Context context) {
		boolean reset = false;
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);
		int crashCount = prefs.getInt("crash_count", 0);
		// Three or more recorded crashes return true and reset the counter to 0 in the same call:
		// after three addCrashCount calls the first check returns true and the next returns false.
		if(crashCount >= 3){
			prefs.edit().putInt("crash_count", 0).commit();
			reset = true;
		}
		
		return reset;
	}
	
	
	public static int getMainScreenEffects(Context context) {
		// Effect id stored as a string, default "11", parsed to int.
		int effects = Integer.parseInt(context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getString(
				"mainScreen_effects", "11"));
		return effects;
	}
	
	public static int getAppScreenEffects(Context context) {
		// Default effect "7" for the app screen, parsed with parseInt.
		int effects = Integer.parseInt(context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getString(
				"app_effects", "7"));
		return effects;
	}

	public static int getHomeScreenEffects(Context context) {
		// Default effect "4" for the home screen, parsed with parseInt.
		int effects = Integer.parseInt(context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getString(
				"home_effects",  "4"));
		return effects;
	}
	
	public static int getApplactionSet(Context context) {
		// Reads fuc_bg_set, the same key as getDrawerBgType, with the same "0" default.
		int effects = Integer.parseInt(context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE).getString(
				"fuc_bg_set", "0"));
		return effects;
	}
	

	/**
	 * 获取当前主题包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentThemePkg(Context context) {

		// Same "theme_config" file, key and default as getUsingThemePkg, so the two methods return
		// the same value.
		String value = context.getSharedPreferences("theme_config",
				MODE).getString("ic",
				"com.jalvaza.launcher");
		return value;
	}

	public static void setGuidePageIndex(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"LauncherPREFERENCES", MODE);
		Editor settingEditor = mySharedPreferences.edit();
		// clear() removes every key in "LauncherPREFERENCES" before GuidePageIndex is written, so
		// after commit that file holds only this one entry.
		settingEditor.clear();
		int dfaultViewIndex = 1;
		settingEditor.putInt("GuidePageIndex", dfaultViewIndex);
		settingEditor.commit();
	}

	public static int getGuidePageIndex(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"LauncherPREFERENCES", MODE);
		int oldGuideViewIndex = 0;
		// Returns 0 until setGuidePageIndex has stored 1.
		int mIndex = mySharedPreferences.getInt("GuidePageIndex",
				oldGuideViewIndex);
		return mIndex;
	}

	/**
	 * DB_CREATED_BUT_DEFAULT_WORKSPACE_NOT_LOADED
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getDefaultWorkspaceNotLoaded(Context context) {
		// Defaults to false when the flag has never been written.
		boolean value = context.getSharedPreferences(ALMOSTNEXUS_PREFERENCES,
				MODE).getBoolean(
				"DB_CREATED_BUT_DEFAULT_WORKSPACE_NOT_LOADED", false);

		return value;
	}
	

	/**
	 * 设置DB_CREATED_BUT_DEFAULT_WORKSPACE_NOT_LOADED
	 */
	public static void setDefaultWorkspaceNotLoaded(Context context,
			boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(
				ALMOSTNEXUS_PREFERENCES, MODE);

		// Writes the flag in a single chained commit; getDefaultWorkspaceNotLoaded reads it back.
		prefs.edit()
				.putBoolean("DB_CREATED_BUT_DEFAULT_WORKSPACE_NOT_LOADED",
						value).commit();
	}
}
