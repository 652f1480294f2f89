/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler so each crash can be passed on to it. On a crash it bumps a stored crash count and, when
 * the settings helper says a reset is needed, shows a toast and deletes the launcher's preference,
 * theme and database files. It waits for that work before handing the crash on.
 * resetCrashCountAfter clears the count only if no crash was seen within its delay, so a launcher
 * that keeps crashing soon after start builds up a count.
 */
package com.jalvaza.launcher;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static final String NAMESPACE = "com.jalvaza.launcher";

	/**
	 * Set on any crash and read by the delayed reset thread, which then keeps the count.
	 */
	private boolean mHashCrashed;

	public static CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mHashCrashed = true;
		// Lets the crashing thread block until the reset thread has finished deleting files.
		final CountDownLatch resetDone = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it, so this thread prepares one
				// and then loops to keep it alive.
				Looper.prepare();
				try {
					resetLauncherIfNeed();
				} finally {
					resetDone.countDown();
				}
				Looper.loop();
			}
		}).start();

		ex.printStackTrace();
		try {
			resetDone.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Passes the crash on to the previous handler so the platform's usual crash handling still
		// runs, once the reset thread above has done its work.
		mDefaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * The file paths are built by hand under the data directory and the package name, not asked of
	 * the Context.
	 */
	private void resetLauncherIfNeed() {
		AlmostNexusSettingsHelper.addCrashCount(LauncherApplication.getInstance());
		if (AlmostNexusSettingsHelper.needResetLauncher(LauncherApplication.getInstance())) {
			Toast.makeText(LauncherApplication.getInstance(), R.string.sorry_to_default, Toast.LENGTH_SHORT).show();

			File prefFileXml = new File(Environment.getDataDirectory() + "/data/" + NAMESPACE
					+ "/shared_prefs/launcher.preferences.almostnexus.xml");
			File dbFile = new File(Environment.getDataDirectory() + "/data/" + NAMESPACE + "/databases/launcher.db");
			File themeFile = new File(Environment.getDataDirectory() + "/data/" + NAMESPACE
					+ "/shared_prefs/theme_config.xml");
			if (prefFileXml.exists()) {
				prefFileXml.delete();
			}
			if (themeFile.exists()) {
				themeFile.delete();
			}
			if (dbFile.exists()) {
				dbFile.delete();
			}

		}
	}

	public void resetCrashCountAfter(final long time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Skipped if a crash happened during the sleep, so that crash still counts toward
				// a reset.
				if (mHashCrashed == false) {
					AlmostNexusSettingsHelper.resetCrashCount(LauncherApplication.getInstance());
				}
			}
		}).start();
	}

}
