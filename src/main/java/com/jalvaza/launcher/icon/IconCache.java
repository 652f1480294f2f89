/*
 * Resolves launcher icons for intents and theme icon names, builds them through the shared
 * IconBuilder and keeps the results in a map keyed by intent URI or icon name. Lookups try a theme
 * drawable, then the package manager, then a lazily built default icon. initTheme must run first
 * to load the theme layers, size the builder and build the raw default icon; updateTheme swaps the
 * layers and empties the cache so icons are rebuilt. Lookup methods lock the cache and then the
 * builder, which all callers share.
 */
package com.jalvaza.launcher.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.AppsMap;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IconCache
{
	private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

	private HashMap<String, Drawable> mCache = new HashMap<String, Drawable>(INITIAL_ICON_CACHE_CAPACITY);

	private Context mContext;

	private PackageManager mPackageManager;

	public Drawable mDefaultIcon;

	public Drawable mRawDefaultIcon;

	private IconBuilder mIconBuilder;

	public IconCache(Context context)
	{
		mContext = context;

		mIconBuilder = DefaultIconBuilder.getInstance();

		mPackageManager = context.getPackageManager();
	}

	public Drawable getApplicationIcon(Intent intent, boolean isShortcut, String iconName)
	{
		Drawable d = null;
		if (isShortcut) {

			if (iconName != null) {
				// The extra is inverted into the flag: without useIconBase the named icon is drawn
				// raw with only the foreground, and with it the full background and mask are
				// applied.
				boolean b = intent.getBooleanExtra("useIconBase", false);

				d = getIconByIconName(iconName, !b);
			}
			if (d == null) {
				d = getIconByIntent(intent);
			}
		} else {
			d = getIconByIntent(intent);
		}
		if (d == null) {
			// Built on first need from the raw default icon that initTheme sets.
			if (mDefaultIcon == null) {
				mDefaultIcon = mIconBuilder.buildIcon(mRawDefaultIcon);
			}
			d = mDefaultIcon;
		}

		return d;

	}

	public final Drawable getIconByPackageName(String packageName)
	{

		Intent intent = new Intent("com.jalvaza.launcher.ACTION_SHORTCUT");
		intent.setPackage(packageName);
		return getIconByIntent(intent);
	}

	public final Drawable getIconByIconName(String iconName)
	{
		return getIconByIconName(iconName, true);
	}

	public final synchronized Drawable getIconByIconName(String iconName, boolean flag)
	{
		// The flag is part of the key, so the raw and based renderings of one name are cached
		// apart, e.g. "iconName:foo:true".
		String key = generateKeyByIconName(iconName) + ":" + flag;

		Drawable d = mCache.get(key);

		if (d == null) {
			d = LauncherDrawableHelper.getIcDrawable(iconName);

			if (d == null)
				return null;

			synchronized (mIconBuilder) {
				mIconBuilder.setIcon(d).processPrepare();
				if (flag)
					d = mIconBuilder.processRawIcon().processForeground().getResult();
				else
					d = mIconBuilder.processBackground().processIconAndMask().processForeground().getResult();
			}
			mCache.put(key, d);
		}
		return d;
	}

	public synchronized void removeCacheByIntent(Intent intent)
	{
		// The key comes from toUri(0), so the intent must yield the same URI as the one used when
		// the icon was cached.
		String key = generateKeyByIntent(intent);
		mCache.remove(key);
	}

	public final synchronized Drawable getIconByIntent(Intent intent)
	{
		String key = generateKeyByIntent(intent);

		Drawable d = mCache.get(key);
		if (d == null) {
			boolean addDownloadIndicate = false;
			{
				ComponentName cn;
				String className;
				String packageName;
				boolean buildIconBase = false;
				if (intent.getAction() != null && ("com.jalvaza.launcher.ACTION_SHORTCUT").equals(intent.getAction())) {
					packageName = intent.getPackage();
					d = LauncherDrawableHelper.getPromotionApplicationIcon(packageName);
					// Not installed yet: mark the icon with the download indicator
					try {
						// The result is discarded; the call only tests whether the package is
						// installed.
						mPackageManager.getApplicationIcon(packageName);
					} catch (NameNotFoundException e1) {
						addDownloadIndicate = true;
					}
					if (d == null)
						return null;
				} else {
					cn = intent.getComponent();
					if (cn == null) {
						packageName = intent.getPackage();
						className = null;
					} else {
						packageName = cn.getPackageName();
						className = cn.getClassName();
					}
					if (packageName != null && className != null && className.length() != 0) {

						String themeIconName = AppsMap.getInstance().getAppIcon(cn);

						if (themeIconName == null) {

							// Without a mapping the name is derived from the class, e.g.
							// com.example.MainActivity becomes com_example_mainactivity.
							themeIconName = className.replace(".", "_").toLowerCase();
						} else
							buildIconBase = true;

						d = LauncherDrawableHelper.getDrawable(1, themeIconName);

						// Fallback order is theme drawable, then the activity's icon, then the
						// application icon; when every lookup fails d stays null and the method
						// returns null.
						if (d == null) {
							try {
								d = mPackageManager.getActivityIcon(cn);
							} catch (NameNotFoundException e) {
								try {
									d = mPackageManager.getApplicationIcon(packageName);
								} catch (NameNotFoundException e1) {
									e1.printStackTrace();
								}
							}
						}

					} else if (packageName != null) {
						try {
							d = mPackageManager.getApplicationIcon(packageName);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					if (d == null) {
						return null;
					}

				}
				if (d != null) {
					// Uninstalled promotions get the raw icon plus the download badge, with no
					// background, mask or foreground.
					if (addDownloadIndicate) {
						synchronized (mIconBuilder) {
							d = mIconBuilder.setIcon(d).processPrepare().processRawIcon().processDownloadDrawable().getResult();
						}
						mCache.put(key, d);
						return d;
					} else if (!intent.getBooleanExtra("useIconBase", false) && buildIconBase) {
						synchronized (mIconBuilder) {
							d = mIconBuilder.setIcon(d).processPrepare().processRawIcon().processForeground().getResult();
						}
					} else {
						// buildIcon takes the builder lock itself.
						d = mIconBuilder.buildIcon(d);
					}

					mCache.put(key, d);
				}
			}
		}
		return d;
	}

	public final Drawable getActivityIconWithTheme(ComponentName cn)
	{
		Intent intent = new Intent();
		intent.setComponent(cn);
		Drawable d = getIconByIntent(intent);
		if (d == null) {

			if (mDefaultIcon == null) {
				mDefaultIcon = mIconBuilder.buildIcon(mRawDefaultIcon);
			}
			d = mDefaultIcon;

		}

		return d;

	}

	private String generateKeyByIconName(String iconName)
	{
		return "iconName:" + iconName;
	}

	private String generateKeyByIntent(Intent intent)
	{
		return "intent:" + intent.toUri(0);
	}

	public Drawable getRawDefaultIcon()
	{
		return mRawDefaultIcon;
	}

	public Drawable getDefaultIcon()
	{
		if (mDefaultIcon == null) {
			mDefaultIcon = mIconBuilder.buildIcon(mRawDefaultIcon);
		}
		return mDefaultIcon;
	}

	public IconBuilder getIconBuilder()
	{
		return mIconBuilder;
	}

	public void initTheme()
	{
		if (mIconBuilder == null) {
			mIconBuilder = DefaultIconBuilder.getInstance();
		}
		int size = AlmostNexusSettingsHelper.getAppSize(mContext);

		initThemeBackground();

		mIconBuilder.setForegroundDrawable(LauncherDrawableHelper.getBgDrawable("app_bg_shade"));

		mIconBuilder.setMaskDrawable(LauncherDrawableHelper.getBgDrawable("app_bg_mask"));

		mIconBuilder.setPromotionDownloadDrawable(mContext.getResources().getDrawable(R.drawable.promotion_download));

		mIconBuilder.setIconSize(size, size);
		// Padding is a fraction of the icon size, truncated: a rate of 0.1 with size 96 gives 9.
		mIconBuilder.setPadding((int) ((AlmostNexusSettingsHelper.getAppPaddingRate(mContext)) * size));
		// Build the raw default icon without the mask, then restore the mask
		synchronized (mIconBuilder) {
			Drawable maskDrawable = mIconBuilder.getMaskDrawable();
			mIconBuilder.setMaskDrawable(null);
			mIconBuilder.setIcon(mPackageManager.getDefaultActivityIcon());

			// No background or foreground step runs, so the raw default icon is just the padded
			// platform default; getDefaultIcon later layers the theme over it.
			mRawDefaultIcon = mIconBuilder.processPrepare().processIconAndMask().getResult();
			mIconBuilder.setMaskDrawable(maskDrawable);
		}
	}

	private void initThemeBackground()
	{
		// When the setting is off, the builder keeps whatever background list it already had.
		if (AlmostNexusSettingsHelper.isUseIconBackground(LauncherApplication.getInstance())) {
			String[] names = new String[] {"app_bg_base", "app_bg_base1", "app_bg_base2", "app_bg_base3"};

			ArrayList<Drawable> drawableList = new ArrayList<Drawable>();
			for (int i = 0; i < names.length; i++) {
				Drawable d = LauncherDrawableHelper.getBgDrawable(names[i]);
				// Missing theme entries are skipped, so the list may hold fewer than four
				// drawables or none.
				if (d != null) {
					drawableList.add(d);

				}
			}
			mIconBuilder.setBackgroundDrawableList(drawableList);

		}
	}

	public void updateTheme()
	{
		clear();

		initThemeBackground();

		// When the setting is off, the previous foreground stays set.
		if (AlmostNexusSettingsHelper.isUseIconForeground(mContext))
			mIconBuilder.setForegroundDrawable(LauncherDrawableHelper.getBgDrawable("app_bg_shade"));

		mIconBuilder.setMaskDrawable(LauncherDrawableHelper.getBgDrawable("app_bg_mask"));
		mIconBuilder.setPromotionDownloadDrawable(mContext.getResources().getDrawable(R.drawable.promotion_download));

		mIconBuilder.clear();

	}

	public synchronized void unbindCachedIconDrawables()
	{
		// Detaching callbacks lets cached drawables stop referring to views that displayed them.
		ArrayList<Drawable> drawables = new ArrayList<Drawable>(mCache.values());
		Iterator<Drawable> cachedIcon = drawables.iterator();
		while (cachedIcon.hasNext()) {
			Drawable cachedDrawable = cachedIcon.next();
			cachedDrawable.setCallback(null);
		}
	}

	public synchronized void clear()
	{
		unbindCachedIconDrawables();
		mCache.clear();
	}

}
