/*
 * Holds up to three loaded themes in a static map keyed 1, 2 and 3, and resolves drawables,
 * bitmaps, colors and booleans by name. Each lookup asks the theme first and then falls back to
 * the launcher's own resources of the same name. init must run before any getter, because the
 * getters read sResources and sThemeMap. A listener on the "theme_config" preferences reloads
 * every theme when "themechanged" becomes "1" and copies the theme's colors into launcher
 * settings. Folder icons are built by swapping the shared IconBuilder's layers while holding its
 * lock, then restoring them.
 */
package com.jalvaza.launcher.icon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.theme.Theme;
import com.jalvaza.launcher.common.theme.ThemeInsFactory;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.config.LauncherSettings;
import com.jalvaza.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LauncherDrawableHelper {

	/**
	 * Preference key written after a theme reload: it holds the "ic" package of a theme from
	 * another package, or null when that entry is absent or belongs to the launcher itself.
	 */
	private static final String TAG_OTHER_THEME = "jalvaza_other_theme";

	/**
	 * Filled in place by readSettings. Getters that call the looked-up Theme without a null check
	 * throw NullPointerException if they run before init.
	 */
	private static final HashMap<Integer, Theme> sThemeMap = new HashMap<Integer, Theme>(3);

	private static Resources sResources;

	private static PackageManager sPackageManager;

	/**
	 * This field and the two shade fields below are filled lazily by their getters and cleared by
	 * release, so a theme change loads them again.
	 */
	private static Drawable sFolderBase;

	private static Drawable sFolderShadeOpen;

	private static Drawable sFolderShadeClose;

	/**
	 * A weak reference does not keep the Launcher alive. updateValues uses it to detach and
	 * reattach the launcher's preference listener.
	 */
	private static WeakReference<Launcher> sLauncher;

	private static Drawable sDefaultIcon;
	/**
	 * Read once in init and not refreshed when the theme changes.
	 */
	private static int sAppSize;

	/**
	 * release empties the map before readSettings fills it again, so a second init replaces the
	 * themes instead of mixing old and new ones.
	 */
	public static void init(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("theme_config", Context.MODE_WORLD_READABLE);
		sp.registerOnSharedPreferenceChangeListener(sSpListener);
		sResources = context.getResources();
		sPackageManager = context.getPackageManager();
		release();
		readSettings(sp, context);
		sDefaultIcon = sPackageManager.getDefaultActivityIcon();
		sAppSize = AlmostNexusSettingsHelper.getAppSize(context);
	}

	public static void setLauncher(Launcher launcher) {
		sLauncher = new WeakReference<Launcher>(launcher);
	}

	/**
	 * Tries three sources in turn: the installed app's icon, then a type-1 theme drawable, then
	 * the default activity icon. For example, "Com.Foo.Bar" becomes "com_foo_bar".
	 */
	public static Drawable getPromotionApplicationIcon(String packageName) {
		Drawable ret = null;
		try {
			ret = sPackageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (ret == null) {
			// fall back to a theme drawable named after the package
			String filename = packageName.toLowerCase().replace(".", "_");
			ret = getIcDrawable(filename);
		}
		if (ret == null) {
			ret = sDefaultIcon;
		}
		return ret;
	}

	/**
	 * Pushes the current theme-1 colors and tab flag into launcher settings. The Launcher's
	 * listener on that preference file is detached while the values are written and reattached
	 * afterwards, so changes made there in between don't reach it.
	 */
	private static void updateValues() {
		final Context context = LauncherApplication.getInstance();
		final SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
		Launcher l = null;
		if (sLauncher != null) {
			l = sLauncher.get();
		}

		if (l != null) {
			sp.unregisterOnSharedPreferenceChangeListener(l);
		}

		AlmostNexusSettingsHelper.setDesktopTextColor(context, getColor("desktop_text_color"));
		AlmostNexusSettingsHelper.setDesktopTextBgColor(context, getColor("desktop_text_bg_color"));

		AlmostNexusSettingsHelper.setDrawerTextColor(context, getColor("drawer_text_color"));
		AlmostNexusSettingsHelper.setDrawerTextColor(context, getColor("drawer_text_color"));

		AlmostNexusSettingsHelper.setTabTextShow(context, getBoolean("tab_text_show"));
		AlmostNexusSettingsHelper.setTabTextColor(context, getColor("tab_text_color"));

		// The drawer background is reset to the fixed name "bg_drawer" with type 0, whatever the
		// theme holds.
		AlmostNexusSettingsHelper.setDrawerBg(context, "bg_drawer");
		AlmostNexusSettingsHelper.setDrawerBgType(context, 0);
		if (l != null) {
			sp.registerOnSharedPreferenceChangeListener(l);
		}
	}


	/**
	 * The theme reports -1 for "not defined" and 1 for true; any other value means false. Only on
	 * -1 is the launcher's bool resource looked up, and an unknown name (identifier 0) gives
	 * false.
	 */
	public static final boolean getBoolean(String resName) {
		boolean result = false;
		Theme theme = sThemeMap.get(1);
		int temp = theme.getBoolean(resName);
		if (temp == -1) {
			int viewId = sResources.getIdentifier(resName, "bool", "com.jalvaza.launcher");
			if (viewId != 0) {
				result = sResources.getBoolean(viewId);
			}
		} else if (temp == 1) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns null when no theme is loaded for themeId, even if a built-in drawable exists.
	 * Otherwise a drawable the theme lacks is taken from the launcher package, and an unknown name
	 * gives null.
	 */
	public static final Drawable getDrawable(final int themeId, final String resName) {
		Drawable result = null;
		final Theme theme = sThemeMap.get(themeId);
		if (theme != null) {
			result = theme.getDrawable(resName);
			if (result == null) {
				int viewId = sResources.getIdentifier(resName, "drawable", "com.jalvaza.launcher");
				if (viewId != 0) {
					result = sResources.getDrawable(viewId);
				}
			}
		}
		return result;
	}

	public static Drawable getIcDrawable(final String resName) {
		return getDrawable(1, resName);
	}

	/**
	 * Loads types 1 to 3 in that order into the shared map after clearing it.
	 */
	private static void readSettings(final SharedPreferences sp, final Context applicationContext) {
		final HashMap<Integer, Theme> themeMap = sThemeMap;
		themeMap.clear();
		readSetting(sp, applicationContext, themeMap, 1);
		readSetting(sp, applicationContext, themeMap, 2);
		readSetting(sp, applicationContext, themeMap, 3);
	}

	public static Drawable getBgDrawable(final String resName) {
		return getDrawable(2, resName);
	}

	private static final Drawable createDrawable(final Bitmap bitmap) {
		return bitmap != null ? new BitmapDrawable(sResources, bitmap) : null;
	}

	/**
	 * Any exception while asking the type-1 theme (including NullPointerException when none is
	 * loaded) falls back to the launcher's color resource. If that name is also unknown the result
	 * is 0.
	 */
	public static final int getColor(final String resName) {
		int result = 0;

		try {
			Theme theme = sThemeMap.get(1);
			int colorId = theme.getColor(resName);
			result = colorId;
		} catch (Exception e) {
			int viewId = sResources.getIdentifier(resName, "color", "com.jalvaza.launcher");
			if (viewId != 0) {
				result = sResources.getColor(viewId);
			}
		}
		return result;
	}

	/**
	 * Only a "themechanged" value of "1" triggers a reload. The final write of "0" to the same
	 * file fires this listener again, but that value is ignored, so there is no loop.
	 */
	private static final SharedPreferences.OnSharedPreferenceChangeListener sSpListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			if ("themechanged".equals(key)) {
				final String value = sp.getString(key, "0");
				if ("1".equals(value)) {
					release();
					readSettings(sp, LauncherApplication.getInstance());
					updateValues();
					Logger.d("cwy", "thttttttttttttt");
					SharedPreferences sharedPreferences = LauncherApplication.getInstance().getSharedPreferences("theme_config", Context.MODE_WORLD_READABLE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("themechanged", "0");
					String icString = sharedPreferences.getString("ic", null);
					// For example, an "ic" value of "com.jalvaza.launcher.x" clears the key, while
					// a package from elsewhere is stored as is.
					if (icString == null || icString.contains("com.jalvaza.launcher")) {
						editor.putString(TAG_OTHER_THEME, null);
					} else {
						editor.putString(TAG_OTHER_THEME, icString);
					}
					editor.commit();
				}
			}
		}
	};

	/**
	 * sDefaultIcon and sAppSize are left as they are; only the themes and the cached folder layers
	 * are dropped.
	 */
	private static void release() {
		sThemeMap.clear();
		sFolderBase = null;
		sFolderShadeClose = null;
		sFolderShadeOpen = null;
	}

	/**
	 * Reads the theme package stored under the type's key. When the entry is missing, or the theme
	 * fails to load, the built-in package is written back and loaded instead.
	 */
	private static void readSetting(final SharedPreferences sp, final Context applicationContext, HashMap<Integer, Theme> themeMap, final int type) {
		final String key = LauncherSettings.ThemeSettings.toStringType(type);
		final String packageName = sp.getString(key, null);
		String realValue = packageName;
		if (packageName == null) {
			realValue = "com.jalvaza.launcher";
			sp.edit().putString(key, realValue).commit();
		}
		Theme t = ThemeInsFactory.loadTheme(applicationContext, realValue);
		if (t == null) {
			// theme could not be loaded, fall back to the built-in one
			realValue = "com.jalvaza.launcher";
			sp.edit().putString(key, realValue).commit();
		}
		t = ThemeInsFactory.loadTheme(applicationContext, realValue);
		themeMap.put(type, t);
	}

	/**
	 * Saves the builder's background list, foreground and mask, then puts in the folder base, the
	 * open shade and, if the theme has one, "folder_mask". It builds the icon and restores all
	 * three. The lock on the shared builder keeps other code that synchronizes on it (such as
	 * ActionInfo.updateIcon) from seeing the folder layers.
	 */
	public final static Drawable createFolderOpenIcon(Drawable icon) {
		final IconBuilder iconBuilder = LauncherApplication.getIconCache().getIconBuilder();
		synchronized (iconBuilder) {
			ArrayList<Drawable> backgroundDrawable = iconBuilder.getBackgroundDrawableList();
			Drawable foreBoundDrawable = iconBuilder.getForegroundDrawable();
			Drawable maskDrawable = iconBuilder.getMaskDrawable();

			Drawable folderMaskDrawable = getBgDrawable("folder_mask");

			ArrayList<Drawable> backgroundDrawableList = new ArrayList<Drawable>();
			backgroundDrawableList.add(getFolderBase());
			iconBuilder.setBackgroundDrawableList(backgroundDrawableList);
			iconBuilder.setForegroundDrawable(getFolderShadeOpen());

			if (folderMaskDrawable != null) {
				iconBuilder.setMaskDrawable(folderMaskDrawable);
			}

			Drawable result = iconBuilder.buildIcon(icon);
			iconBuilder.setBackgroundDrawableList(backgroundDrawable);
			iconBuilder.setForegroundDrawable(foreBoundDrawable);
			iconBuilder.setMaskDrawable(maskDrawable);

			return result;
		}
	}

	/**
	 * Same swap-build-restore sequence as createFolderOpenIcon, but with the closed shade as
	 * foreground.
	 */
	public final static Drawable createFolderCloseIcon(Drawable icon) {

		final IconBuilder iconBuilder = LauncherApplication.getIconCache().getIconBuilder();
		synchronized (iconBuilder) {
			ArrayList<Drawable> backgroundDrawable = iconBuilder.getBackgroundDrawableList();
			Drawable foreBoundDrawable = iconBuilder.getForegroundDrawable();
			Drawable maskDrawable = iconBuilder.getMaskDrawable();

			Drawable folderMaskDrawable = getBgDrawable("folder_mask");

			ArrayList<Drawable> backgroundDrawableList = new ArrayList<Drawable>();
			backgroundDrawableList.add(getFolderBase());
			iconBuilder.setBackgroundDrawableList(backgroundDrawableList);
			iconBuilder.setForegroundDrawable(getFolderShadeClose());

			iconBuilder.setMaskDrawable(folderMaskDrawable);

			if (folderMaskDrawable != null) {
				iconBuilder.setMaskDrawable(folderMaskDrawable);
			}

			Drawable result = iconBuilder.buildIcon(icon);
			iconBuilder.setBackgroundDrawableList(backgroundDrawable);
			iconBuilder.setForegroundDrawable(foreBoundDrawable);
			iconBuilder.setMaskDrawable(maskDrawable);

			return result;
		}
	}

	/**
	 * A null lookup is not cached, so the lookup is tried again on the next call.
	 */
	public final static Drawable getFolderBase() {
		if (sFolderBase == null) {
			sFolderBase = getBgDrawable("folder_base");
		}
		return sFolderBase;
	}

	public static Drawable getDefaultIcon() {
		return sDefaultIcon;
	}

	public final static Drawable getFolderShadeOpen() {
		if (sFolderShadeOpen == null) {
			sFolderShadeOpen = getBgDrawable("folder_shade_open");
		}
		return sFolderShadeOpen;
	}

	public final static Drawable getFolderShadeClose() {
		if (sFolderShadeClose == null) {
			sFolderShadeClose = getBgDrawable("folder_shade_close");
		}
		return sFolderShadeClose;
	}

	/**
	 * Checks only the type-1 theme, not the launcher's built-in resources. ActionInfo uses the
	 * answer to choose between a raw and a framed icon build.
	 */
	public static boolean hasDrawable(final String resName) {
		return sThemeMap.get(1).existRes("drawable", resName);
	}

	public static final Drawable getDesktopSelectorDrawable() {
		return getBgDrawable("shortcut_selector");
	}

	/**
	 * Returns the same "shortcut_selector" lookup as getDesktopSelectorDrawable, done anew on each
	 * call.
	 */
	public static final Drawable getDockbarSelector() {
		return getBgDrawable("shortcut_selector");
	}

	/**
	 * Bitmap counterpart of getDrawable for type 2. When the theme lacks the image, the launcher's
	 * drawable resource is decoded; with no theme loaded the result is null.
	 */
	public static final Bitmap getWallpaper(final String resName) {
		Bitmap result = null;
		final Theme theme = sThemeMap.get(2);
		if (theme != null) {
			result = theme.getBitmap(resName);
			if (result == null) {
				int viewId = sResources.getIdentifier(resName, "drawable", "com.jalvaza.launcher");
				if (viewId != 0) {
					result = BitmapFactory.decodeResource(sResources, viewId);
				}
			}
		}
		return result;
	}

	/**
	 * Has no fallback to built-in resources: the result is null when the theme lacks resName.
	 */
	public static final Drawable getDrawableOnlyInTheme(int type, String resName) {
		Drawable result = null;
		Theme theme = sThemeMap.get(type);
		result = theme.getDrawable(resName);
		return result;
	}

	/**
	 * Uses the launcher's color resource of the same name when the type-1 theme has no state list.
	 */
	public static ColorStateList getColorStateList(final String resName) {
		final Theme theme = sThemeMap.get(1);
		ColorStateList c = theme.getColorStateList(resName);
		if (c == null) {
			int colorId = sResources.getIdentifier(resName, "color", "com.jalvaza.launcher");
			c = sResources.getColorStateList(colorId);
		}
		return c;
	}

	/**
	 * Reads "wallpaper" from the type-3 theme only, with no built-in fallback.
	 */
	public static Drawable getWallpaperInTheme() {
		Theme theme = sThemeMap.get(3);
		return theme.getDrawablePreventOverflow("wallpaper");
	}

	public static int getAppSize() {
		return sAppSize;
	}
}
