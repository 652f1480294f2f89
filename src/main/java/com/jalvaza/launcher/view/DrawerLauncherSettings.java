/*
 * Preference screen for the launcher and its app drawer, backed by the shared preferences file
 * named by ALMOSTNEXUS_PREFERENCES. Choices that need another activity (a drawer background image,
 * or an app bound to a swipe or the home key) start it with a request code. onActivityResult then
 * stores the result, or for the background rolls the type back to mLastDrawerBgType on cancel or
 * failure. Color preferences open a ColorPickerDialog whose listener writes the picked color
 * straight to the preferences. Background tasks copy the launcher database and preferences file to
 * and from external storage; a successful import sets shouldRestart, and onPause then ends the
 * process, scheduling a relaunch on API 7 and below.
 */
package com.jalvaza.launcher.view;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.ColorPickerDialog;
import com.jalvaza.launcher.common.widget.PreviewPreference;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.DrawerWallpaperChooser;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class DrawerLauncherSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Package name passed to restartPackage in onPause on API level 7 and below.
	 */
	private static final String NAMESPACE = "org.adw.launcher";
	public static final boolean IsDebugVersion = false;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the results apart by
	 * them, so each must stay distinct.
	 */
	private static final int REQUEST_SWIPE_DOWN_APP_CHOOSER = 0;
	private static final int REQUEST_HOME_BINDING_APP_CHOOSER = 1;
	private static final int REQUEST_SWIPE_UP_APP_CHOOSER = 2;
	private static final int REQUEST_DRAWER_WALLPAPER_CHOOSER = 3;
	private static final int REQUEST_DRAWER_WALLPAPER_CROP = 4;

	/**
	 * Name of the shared preferences file this screen reads and writes; the preferences import and
	 * export tasks copy the matching XML file under shared_prefs.
	 */
	private static final String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";
	/**
	 * File names on external storage, used as targets by the export tasks and as sources by the
	 * import tasks.
	 */
	private static final String PREF_BACKUP_FILENAME = "adw_settings.xml";
	private static final String CONFIG_BACKUP_FILENAME = "adw_launcher.db";
	/**
	 * Restart message chosen in onCreate by API level.
	 */
	private String mMsg;

	/**
	 * Set by the import tasks after a file has been replaced; checked in onPause.
	 */
	private boolean shouldRestart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The launcher's preference listeners are unregistered for the whole of onCreate and
		// registered again at its end; both calls are skipped when no Launcher instance exists.
		if (Launcher.getInstance() != null)
			Launcher.getInstance().unregisterPreferencesListeners(this);

		// API level 8 and above get one restart text, older levels the other.
		if (Build.VERSION.SDK_INT >= 8)
			mMsg = getString(R.string.pref_message_restart_froyo);
		else
			mMsg = getString(R.string.pref_message_restart_normal);

		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the inflated preferences load and store
		// their values in the named file instead of the default one.
		getPreferenceManager().setSharedPreferencesName(
				ALMOSTNEXUS_PREFERENCES);
		addPreferencesFromResource(R.xml.fuc_launcher_settings);
		mContext = this;

		Preference pre_fuc_bg_set = (Preference) this
				.findPreference("fuc_bg_set");

		// Returning true from this listener lets the new value be stored.
		pre_fuc_bg_set
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Captured before the new value is saved, so onActivityResult can put this
						// type back if the chooser or cropper is cancelled or the save fails.
						mLastDrawerBgType = AlmostNexusSettingsHelper
								.getDrawerBgType(DrawerLauncherSettings.this);
						// The value is a numeric string; non-numeric text throws
						// NumberFormatException. 0 applies the built-in background at once, 1 and
						// 2 complete later in onActivityResult, and any other number only stores
						// the value.
						switch (Integer.parseInt((String) newValue)) {
						case 0:
							AlmostNexusSettingsHelper.setDrawerBg(
									DrawerLauncherSettings.this,
									"bg_drawer");
							break;

						case 1:
							Intent wall = new Intent(DrawerLauncherSettings.this,
									DrawerWallpaperChooser.class);
							startActivityForResult(wall,
									REQUEST_DRAWER_WALLPAPER_CHOOSER);
							break;

						case 2:
							Utilities.startImagePicker(
									DrawerLauncherSettings.this,
									REQUEST_DRAWER_WALLPAPER_CROP);
							break;

						}
						return true;
					}

				});

		if (Launcher.getInstance() != null)
			Launcher.getInstance().registerPreferencesListeners();
	}

	/**
	 * Background type in force before the latest change of fuc_bg_set; it is also used as the list
	 * entry index when restoring, so type n must be entry n.
	 */
	private int mLastDrawerBgType;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// On API 7 and below an alarm relaunches Launcher about one second after the package
		// restart, e.g. set at 12:00:00.5 it fires at 12:00:01.5; newer levels just kill this
		// process.
		if (shouldRestart) {
			if (Build.VERSION.SDK_INT <= 7) {
				Intent mStartActivity = new Intent(getApplicationContext(),
						Launcher.class);
				PendingIntent mPendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, mStartActivity, 0);
				Calendar mCal = Calendar.getInstance();
				mCal.setTimeInMillis(System.currentTimeMillis());
				mCal.add(Calendar.SECOND, 1);
				AlarmManager mgr = (AlarmManager) (this
						.getSystemService(ALARM_SERVICE));
				mgr.set(AlarmManager.RTC_WAKEUP, mCal.getTimeInMillis(),
						mPendingIntent);
				((ActivityManager) getSystemService(ACTIVITY_SERVICE))
						.restartPackage(NAMESPACE);
			} else
				android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object o) {
		// Only themePackageName sets this to false, so the chosen theme is previewed but not
		// stored; every other key keeps its new value.
		boolean bReturn = true;

		if (pref.getKey().equals("themePackageName")) {
			PreviewPreference pvp = (PreviewPreference) findPreference("themePreview");
			pvp.setTheme(o.toString());
			bReturn = false;
		} else if (pref.getKey().equals("swipedownActions")) {
			// Value "9" opens the system activity picker over launcher activities; the picked app
			// comes back in onActivityResult under this key's request code.
			if (o.equals(String.valueOf(9))) {
				final Intent pickIntent = new Intent(
						Intent.ACTION_MAIN,
						null);
				pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final Intent shortcutsPick = new Intent(
						Intent.ACTION_PICK_ACTIVITY);
				shortcutsPick.putExtra(Intent.EXTRA_INTENT, pickIntent);
				startActivityForResult(shortcutsPick,
						REQUEST_SWIPE_DOWN_APP_CHOOSER);
			}
		} else if (pref.getKey().equals("homeBinding")) {
			// Same picker flow as swipedownActions, routed back with
			// REQUEST_HOME_BINDING_APP_CHOOSER.
			if (o.equals(String.valueOf(9))) {
				final Intent pickIntent = new Intent(
						Intent.ACTION_MAIN,
						null);
				pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final Intent shortcutsPick = new Intent(
						Intent.ACTION_PICK_ACTIVITY);
				shortcutsPick.putExtra(Intent.EXTRA_INTENT, pickIntent);
				startActivityForResult(shortcutsPick,
						REQUEST_HOME_BINDING_APP_CHOOSER);
			}

		} else if (pref.getKey().equals("swipeupActions")) {
			// Same picker flow again, routed back with REQUEST_SWIPE_UP_APP_CHOOSER.
			if (o.equals(String.valueOf(9))) {
				final Intent pickIntent = new Intent(
						Intent.ACTION_MAIN,
						null);
				pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final Intent shortcutsPick = new Intent(
						Intent.ACTION_PICK_ACTIVITY);
				shortcutsPick.putExtra(Intent.EXTRA_INTENT, pickIntent);
				startActivityForResult(shortcutsPick,
						REQUEST_SWIPE_UP_APP_CHOOSER);
			}
		} else if (pref.getKey().equals("systemPersistent")) {
			Preference appSource = findPreference("homeOrientation");
			// o is compared with Boolean true, so homeOrientation is disabled while
			// systemPersistent is on and enabled otherwise.
			if (o.equals(true))
				appSource.setEnabled(false);
			else
				appSource.setEnabled(true);
		} else if (pref.getKey().equals("main_dock_style")) {
			CheckBoxPreference appSource = (CheckBoxPreference) findPreference("uiDots");
			// Non-numeric text throws here. Styles 0 and 2 uncheck and disable uiDots; e.g. val 1
			// or 3 enables it and leaves its checked state as it was.
			int val = Integer.valueOf(o.toString());
			if (val != 2 && val != 0)
				appSource.setEnabled(true);
			else {
				appSource.setChecked(false);
				appSource.setEnabled(false);
			}
		} else if (pref.getKey().equals("drawer_style")) {
			Preference rowsPortrait = findPreference("drawerRowsPortrait");
			Preference rowslandscape = findPreference("drawerRowsLandscape");
			Preference margin = findPreference("pageHorizontalMargin");
			// Only drawer style 1 enables the row counts and page margin; every other style
			// disables all three.
			if (Integer.valueOf(o.toString()) == 1) {
				rowsPortrait.setEnabled(true);
				rowslandscape.setEnabled(true);
				margin.setEnabled(true);
			} else {
				rowsPortrait.setEnabled(false);
				rowslandscape.setEnabled(false);
				margin.setEnabled(false);
			}
		}
		return bReturn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, and REQUEST_DRAWER_WALLPAPER_CHOOSER with RESULT_OK, fall
		// through with nothing done here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SWIPE_DOWN_APP_CHOOSER:
				// infoFromApplicationIntent returns null when the picked activity cannot be
				// resolved, and that null is passed on as it is.
				AlmostNexusSettingsHelper.setSwipeDownAppToLaunch(this,
						infoFromApplicationIntent(this, data));
				break;
			case REQUEST_HOME_BINDING_APP_CHOOSER:
				AlmostNexusSettingsHelper.setHomeBindingAppToLaunch(this,
						infoFromApplicationIntent(this, data));
				break;
			case REQUEST_SWIPE_UP_APP_CHOOSER:
				AlmostNexusSettingsHelper.setSwipeUpAppToLaunch(this,
						infoFromApplicationIntent(this, data));
				break;
			case REQUEST_DRAWER_WALLPAPER_CROP:
				try {
					// Any failure in this block, including a missing "data" extra, is logged, the
					// earlier background type is put back and the user is told.
					Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
					// Every file already in files/drawer is deleted before the new one is written,
					// so only the latest background remains there.
					File mF = new File(getFilesDir().getPath() + "/drawer/");
					if (!mF.exists())
						mF.mkdirs();
					for (File mI : mF.listFiles())
						mI.delete();
					// The name embeds SystemClock.currentThreadTimeMillis(), the calling thread's
					// CPU time; e.g. 5321 gives files/drawer/bg_drawer_5321.jpg.
					String wallpath = getFilesDir().getPath()
							+ "/drawer/bg_drawer_"
							+ SystemClock.currentThreadTimeMillis() + ".jpg";
					Utilities.saveImageToStorage(mBitmap, wallpath);
					AlmostNexusSettingsHelper.setDrawerBg(
							getApplicationContext(),
							wallpath);
					// Recycled only after the image has been saved and its path stored; the bitmap
					// must not be used after this.
					mBitmap.recycle();
				} catch (Exception e) {
					Logger.e("ADW", "Could not save the drawer background", e);
					AlmostNexusSettingsHelper.setDrawerBgType(this, mLastDrawerBgType);
					ListPreference bgList = (ListPreference) this.findPreference("fuc_bg_set");
					bgList.setValueIndex(mLastDrawerBgType);
					Toast.makeText(this, "设置背景图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		else if (resultCode == RESULT_CANCELED){
			// Cancelling either the chooser or the cropper restores the earlier background type,
			// both in the settings and in the list.
			switch (requestCode){
			case REQUEST_DRAWER_WALLPAPER_CHOOSER:
			case REQUEST_DRAWER_WALLPAPER_CROP:
				AlmostNexusSettingsHelper.setDrawerBgType(this,mLastDrawerBgType);
				ListPreference list = (ListPreference)this.findPreference("fuc_bg_set");
				list.setValueIndex(mLastDrawerBgType);
				break;
			}
		}
	}

	/**
	 * Builds an ApplicationInfo for the activity named in the result intent: its label (or class
	 * name if the label is null), icon, launch flags and container -1. Returns null when the
	 * package manager cannot find that activity.
	 */
	private static ApplicationInfo infoFromApplicationIntent(Context context,
			Intent data) {
		ComponentName component = data.getComponent();
		PackageManager packageManager = context.getPackageManager();
		ActivityInfo info = null;

		try {
			// NameNotFoundException is swallowed; info stays null and the method returns null.
			info = packageManager.getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (info != null) {
			ApplicationInfo itemInfo = new ApplicationInfo();

			itemInfo.title = info.loadLabel(packageManager);
			if (itemInfo.title == null) {
				itemInfo.title = info.name;
			}

			itemInfo.setActivity(component,
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			itemInfo.icon = info.loadIcon(packageManager);
			itemInfo.container = -1;
			return itemInfo;
		}
		return null;
	}

	/**
	 * Each of the three listeners below commits the picked color as an int under the same key as
	 * the preference that opened its dialog.
	 */
	ColorPickerDialog.OnColorChangedListener mHighlightsColorListener = new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {
			getPreferenceManager()
					.getSharedPreferences()
					.edit()
					.putInt("highlights_color",
							color).commit();
		}
	};

	ColorPickerDialog.OnColorChangedListener mHighlightsColorFocusListener = new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {
			getPreferenceManager()
					.getSharedPreferences()
					.edit()
					.putInt("highlights_color_focus",
							color).commit();
		}
	};

	ColorPickerDialog.OnColorChangedListener functiontextColorListener = new ColorPickerDialog.OnColorChangedListener() {
		public void colorChanged(int color) {
			getPreferenceManager()
					.getSharedPreferences()
					.edit()
					.putInt("drawer_text_color",
							color).commit();
		}
	};



	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Each color key opens a dialog seeded with the current color from
		// AlmostNexusSettingsHelper; returning false leaves all other handling to the default.
		ColorPickerDialog cp;

		if (preference.getKey().equals("highlights_color")) {
			cp = new ColorPickerDialog(this, mHighlightsColorListener,
					readHighlightsColor());
			cp.show();

		} else if (preference.getKey().equals("highlights_color_focus")) {
			cp = new ColorPickerDialog(this, mHighlightsColorFocusListener,
					readHighlightsColorFocus());
			cp.show();

		}  else if (preference.getKey().equals("drawer_text_color")) {
			cp = new ColorPickerDialog(this, functiontextColorListener,
					readFunTextColor());
			cp.show();

		}
		return false;
	}

	private int readHighlightsColor() {
		return AlmostNexusSettingsHelper.getHighlightsColor(this);
	};

	private int readHighlightsColorFocus() {
		return AlmostNexusSettingsHelper.getHighlightsColorFocus(this);
	};

	private int readFunTextColor() {
		return AlmostNexusSettingsHelper.getDrawerTextColor(this);
	};

	private int readTextbackColor() {
		return AlmostNexusSettingsHelper.getDesktopTextBgColor(this);
	};

	/**
	 * The source is copied to a temporary file first; destFile is replaced only after that copy
	 * succeeds.
	 */
	static void replaceFile(File sourceFile, File destFile) throws IOException {
		// The temporary file sits beside the target, e.g. launcher.db.tmp for launcher.db. On any
		// IOException, including a failed rename, the temporary file is removed and the exception
		// rethrown.
		File tmp = new File(destFile.getPath() + ".tmp");
		try {
			tmp.createNewFile();
			copyFile(sourceFile, tmp);
			if (destFile.exists())
				destFile.delete();
			if (!tmp.renameTo(destFile))
				throw new IOException("rename failed");
		} catch (IOException e) {
			tmp.delete();
			throw e;
		}
	}

	/**
	 * Copies the whole source from position 0 into destFile through FileChannel.transferTo;
	 * FileOutputStream truncates an existing destination first, and both channels are closed in
	 * the finally block.
	 */
	static public void copyFile(File sourceFile, File destFile)
			throws IOException {
		FileChannel source = null;
		FileChannel destination = null;

		source = new FileInputStream(sourceFile).getChannel();
		destination = new FileOutputStream(destFile).getChannel();
		try {
			source.transferTo(0, source.size(), destination);
		} finally {
			if (source != null)
				source.close();

			if (destination != null)
				destination.close();
		}
	}

	/**
	 * Each of the four tasks below builds its ProgressDialog from mContext when the task object is
	 * created, so tasks must be created after onCreate has set mContext. The dialog is shown in
	 * onPreExecute and dismissed in onPostExecute, both on the UI thread; doInBackground returns
	 * the message to show.
	 */
	private class ImportDatabaseTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			this.dialog
					.setMessage(getResources().getString(R.string.dbfile_import_dialog));
			this.dialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			String result = null;

			// Checks run in order: storage mounted, backup present, backup readable. The first
			// that fails picks the message, and nothing is copied.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				result = getResources().getString(
						R.string.import_export_sdcard_unmounted);
			else {
				File dbBackup = new File(Environment.getExternalStorageDirectory(), CONFIG_BACKUP_FILENAME);
				if (!dbBackup.exists()) {
					result = getResources().getString(
							R.string.dbfile_not_found);
				} else if (!dbBackup.canRead()) {
					result = getResources().getString(
							R.string.dbfile_not_readable);
				} else {
					// Launcher database under the data directory, which replaceFile overwrites.
					File db = new File(Environment.getDataDirectory(),
							"data/org.adw.launcher/databases/launcher.db");

					try {
						replaceFile(dbBackup, db);
						// Written on the worker thread and read in onPause; a successful import
						// makes the next pause end the process.
						shouldRestart = true;
						result = getResources()
								.getString(R.string.dbfile_import_success);
					} catch (IOException e) {
						result = getResources().getString(
								R.string.dbfile_import_error);
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			// Duration 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(mContext, result, 0).show();
		}
	}

	private class ExportDatabaseTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			this.dialog
					.setMessage(getResources().getString(R.string.dbfile_export_dialog));
			this.dialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			String result = null;

			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				result = getResources().getString(
						R.string.import_export_sdcard_unmounted);
			else {


				File db = new File(Environment.getDataDirectory(),
						"data/org.adw.launcher/databases/launcher.db");
				File dbBackup = new File(Environment.getExternalStorageDirectory(), CONFIG_BACKUP_FILENAME);

				try {
					// Creates the backup file if absent; copyFile then overwrites any earlier
					// export.
					dbBackup.createNewFile();
					copyFile(db, dbBackup);
					result = getResources()
							.getString(R.string.dbfile_export_success);
				} catch (IOException e) {
					result = getResources().getString(
							R.string.dbfile_export_error);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			Toast.makeText(mContext, result, 0).show();
		}
	}

	/**
	 * Set to this activity in onCreate; the task dialogs and toasts use it.
	 */
	private Context mContext;

	private class ImportPrefsTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			this.dialog
					.setMessage(getResources().getString(R.string.xml_import_dialog));
			this.dialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			String result = null;

			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				result = getResources().getString(
						R.string.import_export_sdcard_unmounted);
			else {
				// The source is the preferences backup; the target is the XML file of the shared
				// preferences named by ALMOSTNEXUS_PREFERENCES.
				File dbBackup = new File(Environment.getExternalStorageDirectory(), PREF_BACKUP_FILENAME);
				if (!dbBackup.exists()) {
					result = getResources()
							.getString(R.string.xml_file_not_found);
				} else if (!dbBackup.canRead()) {
					result = getResources()
							.getString(R.string.xml_not_readable);
				} else {
					File db = new File(Environment.getDataDirectory(),
							"data/org.adw.launcher/shared_prefs/launcher.preferences.almostnexus.xml");

					try {
						replaceFile(dbBackup, db);
						shouldRestart = true;
						result = getResources().getString(
								R.string.xml_import_success);
					} catch (IOException e) {
						result = getResources().getString(
								R.string.xml_import_error);
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			Toast.makeText(mContext, result, 0).show();
		}
	}

	private class ExportPrefsTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			this.dialog
					.setMessage(getResources().getString(R.string.xml_export_dialog));
			this.dialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {
			String result = null;

			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				result = getResources().getString(
						R.string.import_export_sdcard_unmounted);
			else {


				// Copies the live preferences XML out to external storage; an export never sets
				// shouldRestart.
				File db = new File(
						Environment.getDataDirectory(),
						"data/org.adw.launcher/shared_prefs/launcher.preferences.almostnexus.xml");
				File dbBackup = new File(Environment.getExternalStorageDirectory(), PREF_BACKUP_FILENAME);

				try {
					dbBackup.createNewFile();
					copyFile(db, dbBackup);
					result = getResources()
							.getString(R.string.xml_export_success);
				} catch (IOException e) {
					result = getResources().getString(
							R.string.xml_export_error);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			Toast.makeText(mContext, result, 0).show();
		}
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler. Opens a store search for themes;
	 * if no activity handles the URI or the launch is refused, a toast is shown instead, and the
	 * settings screen finishes in every case.
	 */
	public void getThemes(View view) {
		Uri marketUri = Uri.parse("market://search?q=ADWTheme");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
			Logger.e(
					"ADW",
					"Launcher does not have the permission to launch "
							+ marketIntent
							+ ". Make sure to create a MAIN intent-filter for the corresponding activity "
							+ "or use the exported attribute for this activity.",
					e);
		}

		finish();

		return;
	}

}
