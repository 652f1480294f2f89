/*
 * Builds and runs the launcher's settings screen. Preferences are inflated from an XML resource
 * into a named preference file, and change and click callbacks adjust dependent options, launch
 * pickers or start background work. Picker results come back through onActivityResult, keyed by
 * the request codes, and mLastDrawerBgType is captured before a picker opens so that a cancel or a
 * failure can restore the drawer background choice. The update-check thread and the screen-lock
 * download callback report through the static handler with arg1 codes 1 to 5, which run on the UI
 * thread. Backup, restore and reset run as AsyncTasks that copy or delete the preference XML and
 * launcher.db; restore and reset finish with result code 5, while exit and restart use 3 and 4.
 */
package com.jalvaza.launcher.view;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.ColorPickerDialog;
import com.jalvaza.launcher.common.widget.DialogSeekBarPreference;
import com.jalvaza.launcher.common.widget.PreviewPreference;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.DrawerWallpaperChooser;
import com.jalvaza.launcher.context.FeedbackActivity;
import com.jalvaza.launcher.context.UpdateVesionActivity;
import com.jalvaza.launcher.context.UpdateVesionbrocast;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.net.ApkLoaddownService;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.Utils;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.UpdataList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLauncherSettings extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener {
	/**
	 * Public compile-time flag; it is false here, so other classes can branch on it as a release
	 * build.
	 */
	public final static boolean IsDebugVersion = false;
	private Context mContext;

	/**
	 * Backup file names: export writes both to the root of external storage, and import reads them
	 * from there.
	 */
	private static final String CONFIG_BACKUP_FILENAME = "jalvaza_launcher.db";
	private static final String PREF_BACKUP_FILENAME = "jalvaza_settings.xml";

	/**
	 * Request codes passed to startActivityForResult; each must stay distinct because
	 * onActivityResult dispatches on them.
	 */
	private static final int REQUEST_SWIPE_DOWN_APP_CHOOSER = 0;
	private static final int REQUEST_HOME_BINDING_APP_CHOOSER = 1;
	private static final int REQUEST_SWIPE_UP_APP_CHOOSER = 2;
	private static final int REQUEST_DRAWER_WALLPAPER_CHOOSER = 3;
	private static final int REQUEST_DRAWER_WALLPAPER_CROP = 4;

	/**
	 * Name of the SharedPreferences file this screen is bound to. The backup tasks copy the XML
	 * file of the same name by a hard-coded path, so the two must stay in sync.
	 */
	public final static String ALMOSTNEXUS_PREFERENCES = "launcher.preferences.almostnexus";
	/**
	 * Set when the user is sent to another app's details page to clear its default; onResume acts
	 * on it once and then resets it.
	 */
	private boolean mOnCleanLauncherPref;
	/**
	 * Drawer background type captured just before a new type is chosen, so that a cancelled picker
	 * or a failed crop can write it back.
	 */
	private int mLastDrawerBgType;
	/**
	 * Checked in onPause; when true, leaving this screen restarts the process.
	 */
	private boolean shouldRestart = false;
	private String mMsg;
	
	/**
	 * Each colour listener writes the picked colour under the same key as the preference that
	 * opened its picker in onPreferenceTreeClick, and commits synchronously.
	 */
	ColorPickerDialog.OnColorChangedListener mHighlightsColorListener=new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			getPreferenceManager().getSharedPreferences().edit()
			.putInt("highlights_color", color)
			.commit();
		}
	};
	ColorPickerDialog.OnColorChangedListener mHighlightsColorFocusListener=new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			getPreferenceManager().getSharedPreferences().edit()
			.putInt("highlights_color_focus", color)
			.commit();
		}
	};
	
	ColorPickerDialog.OnColorChangedListener mtextColorListener=new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			getPreferenceManager().getSharedPreferences().edit()
			.putInt("desktop_text_color", color)
			.commit();
		}
	};
	
	ColorPickerDialog.OnColorChangedListener functiontextColorListener=new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			getPreferenceManager().getSharedPreferences().edit()
			.putInt("drawer_text_color", color)
			.commit();
		}
	};
	
	ColorPickerDialog.OnColorChangedListener mTextbackColorListener=new ColorPickerDialog.OnColorChangedListener(){
		@Override
		public void colorChanged(int color) {
			getPreferenceManager().getSharedPreferences().edit()
			.putInt("desktop_text_bg_color", color)
			.commit();
		}
	};
	
	/**
	 * Request parameters built by init(); most values are fixed, and the rest are copied from
	 * Constant and Launcher at call time.
	 */
	protected JSONObject jObject;
	
	/**
	 * Static, so the update thread and the download callback, which hold no activity reference,
	 * can post to it; onCreate reassigns it on every run, so messages reach the newest instance.
	 */
	public static Handler handler;
	
	/**
	 * Progress dialog for the update check. It is created only in the soft_update branch, and
	 * handler codes 1, 2, 3 and the default case cancel it.
	 */
	ProgressDialog dialog;
	
	//启动的是那一个应用的包名
	public static final String SCREENLOCK_PACKAGE = "com.lxf";

	//显示是否开启了锁屏SharedPreferences里面的名称
	private static final String TAG_ISSREEN_LOCK = "jalvaza_screenlock_switch";
	
	//锁屏开关状态
	private static  boolean  isStartScreenlock = true; 
	
	/**
	 * Set when a lock-app download starts and cleared when the lock is switched off; onResume
	 * ticks the checkbox only while this is true.
	 */
	private static boolean OpenLock = false;
	
	//是否开启了锁屏程序
	private static final String  SCREENLOCK_ISON = "screenlock_ison"; 
	
	/**
	 * This launcher's own package name. It is compared with the current default home package and
	 * used when clearing preferred activities.
	 */
	private static final  String NAMESPACE ="com.jalvaza.launcher";
	
	//宝软锁屏复选框
	CheckBoxPreference jalvaza_screenlock ;
	
	/**
	 * Describes this launcher as a Resource, filled in onCreate with a fixed id, name and package.
	 */
	private Resource mResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Listener registration with the running Launcher is removed here and restored at the end
		// of onCreate, bracketing all preference setup.
		if (Launcher.getInstance() != null) {
			Launcher.getInstance().unregisterPreferencesListeners(this);
		}
		
		// Application context for now; it is replaced by the activity itself at the end of
		// onCreate, so callbacks and tasks that run later see the activity.
		mContext=getApplicationContext();
		
		mResource = new Resource();
		mResource.resourceId = Integer.MAX_VALUE - 2;
		mResource.resourceName = "宝软桌面";
		mResource.packageName = NAMESPACE;
		
		init();
		
		// Runs on the UI thread. Code 1 means an update was found and opens the update screen; 2
		// means no new version; 3 means any check failure; 4 carries the downloaded File to
		// install and records the lock as on; 5 means the download failed and unticks the box. The
		// default case only cancels the dialog.
		handler = new Handler() {
		
			public void handleMessage(android.os.Message msg) {
				   int what = msg.arg1;
				switch(what){
				case 1:
				
					dialog.cancel();
					showUpdate();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(MyLauncherSettings.this, "未检测到新版本", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(MyLauncherSettings.this, "无法连接服务器，请检查你的网络", Toast.LENGTH_LONG).show();
					break;
				case 4:
					// obj is the File handed to the download callback; only non-null files are
					// sent with code 4.
					CommTool.InstallFile((File)msg.obj,mContext);
					setStartScreenlock(true);
					break;
				case 5:
					Logger.d("下载失败复选框变为false");
					setStartScreenlock(false);
					jalvaza_screenlock.setChecked(false);
					break;
				default:
					dialog.cancel();
					break;
				
				}
			}
					
		
		
		};
		// SDK 8 and above get a different restart message; mMsg is chosen before super.onCreate
		// runs.
		if (Build.VERSION.SDK_INT >= 8) {
			mMsg = getString(R.string.pref_message_restart_froyo);
		} else
			mMsg = getString(R.string.pref_message_restart_normal);
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so the inflated preferences read and
		// persist their values in ALMOSTNEXUS_PREFERENCES and not in the default file.
		getPreferenceManager().setSharedPreferencesName(ALMOSTNEXUS_PREFERENCES);
		
		// The device type string selects one of two settings layouts; lower-casing it makes the
		// match case-insensitive.
		if(Constant.mPhoneType.toLowerCase().contains("meizu")){
			addPreferencesFromResource(R.xml.m9_launcher_settings);
		}else{
			addPreferencesFromResource(R.xml.launcher_settings); 
		}
		
		
		// Lower bound of the text-size slider is set to 10.
		DialogSeekBarPreference pe = (DialogSeekBarPreference) findPreference("desk_text_size");
		pe.setMin(10);
		Preference mainScreen = findPreference("mainScreen_effects");
		// The summary shows the entry at the stored effect index; for example, index 2 shows the
		// third name in the array.
		mainScreen.setSummary(getResources().getStringArray(R.array.Screen_effects)[AlmostNexusSettingsHelper.getMainScreenEffects(this)]);
		Preference appScreen = findPreference("app_effects");
		appScreen.setSummary(getResources().getStringArray(R.array.Screen_effects)[AlmostNexusSettingsHelper.getAppScreenEffects(this)]);
		
		Preference HomeScreen = findPreference("home_effects");
		HomeScreen.setSummary(getResources().getStringArray(R.array.Home_effects)[AlmostNexusSettingsHelper.getHomeScreenEffects(this)]);
		
		final ListPreference listPreference = (ListPreference) findPreference("appIconSizeMode");
		listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
											  Object newValue) {
				// Value "2" means a custom size. A size dialog opens and false is returned, so the
				// list keeps its old value until the user confirms; any other value is stored
				// normally.
				if (newValue.equals("2")) {
					final View layout = getLayoutInflater().inflate(R.layout.iconsetting_user,null);
					SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
					final TextView  seekBarSize = (TextView) layout.findViewById(R.id.icon_size);
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Slider progress is offset by 48: progress 0 shows 48, and progress
							// 24 shows 72.
							seekBarSize.setText(new StringBuilder(String.valueOf(progress + 48)).toString());
						}
					});
					int cur = AlmostNexusSettingsHelper.getAppSize(MyLauncherSettings.this);
					// Reverses the offset, so a stored size of 72 puts the thumb at 24.
					seekBar.setProgress(cur - 48);
					seekBarSize.setText(cur + "");
					
					new AlertDialog.Builder(MyLauncherSettings.this)
					.setTitle("自定义图标大小")
					.setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the slider from the layout at confirm time and stores progress
							// plus 48. setValue("2") then records custom mode, which the earlier
							// false return had held back.
							int size = ((SeekBar) layout.findViewById(R.id.seekBar)).getProgress();
							AlmostNexusSettingsHelper.setAppSize(MyLauncherSettings.this, size + 48);
							listPreference.setValue("2");
						}
					})
					.setNegativeButton("取消", null)
					.show();
					// Returning false rejects the pending change, so cancelling the dialog leaves
					// the previous mode stored.
					return false;
				}
				return true;
			}
		});
		
		final Preference fuc_bg = findPreference("fuc_bg_set");
		fuc_bg.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Captured before any action, so onActivityResult can restore this type if the
				// chooser or the crop is cancelled or fails.
				mLastDrawerBgType = AlmostNexusSettingsHelper.getDrawerBgType(MyLauncherSettings.this);
				// Values are string indices. 0 uses the built-in background, 1 opens the wallpaper
				// chooser, and 2 opens an image picker whose result arrives as
				// REQUEST_DRAWER_WALLPAPER_CROP. Any other value is only stored.
				switch (Integer.parseInt((String) newValue)) {
					case 0 :
						AlmostNexusSettingsHelper.setDrawerBg(MyLauncherSettings.this, "bg_drawer");
						break;
					case 1 :
						Intent intent = new Intent(MyLauncherSettings.this, DrawerWallpaperChooser.class);
						startActivityForResult(intent, REQUEST_DRAWER_WALLPAPER_CHOOSER);
						break;
					case 2:
						Utilities.startImagePicker(MyLauncherSettings.this, REQUEST_DRAWER_WALLPAPER_CROP);
						break;
				}
				// Returns true, so the new type is stored at once, before any picker result; the
				// cancel and failure paths write the old type back.
				return true;
			}
		});
		
	
	Logger.d("进入到了系统设置里面。");
		// All three effect lists share the activity's onPreferenceChange, which refreshes their
		// summaries.
		mainScreen.setOnPreferenceChangeListener(this);
		appScreen.setOnPreferenceChangeListener(this);
		HomeScreen.setOnPreferenceChangeListener(this);

		
		//首先获得宝软锁屏的复选框
		 jalvaza_screenlock = (CheckBoxPreference) findPreference("jalvaza_screenlock");

		//锁屏应用已被卸载时，不再沿用保存的复选框状态
		boolean is_screanlock_installed = checkApkExist(mContext, SCREENLOCK_PACKAGE);
		// If the lock app is not installed, the saved checked state is dropped and the box shows
		// as off.
		if (!is_screanlock_installed) {
			Logger.d("锁屏被设置为false");
			jalvaza_screenlock.setChecked(false);
		}
				
		// Lock checkbox listener. It broadcasts the requested state and then either records it,
		// or, when switching on without the app installed, starts a download and returns false so
		// the box stays unticked for now.
		jalvaza_screenlock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean result = true;
					Logger.d( "newValue="+newValue);
					Logger.d( "preference.isEnabled()="+preference.isEnabled());

			    Logger.d("newValue="+newValue);
				
					// When the lock app is installed, its First activity opens on every toggle,
					// whether switching on or off.
					if(checkApkExist(mContext, SCREENLOCK_PACKAGE)){
					Intent intent=new Intent();
					intent.setClassName(SCREENLOCK_PACKAGE, SCREENLOCK_PACKAGE+".First");
					startActivity(intent);
				}
					// Sends the "com.jalvaza.lock" action with a boolean "lock" extra holding the
					// requested state, whether or not the app is installed.
					Intent intent_lock = new Intent();
					intent_lock.setAction("com.jalvaza.lock");
					intent_lock.putExtra("lock", ((Boolean)newValue).booleanValue());
					
					sendBroadcast(intent_lock);
					if((Boolean)newValue){
				
					//如果没有安装锁屏软件，就去下载锁屏并在下载完成后安装
					if(checkApkExist(mContext, SCREENLOCK_PACKAGE)){
						setStartScreenlock(true);
					}
					else{
						//SD卡未挂载时不下载，并把锁屏复选框的状态修改为false
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						//直接返回，不执行下载操作
						result = false;
						// With no mounted external storage, nothing is downloaded: the box is
						// forced off, the stored state is set to false, and false is returned.
						Toast.makeText(mContext, "SD卡无法加载或不存在！", Toast.LENGTH_SHORT).show();
						jalvaza_screenlock.setChecked(false);
						setStartScreenlock(false);
						return result;
					}
					//SD卡状态没有问题才能执行下载操作
					else{
						
						Toast.makeText(mContext, "正在下载安装请稍后！", Toast.LENGTH_SHORT).show();
						// Marks a pending install, so onResume can tick the box once the lock
						// app's process is seen running.
						OpenLock = true;
					     // Download callback: a non-null file posts code 4 to install it, and null
					     // posts code 5 to untick the box. It reaches the UI thread only through
					     // the static handler.
					     new  ApkLoaddownService("宝软锁屏.apk", new ApkLoaddownService.InstallApk() {
							
							@Override
							public void InstallApkFile(File savefile) {
								//安装应用
								if(savefile != null){
									Message meg = new Message();
									meg.arg1 = 4;
									meg.obj = savefile;
									MyLauncherSettings.handler.sendMessage(meg);
								}
								else{
									Message meg = new Message();
									meg.arg1 = 5;
									MyLauncherSettings.handler.sendMessage(meg);
								}
							}
						},mContext,1,null).start();
						// false keeps the box unticked while the download runs.
						result = false;
					}
					}
					}else{
						//如果要关闭锁屏，并且把isStartScreenlock标志设为false
						if(checkApkExist(mContext, SCREENLOCK_PACKAGE)){
							// Switching off records false in both branches; the uninstalled branch
							// also shows a toast.
							OpenLock = false;
							setStartScreenlock(false);
							Logger.d("锁屏被设置为false");
						}
						else{
							Toast.makeText(mContext, "宝软锁屏已被卸掉!!!", Toast.LENGTH_SHORT).show();
							OpenLock = false;
							setStartScreenlock(false);
						}
						
					}

				return result;

				
			}
		});
		
		// From here on mContext is the activity itself; the AsyncTask dialogs created later are
		// built on it.
		mContext = this;

		// Runs after the lock setup; it syncs the default-launcher checkbox and installs that
		// checkbox's listener.
		setupLauncherPreferred();

		if (Launcher.getInstance() != null) {
			Launcher.getInstance().registerPreferencesListeners();
		}
	}

	/**
	 * 初始化请求参数
	 */
	public void init() {
		// A JSONException is only logged, which leaves jObject holding the fields put before the
		// failure.
		try {
			jObject = new  JSONObject();
			jObject.put("sessionid", Constant.sessionid);
			jObject.put("name", Constant.mName);
			jObject.put("type", Constant.mType);
			jObject.put("machine", Constant.mPhoneType);
			jObject.put("curPage", "1");
			jObject.put("offsetCount", "1");
			jObject.put("classOne", 50057);
			jObject.put("classTwo", "1");
			jObject.put("downloadUrl", "1");
			jObject.put("multiplePic", "0");
			jObject.put("order", "new");
			jObject.put("channelId", Launcher.chanleId);
			jObject.put("imei", Launcher.imei);
			jObject.put("version",Launcher.versionName);

		} catch (JSONException e1) {
			e1.printStackTrace();
			Logger.d("MyLauncherSettings","MyLauncherSettings(init)=JSONException");
		}
	}
	@Override
	protected void onPause() {
		// On SDK 7 and below, an alarm relaunches Launcher one second later and then the package
		// is restarted; newer SDKs just kill this process.
		if (shouldRestart) {
			// 重启
			if (Build.VERSION.SDK_INT <= 7) {
				Intent i = new Intent(getApplicationContext(), Launcher.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// One-shot PendingIntent with request code 0 and no flags; FLAG_ACTIVITY_NEW_TASK
				// is needed because it is started from outside an activity.
				PendingIntent oneTimeIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				// The alarm is set to now plus one second in wall-clock (RTC) time, which does not
				// wake the device.
				c.add(Calendar.SECOND, 1);
				AlarmManager a = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				a.set(AlarmManager.RTC, c.getTimeInMillis(), oneTimeIntent);
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage("com.jalvaza.launcher");
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		}
		super.onPause();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		// A theme change only updates the preview; returning false leaves the stored theme
		// unchanged here.
		if (preference.getKey().equals("themePackageName")) {
			PreviewPreference themePreview = (PreviewPreference) findPreference("themePreview");
			themePreview.setTheme(newValue.toString());
			result = false;
		}else if (preference.getKey().equals("swipedownActions")) {
			// Action value "9" means "launch a chosen app". An activity picker limited to launcher
			// entries opens, onActivityResult stores the pick under the matching request code, and
			// "9" itself is still stored.
			if (newValue.equals(String.valueOf(9))) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
				startActivityForResult(pickIntent, REQUEST_SWIPE_DOWN_APP_CHOOSER);
			}
		} else if (preference.getKey().equals("homeBinding")) {
			if (newValue.equals(String.valueOf(9))) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
				startActivityForResult(pickIntent, REQUEST_HOME_BINDING_APP_CHOOSER);
			}
		} else if (preference.getKey().equals("swipeupActions")) {
			if (newValue.equals(String.valueOf(9))) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
				startActivityForResult(pickIntent, REQUEST_SWIPE_UP_APP_CHOOSER);
			}
		} else if (preference.getKey().equals("systemPersistent")) {
			Preference orientations = findPreference("homeOrientation");
			// Persistent-system mode disables the orientation option; turning the mode off
			// re-enables it.
			if (newValue.equals(true)) {
				orientations.setEnabled(false);
			} else {
				orientations.setEnabled(true);
			}
		} else if (preference.getKey().equals("main_dock_style")) {
			CheckBoxPreference dots = (CheckBoxPreference) findPreference("uiDots");
			// Dock styles 0 and 2 untick and disable the dots option; other styles only re-enable
			// it and keep its checked state.
			int val = Integer.valueOf(newValue.toString());
			if (val == 2 || val == 0) {
				dots.setChecked(false);
				dots.setEnabled(false);
			} else {
				dots.setEnabled(true);
			}
		} else if (preference.getKey().equals("drawer_style")) {
			Preference rowsPortrait = findPreference("drawerRowsPortrait");
			Preference rowslandscape = findPreference("drawerRowsLandscape");
			Preference margin = findPreference("pageHorizontalMargin");
			int val = Integer.valueOf(newValue.toString());
			// Only drawer style 1 uses rows and page margin, so those three options are enabled
			// just for that style.
			if (val == 1) {
				rowsPortrait.setEnabled(true);
				rowslandscape.setEnabled(true);
				margin.setEnabled(true);
			} else {
				rowsPortrait.setEnabled(false);
				rowslandscape.setEnabled(false);
				margin.setEnabled(false);
			}
		} else if(preference.getKey().equals("mainScreen_effects")){
			// The summary follows the chosen index in the effects array.
			preference.setSummary(getResources().getStringArray(R.array.Screen_effects)[Integer.parseInt((String) newValue)]);
		}else if(preference.getKey().equals("app_effects")){
			preference.setSummary(getResources().getStringArray(R.array.Screen_effects)[Integer.parseInt((String) newValue)]);
		}
		else if(preference.getKey().equals("home_effects")){
			Logger.i("sdf", "功能设置特效名字初始化" );
			preference.setSummary(getResources().getStringArray(R.array.Home_effects)[Integer.parseInt((String) newValue)]);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are applied. A cancel from either drawer picker rolls the background
		// type back; other cancels do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SWIPE_DOWN_APP_CHOOSER:
				// data carries the picked component. infoFromApplicationIntent returns null if the
				// component no longer resolves, and that value is passed on to the helper.
				ApplicationInfo appDownApp = infoFromApplicationIntent(this,data);
				AlmostNexusSettingsHelper.setSwipeDownAppToLaunch(this, appDownApp);
				break;
			case REQUEST_SWIPE_UP_APP_CHOOSER:
				ApplicationInfo appUpApp = infoFromApplicationIntent(this, data);
				AlmostNexusSettingsHelper.setSwipeUpAppToLaunch(this, appUpApp);
				break;
			case REQUEST_HOME_BINDING_APP_CHOOSER:
				ApplicationInfo appHomeApp = infoFromApplicationIntent(this,data);
				AlmostNexusSettingsHelper.setHomeBindingAppToLaunch(this, appHomeApp);
				break;
			case REQUEST_DRAWER_WALLPAPER_CROP :
				try {
				// The crop result arrives as a Bitmap in the "data" extra. Any exception in this
				// block, such as missing extras, restores the previous background type and shows a
				// failure toast.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				File folder = new File(getFilesDir().getPath() + "/drawer/");
					// Old drawer backgrounds are deleted first, so only the new file remains in
					// the folder.
					if (!folder.exists()) folder.mkdirs();
					File[] files = folder.listFiles();
					for (File f : files) {
						f.delete();
					}
					// Each saved image gets a new file name with a time value in it.
					String filename = getFilesDir().getPath() + "/drawer/bg_drawer_" + SystemClock.currentThreadTimeMillis() + ".jpg";
					Utilities.saveImageToStorage(bm, filename);
					AlmostNexusSettingsHelper.setDrawerBg(getApplicationContext(), filename);
					// The bitmap is recycled after saving and must not be used after this point.
					bm.recycle();
				} catch (Exception e) {
					AlmostNexusSettingsHelper.setDrawerBgType(this, mLastDrawerBgType);
					((ListPreference)findPreference("fuc_bg_set")).setValueIndex(mLastDrawerBgType);
					Toast.makeText(this, "设置背景图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_DRAWER_WALLPAPER_CHOOSER :
				// An OK from the chooser needs no work here.
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_DRAWER_WALLPAPER_CHOOSER :
			case REQUEST_DRAWER_WALLPAPER_CROP:
				// A cancel from either drawer picker writes back the type captured in the fuc_bg
				// listener and resets the list selection to that index.
				AlmostNexusSettingsHelper.setDrawerBgType(this, mLastDrawerBgType);
				((ListPreference)findPreference("fuc_bg_set")).setValueIndex(mLastDrawerBgType);
				break;
			}
		}
	}

	private void setupLauncherPreferred() {
		// The box is ticked only when the current default home package equals NAMESPACE; null
		// means no default home is set.
		final String pkg = Utilities.checkLauncherPreferred(this);
		((CheckBoxPreference) findPreference("launcher_pref")).setChecked(pkg != null && NAMESPACE.equals(pkg));
		findPreference("launcher_pref")
				.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								// Queried again on each click, since the default can change while
								// this screen is open. The three cases are: another launcher is
								// default, this one is default, or none is. The listener always
								// returns false, so only code such as showCleanLauncherPref
								// changes the box.
								final String pkg = Utilities.checkLauncherPreferred(MyLauncherSettings.this);
								if (pkg != null && !NAMESPACE.equals(pkg)) {
									showCleanOtherLauncherPref(pkg);
								} else if (pkg != null && NAMESPACE.equals(pkg)) {		
									showCleanLauncherPref();
								} else if (pkg == null) {
									showSetLauncherPref();
								}
								return false;
							}
						});
	}

	private void showCleanOtherLauncherPref(final String pkg) {
		// Confirming opens the other launcher's app details page and flags onResume to check the
		// default again when the user comes back.
		final Dialog dialog = new Dialog(MyLauncherSettings.this);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources()));
		View v = getLayoutInflater().inflate(R.layout.dlg_cleandefault, null);
		v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.showInstalledAppDetails(MyLauncherSettings.this, pkg);
				mOnCleanLauncherPref = true;
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}
	
	private void showSetLauncherPref() {
		final Dialog dialog = new Dialog(MyLauncherSettings.this);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources()));
		View v = getLayoutInflater().inflate(R.layout.dlg_setdefault, null);
		v.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a HOME-category main intent; the system shows its home chooser when no
				// default is set.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				MyLauncherSettings.this.startActivity(i);
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);		
		dialog.show();
	}

	private void showCleanLauncherPref() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyLauncherSettings.this);
		builder.setTitle("清除默认桌面");
		builder.setMessage("确定要清除默认设置吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears this package's default-activity bindings and unticks the box; cancel
				// leaves both unchanged.
				getPackageManager().clearPackagePreferredActivities(NAMESPACE);
				((CheckBoxPreference) findPreference("launcher_pref")).setChecked(false);
			}

		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private static ApplicationInfo infoFromApplicationIntent(Context context,
			Intent data) {
		// Looks up the picked component and returns null when the package manager cannot find it.
		ComponentName component = data.getComponent();
		PackageManager packageManager = context.getPackageManager();
		ActivityInfo activityInfo = null;
		try {
			activityInfo = packageManager.getActivityInfo(component, 0 /* no flags */);
		} catch (PackageManager.NameNotFoundException e) {
			activityInfo = null;
		}

		ApplicationInfo itemInfo = null;
		if (activityInfo != null) {
			itemInfo = new ApplicationInfo();
			// The title falls back to the activity's class name when no label loads.
			itemInfo.title = activityInfo.loadLabel(packageManager);
			if (itemInfo.title == null) {
				itemInfo.title = activityInfo.name;
			}
			// The component is stored with the NEW_TASK and RESET_TASK_IF_NEEDED launch flags.
			itemInfo.setActivity(component,
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			itemInfo.icon = activityInfo.loadIcon(packageManager);
			itemInfo.container = -1L;
		}
		return itemInfo;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Dispatches clicks by key. It always returns false, so default handling, such as opening
		// sub-screens, still runs.
		if (preference.getKey().equals("highlights_color")) {
			// Each colour picker opens with the currently stored colour and saves the new one
			// through its matching listener.
			ColorPickerDialog cp=new ColorPickerDialog(this, mHighlightsColorListener, readHighlightsColor());
			cp.show();
		}else if (preference.getKey().equals("highlights_color_focus")) {
			ColorPickerDialog cp=new ColorPickerDialog(this, mHighlightsColorFocusListener, readHighlightsColorFocus());
			cp.show();					
		}else if (preference.getKey().equals("desktop_text_color")){
			ColorPickerDialog cp=new ColorPickerDialog(this, mtextColorListener, readTextColor());
			cp.show();
		}else if (preference.getKey().equals("desktop_text_bg_color")){
			ColorPickerDialog cp=new ColorPickerDialog(this, mTextbackColorListener, readTextbackColor());
			cp.show();
		}else if(preference.getKey().equals("drawer_text_color")){
			ColorPickerDialog cp=new ColorPickerDialog(this, functiontextColorListener, readFunTextColor());
			cp.show();
		}else if(preference.getKey().equals("soft_share")){
			Intent intentshare = new Intent(Intent.ACTION_SEND); 
			intentshare.setType("text/plain");
			intentshare.putExtra(Intent.EXTRA_SUBJECT, "我在玩宝软主题桌面"); 
			intentshare.putExtra(Intent.EXTRA_TEXT, "我正在使用宝软手机桌面，清爽的界面，炫酷的特效，海量的主题，便捷的插件，好用噢！赶紧来试试吧！下载地址：http://share.example/launcher"); 
			startActivity(Intent.createChooser(intentshare, "选择分享方式"));
		}else if(preference.getKey().equals("exit_jalvaza")){
			// Clears this launcher as the default home. removePackageFromPreferred may throw
			// SecurityException, which is ignored, and then result code 3 is returned to the
			// caller.
			getPackageManager().clearPackagePreferredActivities("com.jalvaza.launcher");
			try{
			getPackageManager().removePackageFromPreferred("com.jalvaza.launcher");
			}catch(SecurityException e ){}
		
		
			setResult(3, null);
			finish();
		}else if(preference.getKey().equals("restart_jalvaza")){
			// Result code 4 asks the caller to restart the launcher; the caller acts on codes 3, 4
			// and 5.
			setResult(4, null);
			finish();
		}else if(preference.getKey().equals("feedback")){
			Intent intentfeedbackIntent = new Intent(this,FeedbackActivity.class);
			startActivity(intentfeedbackIntent);
		} else if (preference.getKey().equals("copy_desk")) {
			// After confirmation, the backup overwrites any earlier one on external storage.
			new AlertDialog.Builder(this)
			.setTitle("确认")
			.setMessage("备份当前桌面设置到SD卡，上次备份将被覆盖，是否继续？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ExportDatabaseTask().execute();
				}
			})
			.setNegativeButton(R.string.cancel, null).show();	
		} else if (preference.getKey().equals("copy_recover")) {
			new AlertDialog.Builder(this)
			.setTitle("确认")
			.setMessage("恢复桌面数据将丢失当前桌面设置数据，是否继续？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new ImportDatabaseTask().execute();
				}
			})
			.setNegativeButton(R.string.cancel, null).show();
		} else if(preference.getKey().equals("copy_recover_old")){
			new AlertDialog.Builder(this)
			.setTitle("确认")
			.setMessage("恢复默认将丢失当前桌面设置数据，是否继续？")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new copyRecoverOldTask().execute();
				}
			})
			.setNegativeButton(R.string.cancel, null).show();	
		}else if(preference.getKey().equals("soft_update")){
			
			// Without network access, only a toast is shown and no thread is started.
			if(!Utils.haveInternet(this)){
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_LONG).show();
			}else{
				// The dialog stays up until the worker thread posts code 1, 2 or 3 to the handler.
				dialog = new ProgressDialog(this);
				dialog.setTitle("正在检查新版本...");
				dialog.setMessage("请稍后...");
				dialog.show();
				new Thread (new Runnable() {
					
					@Override
					public void run() {
						try {
							//每次检查前重新读取当前版本号
							
							PackageInfo packageInfo;
							
							
							// The current version is read fresh on each check and stored in a
							// shared static field.
							packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(),0);
							
							//获取当前版本号
							UpdateVesionbrocast.currentVersion  = packageInfo.versionName;
							Logger.d("lklk","a="+UpdateVesionbrocast.currentVersion);
							
							// Dots are stripped before parsing, so "2.1.3" becomes "213". A
							// version with other characters throws NumberFormatException, which
							// falls into the catch and posts code 3.
							String versionName = UpdateVesionbrocast.currentVersion.replace(".", "");
							Logger.d("lklk", "versionName="+ versionName); 
							
							//强制转化为int类型
							int currentNum = Integer.parseInt(versionName);
							Logger.d("lklk", "currentNum="+currentNum);
							
							
							// The server reply is parsed by Gson into UpdataList. Any failure
							// here, including a null latest entry, reaches the catch and posts
							// code 3.
							String result  = PhoneClient.doPostUpdate(MyLauncherSettings.this, "update", "5", 	Launcher.imei);
							Logger.d("naif", "result ="+result);
							Gson gson = new Gson();
							UpdataList updateList = gson.fromJson(result, UpdataList.class);
							//保留下载链接
							UpdateVesionbrocast.mResource.downloadUrl= updateList.latest.downloadUrl;
							//服务器上的版本
							UpdateVesionbrocast.new_version = updateList.latest.version;
							
							//将版本中的“.”去掉
							String newVer = UpdateVesionbrocast.new_version.replace(".", "");
							
							
							//强制转化为int类型
							int newNum = Integer.parseInt(newVer);
							Logger.d("lklk", "newNum="+newNum);
							//如果服务器上的版本大于当前的版本号
							if(UpdateVesionbrocast.compareVersion(UpdateVesionbrocast.new_version, UpdateVesionbrocast.currentVersion) > 0){
								
								// Reached only when compareVersion rates the server version as
								// newer. The URL and description are kept and code 1 is posted; an
								// equal or older version posts code 2.
								UpdateVesionbrocast.mResource.downloadUrl = updateList.latest.downloadUrl;
								UpdateVesionbrocast.mResource.description = updateList.latest.description;
								
								Message msg =handler.obtainMessage();
								msg.arg1 = 1;
								handler.sendMessage(msg);
							} else {
								//没有新版本
								Message msg =handler.obtainMessage();
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception, whether from the package lookup, the network, parsing
							// or number format, ends as code 3.
							Message msg =handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
		return false;
	}
	
	public static boolean checkApkExist(Context context, String packageName) {		
		// Null or empty package names return false without a lookup.
		if(packageName==null||"".equals(packageName))
			return false;
		try {	       
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
			// kept. NameNotFoundException means the package is absent, and false is returned after
			// the stack trace is printed.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	private int readHighlightsColor(){
		return AlmostNexusSettingsHelper.getHighlightsColor(this);
	}
	
	private int readHighlightsColorFocus(){
		return AlmostNexusSettingsHelper.getHighlightsColorFocus(this);
	}
	private int readTextColor (){
		return AlmostNexusSettingsHelper.getDesktopTextColor(this);
	}
	private int readFunTextColor(){
		return AlmostNexusSettingsHelper.getDrawerTextColor(this);
	}
	private int readTextbackColor(){
		return AlmostNexusSettingsHelper.getDesktopTextBgColor(this);
	}


	public static boolean copyFile1(File src, File dst) {
		// Returns true only when copyToFile succeeds; an IOException while opening or closing the
		// source gives false, and an opened input is closed in every case.
		try {
			InputStream in = new FileInputStream(src);
			try {
				if (copyToFile(in, dst)) {
					return true;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}

	public static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			// Any existing destination is deleted first, then rewritten through a 4096-byte buffer
			// until read returns -1. The output is closed even when a write fails, and any
			// IOException returns false.
			if (destFile.exists()) {
				destFile.delete();
			}
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	public void getThemes(View v){
		// Opens a market search. If no activity handles it or permission is refused, a toast is
		// shown, and the activity finishes in every case.
		Uri marketUri = Uri.parse("market://search?q=ADWTheme");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
		try {
			startActivity(marketIntent);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
		catch (SecurityException e2) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Logger.e("ADW", "Launcher does not have the permission to launch " + marketIntent +
					". Make sure to create a MAIN intent-filter for the corresponding activity " +
					"or use the exported attribute for this activity.", e2);
		}
		finish();
	}
	
	/**
	 * Copies the preference XML and launcher.db from the app's data directory to the root of
	 * external storage, then reports the outcome in a toast.
	 */
	private class ExportDatabaseTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Built on mContext when the task is created, which happens after onCreate has set
		 * mContext to the activity.
		 */
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dbfile_export_dialog));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... args) {
			String message;

			// Without mounted external storage, nothing is copied.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				message = getResources().getString(R.string.import_export_sdcard_unmounted);
			} else {
				File prefFileXml = new File(Environment.getDataDirectory() + "/data/com.jalvaza.launcher/shared_prefs/launcher.preferences.almostnexus.xml");
				File fileXml = new File(Environment.getExternalStorageDirectory(), PREF_BACKUP_FILENAME);
				File dbFile1 = new File(Environment.getDataDirectory() + "/data/com.jalvaza.launcher/databases/launcher.db");
				File dbBackupFile = new File(Environment.getExternalStorageDirectory(), CONFIG_BACKUP_FILENAME);
				try {
					fileXml.createNewFile();
					// &= keeps success only if both copies succeed, and the database copy is still
					// attempted when the preference copy fails; for example, true & false gives
					// the error message.
					boolean copied = copyFile1(prefFileXml, fileXml);
					dbBackupFile.createNewFile();
					copied &= copyFile1(dbFile1, dbBackupFile);
					message = getResources().getString(copied ? R.string.dbfile_export_success : R.string.dbfile_export_error);
				} catch (IOException e) {
					message = getResources().getString(R.string.dbfile_export_error);
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
 }

	/**
	 * Restores both backups over the live files, then returns result code 5 and closes the screen.
	 */
	private class ImportDatabaseTask extends AsyncTask<Void, Void, String> {
		
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dbfile_import_dialog));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... args) {
			File dbFile;
			String message;

			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				message = getResources().getString(R.string.import_export_sdcard_unmounted);
			} else {
				File prefBackupFile = new File(Environment.getExternalStorageDirectory(), PREF_BACKUP_FILENAME);
				// Both backup files are checked for existence and readability before any live file
				// is deleted, so a missing or unreadable backup leaves the current data in place.
				if (!prefBackupFile.exists()) {
					message = getResources().getString(R.string.xml_file_not_found);
				} else if (!prefBackupFile.canRead()) {
					message = getResources().getString(R.string.xml_not_readable);
				} else {
					File prefFile = new File(Environment.getDataDirectory() +
							"/data/com.jalvaza.launcher/shared_prefs/launcher.preferences.almostnexus.xml");
					File dbBackupFile = new File(Environment.getExternalStorageDirectory(), CONFIG_BACKUP_FILENAME);
					if (!dbBackupFile.exists()) {
						message = getResources().getString(R.string.dbfile_not_found);
					} else if (!dbBackupFile.canRead()) {
						message = getResources().getString(R.string.dbfile_not_readable);
					} else {
						dbFile = new File(Environment.getDataDirectory() + "/data/com.jalvaza.launcher/databases/launcher.db");
						// The live files are removed and recreated, then filled from the backups;
						// success requires both copies to succeed.
						if (prefFile.exists()) {
							prefFile.delete();
						}
						if (dbFile.exists()) {
							dbFile.delete();
						}
						try {
							prefFile.createNewFile();
							boolean copied = copyFile1(prefBackupFile, prefFile);
							dbFile.createNewFile();
							copied &= copyFile1(dbBackupFile, dbFile);
							message = getResources().getString(copied ? R.string.dbfile_import_success : R.string.dbfile_import_error);
						} catch (IOException e) {
							message = getResources().getString(R.string.dbfile_import_error);
						}
					}
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			// Result code 5 and finish happen whatever the message was.
			setResult(5, null);
			finish();
		}
	}

	/**
	 * Resets to defaults by deleting the preference XML, theme_config.xml and launcher.db; it
	 * always reports the import-success string.
	 */
	private class copyRecoverOldTask extends AsyncTask<Void, Void, String> {
		
		private final ProgressDialog dialog = new ProgressDialog(mContext);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.dbfile_recover_dialog));
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... args) {
			File dbFile;
			String message;

			File prefFileXml = new File(Environment.getDataDirectory() + "/data/com.jalvaza.launcher/shared_prefs/launcher.preferences.almostnexus.xml");
			dbFile = new File(Environment.getDataDirectory() + "/data/com.jalvaza.launcher/databases/launcher.db");
			File  themeFile = new File(Environment.getDataDirectory()+"/data/com.jalvaza.launcher/shared_prefs/theme_config.xml");
			if(prefFileXml.exists()){
				prefFileXml.delete();
			}
			if(themeFile.exists()){
				themeFile.delete();
			}
			if(dbFile.exists()){
				dbFile.delete();
			}
			message = getResources().getString(R.string.dbfile_import_success);

			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			setResult(5, null);
			finish();
		}
	}
	
	private class SizeSetDialog extends AlertDialog {

		protected SizeSetDialog(Context context) {
			super(context);
		}
		
	}

	/**
	 * Runs on handler code 1, after the check thread has stored the download URL and description
	 * in UpdateVesionbrocast.mResource.
	 */
	public void showUpdate() {
		
		Intent notificationIntent = new Intent(this,UpdateVesionActivity.class);
		startActivity(notificationIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scans running processes. When the lock app's process is found and a lock install was
		// started (OpenLock), the box is ticked; a null list skips the scan.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo>  run =am.getRunningAppProcesses();  
        if (run != null) for (ActivityManager.RunningAppProcessInfo ra : run){  
            String processName = ra.processName;  
            if((!processName.equals("system"))&&(!processName.equals("com.android.phone"))){  
                  if(processName.equals(SCREENLOCK_PACKAGE)){  
                	  	if(OpenLock){
                	  		jalvaza_screenlock.setChecked(true);
                	  	}
                  }  
              }  
          }  
		// After returning from clearing another launcher's default, the set-default dialog appears
		// if no default home remains. The flag is reset so this happens only once.
		if (mOnCleanLauncherPref) {
			String pkg = Utilities.checkLauncherPreferred(MyLauncherSettings.this);
			if (pkg == null) {
				showSetLauncherPref();
			}
			mOnCleanLauncherPref = false;
		}
	}

	/**
	 * 
	 * @return 锁屏开关状态
	 */
	public boolean isStartScreenlock() {
		// Static, so it holds the last value set by any instance in this process.
		return isStartScreenlock;
	}

	/**
	 * 设置锁屏开关状态并保存
	 * 
	 * @param isStartScreenlock 复选框的状态
	 */
	public void setStartScreenlock( boolean isStartScreenlock) {
		// Updates the static flag and saves it under SCREENLOCK_ISON in the separate
		// TAG_ISSREEN_LOCK preference file.
		MyLauncherSettings.isStartScreenlock = isStartScreenlock;
		
		
		//保存到XML文件里面，供以后用 
		SharedPreferences sPreferences = getSharedPreferences(TAG_ISSREEN_LOCK, Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);
		// The mode adds the world-readable and world-writeable flags; they are separate bits, so +
		// acts as |. commit writes synchronously.
		sPreferences.edit().putBoolean(SCREENLOCK_ISON, isStartScreenlock).commit();;
	}

}
