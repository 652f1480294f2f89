package com.jalvaza.store.downloadutill;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.launcher.R;
import com.jalvaza.store.context.InstallActivity;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.model.Resource;

import java.io.File;

/**
 * Shows a store download in the notification bar (notification id = resourceId, the id the
 * screens cancel) and tells the open store screens about it by broadcast:
 * "com.jalvaza.download.progress" (resourceId, progress) while it runs,
 * "com.jalvaza.download" (resourceId, resourceName) and "com.jalvaza.download.broadcast"
 * (complete true, dwnId) when the file is complete, "com.jalvaza.download.cancel"
 * (resourceId) when it failed for good or was cancelled.
 * A complete download is recorded in StoreDB and the installer is opened.
 */
public class NotifyDownloadListener implements SoftDownloadListener {
	private Context mContext;
	private String mName;
	private int mId;
	private Resource mResource;
	private NotificationManager mNotificationManager;

	public NotifyDownloadListener(Context context, String name, int id, Resource resource) {
		mContext = context.getApplicationContext();
		mName = name;
		mId = id;
		mResource = resource;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification.Builder newBuilder() {
		return new Notification.Builder(mContext).setSmallIcon(R.drawable.icon).setContentTitle(mName)
				.setWhen(System.currentTimeMillis());
	}

	private void showProgress(int progress) {
		Notification notification = newBuilder()
				.setContentText(mContext.getString(R.string.download_now) + " " + progress + "%")
				.setProgress(100, progress, false).setOngoing(true).build();
		mNotificationManager.notify(mId, notification);
	}

	@Override
	public void onDownStart(int progress) {
		showProgress(progress);
	}

	@Override
	public void onProgress(int progress, File file, int step) {
		// A cancelled download is gone from downloadId; its last chunk must not bring the
		// notification back.
		if (!CacheHoder.downloadId.containsKey(mId)) {
			return;
		}
		if (progress < 100) {
			showProgress(progress);
		}
		Intent intent = new Intent("com.jalvaza.download.progress");
		intent.putExtra("resourceId", mId);
		intent.putExtra("progress", progress);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onComplete(Intent intent) {
		CacheHoder.downloadId.remove(mId);
		CacheHoder.downloadingResource.remove(mId);
		CacheHoder.Alldownloaded.add(mName);
		new StoreDB().insertResource(mContext, mResource);

		// The installer opens through InstallActivity, so no file: Uri leaves the process in a
		// PendingIntent.
		Intent install = new Intent(mContext, InstallActivity.class);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.putExtra("path", intent.getData().getPath());
		install.putExtra("type", intent.getType());
		PendingIntent pi = PendingIntent.getActivity(mContext, mId, install,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = newBuilder()
				.setContentText(mContext.getString(R.string.click_to_install))
				.setContentIntent(pi).setAutoCancel(true).build();
		mNotificationManager.notify(mId, notification);

		Intent done = new Intent("com.jalvaza.download");
		done.putExtra("resourceId", mId);
		done.putExtra("resourceName", mName);
		mContext.sendBroadcast(done);
		Intent complete = new Intent("com.jalvaza.download.broadcast");
		complete.putExtra("complete", true);
		complete.putExtra("dwnId", mId);
		mContext.sendBroadcast(complete);

		mContext.startActivity(install);
	}

	/**
	 * which 2: the file could not be written, the download is dropped. Otherwise (3) the
	 * connection failed; the download stays in CacheHoder.downloadId so that StoreNetReceiver
	 * resumes it when the network is back.
	 */
	@Override
	public void onError(int which, int progress) {
		Notification notification = newBuilder()
				.setContentText(mContext.getString(which == 2 ? R.string.fail_sdcard
						: R.string.download_fail_net)).setAutoCancel(true).build();
		mNotificationManager.notify(mId, notification);
		if (which == 2) {
			sendCancel();
		}
	}

	@Override
	public void onCancel() {
		mNotificationManager.cancel(mId);
		sendCancel();
	}

	private void sendCancel() {
		Intent intent = new Intent("com.jalvaza.download.cancel");
		intent.putExtra("resourceId", mId);
		mContext.sendBroadcast(intent);
	}
}
