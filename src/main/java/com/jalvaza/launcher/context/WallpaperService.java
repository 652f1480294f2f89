/*
 * Applies a wallpaper when started, in one of two ways chosen by the TAG_FROM_CHOOSER extra. From
 * the chooser, it passes the drawable id in TAG_WALLPAPER_ID to WallpaperManager.setResource.
 * Otherwise it resolves the drawable named by TAG_WALLPAPER inside the package named by
 * TAG_PACKAGE and sets it as a bitmap through Utilities. Errors are only printed; the service
 * always stops afterwards.
 */
package com.jalvaza.launcher.context;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;

import java.io.IOException;

public class WallpaperService extends Service {
	public static final String TAG_PACKAGE = "pkg";
	public static final String TAG_WALLPAPER = "wallpaper";
	public static final String TAG_FROM_CHOOSER = "from_chooser";
	public static final String TAG_WALLPAPER_ID = "wallpaper_id";

	/**
	 * Start-only service; binding returns no interface.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		boolean fromChooser = intent.getBooleanExtra(TAG_FROM_CHOOSER, false);
		if (!fromChooser) {
			try {
				String pkg = intent.getStringExtra(TAG_PACKAGE);
				// CONTEXT_IGNORE_SECURITY lets this context load the other package's resources.
				Context ctx = createPackageContext(pkg,
						Context.CONTEXT_IGNORE_SECURITY);
				Resources resources = ctx.getResources();
				String wallpaper = intent.getStringExtra(TAG_WALLPAPER);
				// getIdentifier returns 0 for an unknown name; getDrawable(0) then throws
				// NotFoundException, which is caught below.
				int id = resources.getIdentifier(wallpaper, "drawable", pkg);
				Drawable drawable = ctx.getResources().getDrawable(id);

				Utilities.setWallpaper(this, Utilities.drawable2Bitmap(drawable));

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		} else {
			int id = intent
					.getIntExtra(TAG_WALLPAPER_ID, R.drawable.wallpaper);

			WallpaperManager wpm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
			try {
				wpm.setResource(id);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		stopSelf();
		// The service runs in its own process, which is ended once the wallpaper is set
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
