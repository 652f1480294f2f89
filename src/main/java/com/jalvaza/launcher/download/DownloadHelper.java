/*
 * Builds a DownloadWorker that reports its progress through a status-bar notification.
 */
package com.jalvaza.launcher.download;

import android.content.Context;

public class DownloadHelper {

	public static DownloadWorker getDownloadWorker(Context context,
			String title, String url, String installChannelName,
			URLRequester urlRequester) {
		DownloadNotificationListener downloadListener = new DownloadNotificationListener(
				context, title);
		// The first argument is API_URL with url appended, while the raw url is passed separately.
		DownloadWorker downloadWorker = new DownloadWorker(
				ApiRequest.API_URL + url, url, installChannelName,
				urlRequester, downloadListener);
		return downloadWorker;
	}
}
