/*
 * Static helpers that collapse the status bar and query the current network.
 */
package com.jalvaza.store.downloadutill;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvaza.launcher.common.Utilities;

import java.lang.reflect.Method;

public class Utils {

	/**
	 * Looks up the statusbar system service and calls its collapse method by reflection; any
	 * failure is only printed.
	 */
	public static void closeStatusbar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			if (statusBarService != null) {
				Method collapse = statusBarService.getClass().getMethod(
						"collapse");
				collapse.invoke(statusBarService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到当前可用的网络
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		// Stays null when the context or connectivity manager is null, or when no network is
		// active; callers treat null as offline.
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				info = mConnMgr.getActiveNetworkInfo();
			}
		}
		return info;
	}

	/**
	 * Delegates to Utilities.isNetworkAvailable.
	 */
	public static boolean haveInternet(Activity ac) {
		return Utilities.isNetworkAvailable(ac);
	}
}
