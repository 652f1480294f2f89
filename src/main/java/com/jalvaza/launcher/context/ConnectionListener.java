package com.jalvaza.launcher.context;

import android.content.Context;
import android.net.NetworkInfo;

import com.jalvaza.store.downloadutill.Utils;

/**
 * Tells whether the device is online.
 */
public class ConnectionListener {

	/**
	 * True when there is an active network and it is connected.
	 */
	public static Boolean detectConnection(Context context) {
		final NetworkInfo info = Utils.getActiveNetwork(context);
		return info != null && info.isConnected();
	}
}
