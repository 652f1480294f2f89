/*
 * Builds the launcher's process-wide objects when the app starts and offers them through static
 * and instance getters. onCreate stores the instance first, because the crash handler reaches the
 * app through getInstance. It then sets up the crash handler and screen values, and starts
 * messaging, notification and app-map singletons, a worker pool and the model. The model is
 * registered as a receiver for package, external-app, locale, configuration and search broadcasts.
 * Last come the icon cache and theme. Every static getter returns null or zero until onCreate has
 * run. The provider stays null until setLauncherProvider is called.
 */
package com.jalvaza.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalvaza.launcher.bean.AppsMap;
import com.jalvaza.launcher.bean.NotificationBean;
import com.jalvaza.launcher.common.AutoThreadPool;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.context.LauncherProvider;
import com.jalvaza.launcher.icon.IconCache;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;

public class LauncherApplication extends Application {

	private static LauncherApplication sInstance;

	private static boolean sIsScreenLarge;
	private static float sScreenDensity;

	private SharedPreferences mPreferences;
	private LauncherProvider mProvider;
	private LauncherModel mModel;

	private static AutoThreadPool sThreadPool;

	private static IconCache sIconCache;

	public static LauncherApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Paired with endTimeStamp at the end of onCreate to time startup.
		Utilities.startTimeStamp();
		long t = System.currentTimeMillis();
		// Must be set before setupCrashHandler, whose handler calls getInstance.
		sInstance = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setupCrashHandler();
		setupValues();

		Messager.init(false);

		NotificationBean.getInstance().init(this);
		AppsMap.getInstance().init(this);

		sThreadPool = new AutoThreadPool(2, 4, 60000L);

		mModel = new LauncherModel(this);

		// Package broadcasts carry a package: URI, so this filter needs the "package" data scheme
		// to match them.
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		registerReceiver(mModel, packageFilter);

		// These actions carry no such data, so they go in a filter with no data scheme.
		IntentFilter sdFilter = new IntentFilter();
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		sdFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		sdFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		registerReceiver(mModel, sdFilter);

		IntentFilter searchFilter = new IntentFilter();
		searchFilter.addAction("android.search.action.GLOBAL_SEARCH_ACTIVITY_CHANGED");
		registerReceiver(mModel, searchFilter);

		IntentFilter searchablesFilter = new IntentFilter();
		searchablesFilter.addAction("android.search.action.SEARCHABLES_CHANGED");
		registerReceiver(mModel, searchablesFilter);

		 // The icon cache is created before the drawable helper is initialized, and the theme is
		 // loaded last.
		 sIconCache = new IconCache(this);
		 
		 LauncherDrawableHelper.init(this);
		 
		 sIconCache.initTheme();
		
		Utilities.endTimeStamp("laucher");
		System.out.println("LauncherApplication onCreate elapsedTime:"+(System.currentTimeMillis()-t));
	}

	/**
	 * Releases the NotificationBean set up in onCreate.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		NotificationBean.getInstance().destroy();
	}

	private void setupCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// Starts the 20-second window; if no crash happens in it, the stored crash count is
		// cleared.
		crashHandler.resetCrashCountAfter(20000L);
	}

	private void setupValues() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Large means a height of at least 800 pixels, so 480x800 counts and 320x480 does not.
		sIsScreenLarge = dm.heightPixels >= 800;
		sScreenDensity = getResources().getDisplayMetrics().density;

		// Fills static fields in the store's download classes with the cache path, screen size and
		// device info.
		CacheHoder.appCache = getCacheDir() + "/";
		Constant.screen_width = dm.widthPixels;
		Constant.screen_height = dm.heightPixels;
		Constant.mType = Build.MODEL;
		Constant.mSDk = Build.VERSION.RELEASE;
		Constant.mPhoneType = Build.BRAND;

		// Set at startup so the property is in place before later sorts in the process read it.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

	}

	public static boolean isScreenLarge() {
		return sIsScreenLarge;
	}

	public static boolean isScreenLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static float getScreenDensity() {
		return sScreenDensity;
	}

	public LauncherModel getModel() {
		return mModel;
	}

	/**
	 * Null until some other code calls setLauncherProvider.
	 */
	public LauncherProvider getLauncherProvider() {
		return mProvider;
	}

	public void setLauncherProvider(LauncherProvider provider) {
		mProvider = provider;
	}

	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	public static AutoThreadPool getThreadPool() {
		return sThreadPool;
	}

	public static IconCache getIconCache() {
		return sIconCache;
	}
}
