/*
 * Mirrors a download in a status-bar notification. onStart must come first, since it creates
 * mNotification and chooses mNotifyId, which every later callback reuses. onProgressUpdate turns
 * byte counts into a percentage and posts mProgressUpdater only when the percentage changes; the
 * updater redraws the bar and text. onFinish turns the notification into an install prompt that
 * opens InstallActivity, and onException replaces the text with an error message.
 */
package com.jalvaza.launcher.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.store.context.InstallActivity;

public class DownloadNotificationListener implements DownloadListener {
	private final String mTitle;
	private Notification mNotification;
	private int mCurrentProgress = 0, mNotifyId, mLastProgress;

	/**
	 * Static, so all listeners share it; it is bound to the Looper of the thread that first loads
	 * this class, and the updates run there.
	 */
	private static final Handler sProgressUpdaterHandler = new Handler();
	private final NotificationManager mNotificationManager;

	private Runnable mProgressUpdater = new Runnable() {
		// Shortens long titles, for example a 12-letter title with end 10 becomes its first 10
		// letters plus "...".
		private String getShortName(String name, int end) {
			if (name != null && name.length() > end) {
				return name.substring(0, end) + "...";
			}
			return name;
		}

		public void run() {
			// At 100 the bar is left alone; the finished state is shown by onFinish.
			if (mCurrentProgress != 100) {
				mNotification.contentView.setProgressBar(
						R.id.notification_download_progressbar, 100,
						mCurrentProgress, false);
				mNotification.contentView.setTextViewText(
						R.id.notification_download_text,
						getShortName(mTitle, 10) + ":" + mCurrentProgress
								+ "%");
				mNotificationManager.notify(mNotifyId, mNotification);
			}
		}
	};

	public DownloadNotificationListener(Context context, String title) {
		super();
		mTitle = title;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mCurrentProgress = 0;
	}

	public void onStart(String fileName, String currentTask) {
		if (currentTask != null) {
			// The same task string always gives the same id, so restarting that task replaces its
			// notification.
			mNotifyId = currentTask.hashCode();
		} else {
			mNotifyId = (int) System.currentTimeMillis();
		}
		mNotification = new Notification(
				R.drawable.icon_24x24,
				LauncherApplication.getInstance().getString(
						R.string.download_now), System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(LauncherApplication
				.getInstance().getPackageName(),
				R.layout.notification_download_progress);
		mNotification.contentView.setProgressBar(
				R.id.notification_download_progressbar, 100,
				mCurrentProgress, false);
		Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.jalvaza.download.broadcast11");
		mNotification.contentIntent = PendingIntent.getBroadcast(
				LauncherApplication.getInstance(), 0, notificationIntent,
				0);
		mNotification.contentView.setTextViewText(
				R.id.notification_download_text, mTitle + ":" + mCurrentProgress
						+ "%");
		mNotificationManager.notify(mNotifyId, mNotification);
		mLastProgress = (int) 0;
	}

	public void onProgressUpdate(long totalSize, long downloadedSize) {
		if (downloadedSize != totalSize) {
			// For 512 of 2048 bytes this gives 0.25 * 100 = 25; when both sizes are equal the last
			// percentage is kept.
			mCurrentProgress = (int) ((float) downloadedSize / totalSize * 100);
		}

		// Posts only when the whole-number percentage changes, limiting notification updates to
		// about one per percent.
		if (mCurrentProgress != mLastProgress) {
			sProgressUpdaterHandler.post(mProgressUpdater);
		}
		mLastProgress = mCurrentProgress;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish(String fileName, String currentTask) {
		Intent intent = new Intent(LauncherApplication.getInstance(), InstallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("path", fileName);
		intent.putExtra("type", "application/vnd.android.package-archive");
		String name = "";
		try {
			// Takes the part after the last slash, e.g. "/sdcard/a.apk" gives "a.apk"; a null path
			// throws, is caught, and leaves the name empty.
			name = fileName.substring(fileName.lastIndexOf("/")+1);
		} catch (Exception e) {
		}
		// The notification id is the request code, so each finished download keeps its own
		// PendingIntent with its own file.
		mNotification.setLatestEventInfo(
				LauncherApplication.getInstance(),
				name + "(下载完成)", "点击安装",
				PendingIntent.getActivity(LauncherApplication.getInstance(),
						mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Tapping the finished notification removes it.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(mNotifyId, mNotification);
	}

	@Override
	public void onException(String msg) {
		// Keeps the broadcast intent from onStart as the tap action.
		mNotification.setLatestEventInfo(LauncherApplication.getInstance(),
				mTitle, "下载异常,请检查网络", mNotification.contentIntent);
		mNotificationManager.notify(mNotifyId, mNotification);

	}

}
