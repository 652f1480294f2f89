/*
 * On each broadcast it receives, it refreshes the stored network state, broadcasts an update-check
 * action and wakes any download threads waiting on the shared lock.
 */
package com.jalvaza.launcher.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.launcher.common.GlobalConfig;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.download.DownloadWorker;

public class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent updateIntent = new Intent();
		updateIntent.setAction("com.jalvaza.launcher.action.UpdateVesion");
		// 发现升级版本广播
		GlobalConfig.CURRENT_NETWORK_STATE_TYPE = LauncherHttpService
				.checkNetworkStatus(context);

		context.sendBroadcast(updateIntent);

		// notifyAll needs the object's monitor, so without this block it would throw
		// IllegalMonitorStateException.
		synchronized (DownloadWorker.sLockObject) {
			DownloadWorker.sLockObject.notifyAll();
			System.out.println("notify all DownloadWorker lockobject");
		}

	}

}
