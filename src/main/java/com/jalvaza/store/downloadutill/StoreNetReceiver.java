/*
 * Refreshes the shared network-state code on each connectivity broadcast. When a network is
 * active, it resubmits every download registered in CacheHoder.downloadId to the download pool.
 */
package com.jalvaza.store.downloadutill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.launcher.common.GlobalConfig;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.store.adapter.DownloadPool;

import java.util.Iterator;
import java.util.Map;

/**
 * 网络状态的广播接收器
 */
public class StoreNetReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// check network state
		LauncherHttpService service =new LauncherHttpService(); 
		GlobalConfig.CURRENT_NETWORK_STATE_TYPE=service.checkNetworkStatus(context);
		
		if(!CacheHoder.downloadId.isEmpty()&& Utils.getActiveNetwork(context)!=null){
			
			Iterator<Map.Entry<Integer, SoftDownload>> iter = CacheHoder.downloadId
					.entrySet().iterator();
			DownloadPool pool =DownloadPool.getInstance();
			while (iter.hasNext()) {
				Map.Entry<Integer, SoftDownload> entry = iter.next();
				// Clearing stop and isFirst makes run() resume from the partial file's length with
				// a Range request instead of deleting it and starting over.
				entry.getValue().setStop(false);
				entry.getValue().setFirst(false);
				pool.execute(entry.getValue());
			}
		}
	}
	
}
