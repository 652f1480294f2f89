/*
 * Records which named wallpaper is in use. A SET_WALLPAPER broadcast arms a static flag and a
 * name, and the next system wallpaper-changed broadcast saves that name. A change with the flag
 * unarmed saves an empty name. The armed state lives only in static fields of this process.
 */
package com.jalvaza.launcher.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class CommonReceiver extends BroadcastReceiver {
	private static boolean mSetFromWallpaperChooser;
	private static String mWallpaperName;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_WALLPAPER_CHANGED)) {
			// 如果是自定义的壁纸，那么清空保存的壁纸名称
			SharedPreferences sp = context.getSharedPreferences("launcher_profile", Context.MODE_PRIVATE);
			if (!mSetFromWallpaperChooser) {
				sp.edit().putString("wallpaper_name", "").commit();
			} else {
				sp.edit().putString("wallpaper_name", mWallpaperName).commit();
				// The flag is cleared so that only the one change right after a SET_WALLPAPER
				// broadcast keeps the name.
				mSetFromWallpaperChooser = false;
			}
		} else if (action.equals("com.jalvaza.launcher.action.SET_WALLPAPER")) {
			mSetFromWallpaperChooser = true;
			mWallpaperName = intent.getStringExtra("wallpaper_name");
		}
	}
}
