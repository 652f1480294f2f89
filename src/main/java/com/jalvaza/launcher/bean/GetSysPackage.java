/*
 * Collects installed system apps that look like a clock, calendar, calculator or radio, in two
 * ways. One method walks every installed package and matches substrings in the package name. The
 * other asks the package manager for launcher activities and matches their visible labels against
 * localized menu strings. Both reach the package manager through the application singleton rather
 * than the constructor's context, so the object keeps no state and its methods can be called in
 * any order.
 */
package com.jalvaza.launcher.bean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class GetSysPackage {

	public GetSysPackage(Context context) {

	}

	public List<PackageInfo> getSysInstalledApps1() {

		PackageManager mPackageManager = LauncherApplication.getInstance()
				.getPackageManager();
		List<PackageInfo> appList = new ArrayList<PackageInfo>();
		List<PackageInfo> packs = mPackageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		// Keeps a package only when it has a version name, carries the system or updated-system
		// flag, and has a package name containing one of the listed substrings. Matching is
		// case-sensitive, so "FMRadio" catches names that "fm" misses, and "com.android.deskclock"
		// passes through "clock".
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = (PackageInfo) packs.get(i);
			// 如果获取不到则會是空
			if (p.versionName != null) {
				if (isSystemApp(p) || isSystemUpdateApp(p)) {
					if (p.packageName.indexOf("clock") != -1
							|| p.packageName.indexOf("calendar") != -1
							|| p.packageName.indexOf("calculator") != -1
							|| p.packageName.indexOf("radio") != -1
							|| p.packageName.indexOf("FMRadio") != -1
							|| p.packageName.indexOf("fm") != -1) {
						appList.add(p);
					}
				}

			}
		}
		return appList;
	}

	/**
	 * 获取系统自带的应用
	 * 
	 * @return List<ResolveInfo>
	 */
	public List<ResolveInfo> getSysInstalledApps() {
		Context context = LauncherApplication.getInstance();

		// 1、获取PackageManager
		final PackageManager packageManager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Only activities declaring MAIN with the LAUNCHER category come back, so each result is
		// an entry a user could open from a home screen.
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0 /* no flags */);

		final int appcount = apps.size();
		List<ResolveInfo> systemapps = new ArrayList<ResolveInfo>();

		for (int i = 0; i < appcount; i++) {
			ResolveInfo resolve = apps.get(i);
			resolve.activityInfo.loadLabel(packageManager);
			if ((resolve.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// Labels are matched as substrings of localized resource strings, so the same app
				// can pass or fail depending on the device language: a label containing the
				// current menu_clock text passes.
				if (resolve.activityInfo.loadLabel(packageManager).toString()
						.indexOf(context.getString(R.string.menu_clock)) != -1
						|| resolve.activityInfo.loadLabel(packageManager)
								.toString()
								.indexOf(
										context.getString(R.string.menu_calendar)) != -1
						|| resolve.activityInfo.loadLabel(packageManager)
								.toString()
								.indexOf(
										context.getString(R.string.menu_counter)) != -1
						|| resolve.activityInfo.loadLabel(packageManager)
                                .toString()
                                .indexOf(
                                        context.getString(R.string.menu_radio)) != -1
                        ) {
					systemapps.add(resolve);
				}
			}
		}
		return systemapps;
	}

	/**
	 * 判断是否为系统应用
	 * 
	 * @param pInfo
	 * @return boolean
	 */
	public boolean isSystemApp(PackageInfo pInfo) {
		return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * 判断是否为系统更新的程序
	 * 
	 * @param pInfo
	 * @return boolean
	 */
	public boolean isSystemUpdateApp(PackageInfo pInfo) {
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}
}
