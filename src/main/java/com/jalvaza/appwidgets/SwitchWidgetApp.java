/*
 * Shows the current state of several device settings (Wi-Fi, mobile data, ringer, airplane mode,
 * Bluetooth, auto-rotation, GPS, a flashlight screen, auto-brightness) as icons on four image
 * buttons, changes a setting when its button is tapped, and uses a fifth button to open a
 * SwitchDialog with the whole list. All switches live in srcArr as maps holding one
 * SingleSwitchEntery under the key "SingleSwitchInfo", each pairing a label with an icon resource;
 * the first four entries are the four buttons. The constructor builds srcArr, onFinishInflate
 * binds buttons and creates the observers, receiver and handler, onAttachedToWindow registers them
 * and onDetachedFromWindow unregisters them, so these must run in that order. Taps go through
 * onTouch to setSwitchWidgetImg, which changes the setting and the entry's icon. Changes made
 * elsewhere reach the broadcast receiver or a settings observer, which re-read the real state
 * through startReceiver or timerUpdateSrcarr and repaint.
 */
package com.jalvaza.appwidgets;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One LinearLayout acts as the touch listener for all five buttons and as the long-click listener
 * for itself; every switch action is dispatched from onTouch by the view id.
 */
public class SwitchWidgetApp extends LinearLayout implements View.OnTouchListener, View.OnLongClickListener {
	/**
	 * Buttons 1 to 4 always show srcArr entries 0 to 3; btn_switch_5 only opens the dialog.
	 */
	ImageButton btn_switch_1, btn_switch_2, btn_switch_3, btn_switch_4, btn_switch_5;
	/**
	 * Last mobile-data state read by reflection, written by getFirstImg, setSwitchWidgetImg and
	 * timerUpdateSrcarr; a toggle falls back on it when the read fails.
	 */
	private Boolean isMobileDataEnable;
	private Switch_BroadcastReceiver switch_Broad;

	private ConnectivityManager mConnectivityManager;
	private AirPlaneContentResolver aContentResolver;
	private BluetoothAdapter bluetoothManager;
	private AudioManager audio;
	private WifiManager wifiManager;
	private LocationManager mLocationManager;
	/**
	 * Static, so whoever holds the class can post to the most recently inflated strip; code 0
	 * swaps in a new list, code 1 shows a toast, MSG_AIRPLANE refreshes every entry.
	 */
	public static UpdateData updateDataHander;
	/**
	 * Must stay equal to AirPlaneContentResolver.MSG_AIRPLANE, since that observer posts its own
	 * constant and UpdateData matches it against this one.
	 */
	private static final int MSG_AIRPLANE = 6;
	/**
	 * Model of every switch, in the order built by getData; index i here is the position passed to
	 * setSwitchWidgetImg, timerUpdateSrcarr and setSwitchMakeImg.
	 */
	ArrayList<Map<String, Object>> srcArr;
	/**
	 * Icon ids from getFirstImg, read only by getData to pair with ic_tv by index.
	 */
	ArrayList<Integer> img_gv;
	/**
	 * Labels that identify each switch; dispatch compares them with equals against the literals
	 * "WIFI", "GPRS/3G" and "GPS" or the localized strings below.
	 */
	String[] ic_tv;
	/**
	 * Localized labels loaded once in the constructor and compared against entry labels to decide
	 * which switch a tap or broadcast concerns.
	 */
	private String screen_light, voice_txt, screen_dir, bluetooth_txt, flash_light, flight_mode;
	private boolean isAutoLight = false; // 是否改为自动亮度
	private int nowLight = 0; // 当前亮度
	public boolean flag = false;
	/**
	 * Built with no looper argument, so it is bound to the thread that constructs the view, and
	 * the three observers that use it run their onChange there when they repaint buttons.
	 */
	private Handler mObserverHandler = new Handler();

	/**
	 * Inflation calls this before onFinishInflate, which is why srcArr is fully built here:
	 * onFinishInflate reads entries 0 to 3 straight away.
	 */
	public SwitchWidgetApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		long t = System.currentTimeMillis();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Returns null on a device without Bluetooth; getFirstImg checks for that, the toggle and
		// refresh paths do not.
		bluetoothManager = BluetoothAdapter.getDefaultAdapter();

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		srcArr = new ArrayList<Map<String, Object>>();
		img_gv = new ArrayList<Integer>();
		// getFirstImg must run before getData, because getData walks img_gv and pairs element i
		// with ic_tv[i].
		ic_tv = context.getResources().getStringArray(R.array.oneKeySelect);
		getFirstImg();
		srcArr = getData();

		// These are only compared in later callbacks, so loading them after srcArr is built does
		// not affect the initial icons.
		screen_light = context.getString(R.string.screen_light);
		screen_dir = context.getString(R.string.screen_dir);
		voice_txt = context.getString(R.string.voice_txt);
		bluetooth_txt = context.getString(R.string.bluetooth_txt);
		flash_light = context.getString(R.string.flash_light);
		flight_mode = context.getString(R.string.flight_mode);

		// Timing printout of the constructor's work, written to standard output.
		System.out.println("SwitchWidget onFinishInflater elapsed :" + (System.currentTimeMillis() - t));
	}

	/**
	 * Undoes exactly what onAttachedToWindow registered, so a detach followed by a new attach does
	 * not leave duplicate registrations behind.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// One unregister removes this receiver from all five filters it was registered with in
		// onAttachedToWindow.
		getContext().unregisterReceiver(switch_Broad);
		// The three observer fields are only non-null after onFinishInflate, which inflation runs
		// before the view can be attached or detached.
		getContext().getContentResolver().unregisterContentObserver(mLocationObserver);
		getContext().getContentResolver().unregisterContentObserver(mScreenBrightnessObserver);
		getContext().getContentResolver().unregisterContentObserver(mScreenRotationObserver);
		getContext().getContentResolver().unregisterContentObserver(aContentResolver);
	}

	/**
	 * Child views exist only once inflation is done, so button lookup, initial painting and the
	 * creation of listeners and observers happen here rather than in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.d("onFinishInflate");
		long t = System.currentTimeMillis();
		btn_switch_1 = (ImageButton) findViewById(R.id.switcher_1);
		btn_switch_2 = (ImageButton) findViewById(R.id.switcher_2);
		btn_switch_3 = (ImageButton) findViewById(R.id.switcher_3);
		btn_switch_4 = (ImageButton) findViewById(R.id.switcher_4);

		btn_switch_5 = (ImageButton) findViewById(R.id.btn_switcher_more);

		// Requires srcArr to hold at least four entries; each button shows the icon getFirstImg
		// chose for its position.
		btn_switch_1.setImageResource(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_img());
		btn_switch_2.setImageResource(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_img());
		btn_switch_3.setImageResource(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_img());
		btn_switch_4.setImageResource(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_img());

		// The fifth button gets the same listener; onTouch tells it apart by the id
		// btn_switcher_more.
		btn_switch_1.setOnTouchListener(this);
		btn_switch_2.setOnTouchListener(this);
		btn_switch_3.setOnTouchListener(this);
		btn_switch_4.setOnTouchListener(this);
		btn_switch_5.setOnTouchListener(this);
		this.setOnLongClickListener(this);

		// Created here so that onAttachedToWindow has objects to register; registration itself
		// waits until the view is attached.
		mLocationObserver = new LocationObserver(mObserverHandler);
		mScreenBrightnessObserver = new BrightnessObserver(mObserverHandler);
		mScreenRotationObserver = new ScreenRotationObserver(mObserverHandler);

		switch_Broad = new Switch_BroadcastReceiver();

		// The handler is static and shared by all instances. UpdateData is an inner class, so it
		// acts on the widget inflated last (a Launcher made anew brings a new strip).
		updateDataHander = new UpdateData();
		// Built with updateDataHander as both its callback handler and its message target, so its
		// onChange and the resulting MSG_AIRPLANE both run on that handler's thread.
		aContentResolver = new AirPlaneContentResolver(getContext(), updateDataHander);

		System.out.println("SwitchWidget constructor elapsed :" + (System.currentTimeMillis() - t));
	}

	/**
	 * Registers the three observers, the broadcast receiver under five filters, and the airplane
	 * observer; each one is removed again in onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The false argument limits notification to the exact setting URI and not its descendants.
		getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mLocationObserver);
		getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, mScreenBrightnessObserver);
		getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, mScreenRotationObserver);

		IntentFilter intentFilter_blue = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		getContext().registerReceiver(switch_Broad, intentFilter_blue);

		// The supplicant CONNECTION_CHANGE action is received but onReceive has no branch for it,
		// so it changes nothing; only the two Wi-Fi state actions refresh the "WIFI" entry.
		IntentFilter intentFilter_wifi = new IntentFilter("android.net.wifi.STATE_CHANGE");
		intentFilter_wifi.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter_wifi.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		getContext().registerReceiver(switch_Broad, intentFilter_wifi);

		IntentFilter intentFilter_fly = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		getContext().registerReceiver(switch_Broad, intentFilter_fly);

		// VIBRATE_SETTING_CHANGED_ACTION is likewise received without a matching branch; only
		// RINGER_MODE_CHANGED_ACTION refreshes the ringer icon.
		IntentFilter intentFilter_AudioManager = new IntentFilter();
		intentFilter_AudioManager.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		intentFilter_AudioManager.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
		getContext().registerReceiver(switch_Broad, intentFilter_AudioManager);

		// A connectivity change refreshes both the mobile-data and the Wi-Fi entries.
		IntentFilter intentFilter_apn = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(switch_Broad, intentFilter_apn);

		// Airplane mode is watched twice: by the ACTION_AIRPLANE_MODE_CHANGED broadcast and by
		// this observer on the setting itself, which drives a full refresh through UpdateData.
		Uri airUri = Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON);
		getContext().getContentResolver().registerContentObserver(airUri, false, aContentResolver);
	}

	/**
	 * Assigned in onFinishInflate, registered on LOCATION_PROVIDERS_ALLOWED.
	 */
	private ContentObserver mLocationObserver;

	/**
	 * Reacts to any change in the allowed location providers by reading whether the GPS provider
	 * is enabled and repainting every entry labelled "GPS".
	 */
	private class LocationObserver extends ContentObserver {

		public LocationObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Both branches loop the same way and differ only in the boolean given to
		 * setSwitchMakeImg, which picks the on or off GPS icon and repaints the button if the
		 * position is below 4.
		 */
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				for (int i = 0; i < srcArr.size(); i++) {
					if (((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals("GPS")) {
						setSwitchMakeImg("GPS", i, true);
					}
				}
			} else {
				for (int i = 0; i < srcArr.size(); i++) {
					if (((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals("GPS")) {
						setSwitchMakeImg("GPS", i, false);
					}
				}
			}
		}
	}

	/**
	 * Registered on SCREEN_BRIGHTNESS_MODE, so it fires on a switch between automatic and manual,
	 * not on a change of the brightness level.
	 */
	private ContentObserver mScreenBrightnessObserver;

	/**
	 * Refreshes the entry whose label equals screen_light when the brightness mode changes in the
	 * system settings.
	 */
	private class BrightnessObserver extends ContentObserver {

		public BrightnessObserver(Handler handler) {
			super(handler);
		}

		/**
		 * timerUpdateSrcarr reads the mode again and sets the auto or off icon; it matches the
		 * label against R.string.screen_light, the same string held in screen_light.
		 */
		public void onChange(boolean selfChange) {
			for (int i = 0; i < srcArr.size(); i++) {
				if (((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals(screen_light)) {
					timerUpdateSrcarr(screen_light, i);
				}
			}
		}

	}

	/**
	 * Registered on ACCELEROMETER_ROTATION.
	 */
	private ContentObserver mScreenRotationObserver;

	private class ScreenRotationObserver extends ContentObserver {

		public ScreenRotationObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Repaints the entry labelled screen_dir from the stored rotation setting, "0" meaning
		 * off.
		 */
		public void onChange(boolean selfChange) {
			for (int i = 0; i < srcArr.size(); i++) {
				if (((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals(screen_dir)) {
					timerUpdateSrcarr(screen_dir, i);
				}
			}
		}

	}

	/**
	 * 监听飞行模式设置的变化，并通知handler
	 */
	public class AirPlaneContentResolver extends ContentObserver {
		public static final String TAG = "AirPlaneContentResolver";
		/**
		 * Shadows the outer constant of the same name and value.
		 */
		private static final int MSG_AIRPLANE = 6;
		private Context mContext;
		private Handler mHandler;

		/**
		 * Holds a context for reading the airplane setting and the handler that receives the
		 * result; the same handler also dispatches this observer's onChange.
		 */
		public AirPlaneContentResolver(Context context, Handler handler) {
			super(handler);
			this.mContext = context;
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			int isAirPlane;
			try {
				// Throws SettingNotFoundException when the setting is absent, in which case only
				// the stack trace is printed and no message is sent.
				isAirPlane = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
				// The value travels in obj, but the MSG_AIRPLANE case does not read it; it
				// re-reads every switch instead.
				mHandler.obtainMessage(MSG_AIRPLANE, Integer.valueOf(isAirPlane)).sendToTarget();
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 当widget界面开关点击触发的更新
	 * 
	 */

	class UpdateData extends Handler {

		/**
		 * Runs on the thread whose looper the handler was built on, the same thread that creates
		 * the view in onFinishInflate, so it may touch the buttons directly.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// obj must be a list shaped like srcArr with at least four entries; it replaces
				// this view's list outright, and later taps and refreshes act on it.
				srcArr = (ArrayList<Map<String, Object>>) msg.obj;
				btn_switch_1.setImageResource(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_img());
				btn_switch_2.setImageResource(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_img());
				btn_switch_3.setImageResource(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_img());
				btn_switch_4.setImageResource(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_img());
				break;
			case 1:
				Toast.makeText(getContext(), getContext().getString(R.string.version_prompt), Toast.LENGTH_SHORT).show();
				break;

			// Refreshes every entry, not just airplane mode; timerUpdateSrcarr repaints positions
			// 0 to 3 itself, so with ten entries all ten models update but only four buttons
			// change.
			case MSG_AIRPLANE:
				for (int i = 0; i < srcArr.size(); i++) {
					timerUpdateSrcarr(((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv(), i);
				}
				// Posts srcArr back to this same handler as code 0, which reassigns srcArr to
				// itself and repaints the four buttons a second time.
				Message msg1 = new Message();
				msg1.what = 0;
				msg1.obj = srcArr;
				updateDataHander.sendMessage(msg1);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 第一次加载时判断开关状态以及图片
	 * 
	 */
	private void getFirstImg() {
		// Adds one icon per switch in a fixed order: Wi-Fi, mobile data, ringer, airplane mode,
		// Bluetooth, rotation, GPS, flashlight, brightness. Pairing with the label array is purely
		// by position, so that array must list its labels in this same order.
		if (wifiManager.isWifiEnabled()) {
			img_gv.add(R.drawable.switcher_wifi_state_on);
		} else {
			img_gv.add(R.drawable.switcher_wifi_state_off);
		}

		// Below API level 10 the mobile-data state is not queried at all and the off icon is
		// shown.
		if (determineAPI() < 10) {
			img_gv.add(R.drawable.switcher_apn_state_off);
		} else {
			try {
				Object[] arg = null;
				// A null argument array makes invokeMethod look up and call the public no-argument
				// getMobileDataEnabled on the ConnectivityManager.
				isMobileDataEnable = (Boolean) invokeMethod("getMobileDataEnabled", arg);
				if (isMobileDataEnable) {
					img_gv.add(R.drawable.switcher_apn_state_on);
				} else {
					img_gv.add(R.drawable.switcher_apn_state_off);
				}
			} catch (Exception e) {
				e.printStackTrace();
				img_gv.add(R.drawable.switcher_apn_state_off);
			}
		}

		// Reads the ringer mode up to three times; an icon is added only for one of the three
		// known modes.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			img_gv.add(R.drawable.switcher_sound_state_on);
		} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			img_gv.add(R.drawable.switcher_sound_state_off);
		} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			img_gv.add(R.drawable.switcher_sound_state_vibrate);
		}

		// Default 0 means a missing setting counts as airplane mode off.
		boolean status = Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;// 数据库共享
		if (status) {
			img_gv.add(R.drawable.switcher_air_mode_state_on);
		} else {
			img_gv.add(R.drawable.switcher_air_mode_state_off);
		}

		if (bluetoothManager != null) {
			if (bluetoothManager.isEnabled()) {
				img_gv.add(R.drawable.switcher_bluetooth_state_on);
			} else {
				img_gv.add(R.drawable.switcher_bluetooth_state_off);
			}
		}

		// The stored rotation setting is read as a string and compared with "0"; any other value
		// counts as auto-rotate on.
		if (Settings.System.getString(getContext().getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")) {
			img_gv.add(R.drawable.switcher_auto_rotate_state_off);
		} else {
			img_gv.add(R.drawable.switcher_auto_rotate_state_on);
		}

		if (mLocationManager != null) {
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				img_gv.add(R.drawable.switcher_gps_on);
				Logger.d("mLocationManager.isProviderEnabled(switcher_gps_on)" + mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER));
			} else {
				img_gv.add(R.drawable.switcher_gps_off);
			}
		}

		// The flashlight entry always starts with its off icon, because tapping it opens a
		// FlashLight screen instead of holding a state here.
		img_gv.add(R.drawable.switcher_flash_light_state_off);

		// //////设置亮度开关/////////////////////
		nowLight = getScreenBrightness(getContext());
		isAutoLight = isAutoBrightness(getContext().getContentResolver());
		// At API level 7 or below the off icon is used whatever the mode is, matching the toggle
		// that refuses to enable auto-brightness there.
		if (determineAPI() <= 7) {
			img_gv.add(R.drawable.switcher_brightness_off);
		} else if (isAutoLight) {
			img_gv.add(R.drawable.switcher_brightness_auto);
		} else {
			img_gv.add(R.drawable.switcher_brightness_off);
		}
	}

	/** 反射调用方法 */
	public Object invokeMethod(String methodName, Object[] arg) throws Exception {
		// Looks up a public method by name on the runtime class of mConnectivityManager; every
		// caller here passes null, which selects the no-argument overload and calls it without
		// arguments. Reflection errors propagate to the caller.
		Class ownerClass = mConnectivityManager.getClass();
		Class[] argsClass = null;
		if (arg != null) {
			argsClass = new Class[] { arg.getClass() };
		}
		Method method = ownerClass.getMethod(methodName, argsClass);
		return method.invoke(mConnectivityManager, arg);

	}

	/**
	 * Looks up a public method taking one primitive boolean, and the boxed value is unwrapped by
	 * Method.invoke; used for setMobileDataEnabled with the negation of the current state.
	 */
	public Object invokeBooleanArgMethod(String methodName, boolean value) throws Exception {
		Class ownerClass = mConnectivityManager.getClass();
		Class[] argsClass = new Class[1];
		argsClass[0] = boolean.class;
		Method method = ownerClass.getMethod(methodName, argsClass);
		return method.invoke(mConnectivityManager, value);

	}

	/**
	 * 判断是不是自动亮度
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		// getInt without a default throws when SCREEN_BRIGHTNESS_MODE is absent; that case and any
		// other failure count as not automatic.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			return false;
		}
		return automicBrightness;
	}

	/**
	 * 根据用户的设置通过系统API获得用户的屏幕亮度。
	 */
	public static int getScreenBrightness(Context activity) {
		// Returns 0 if the brightness setting cannot be read; the parameter only needs to be a
		// Context.
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	/**
	 * 停止自动亮度调节
	 */
	public static void stopAutoBrightness(Context activity) {
		// Writing system settings needs the WRITE_SETTINGS permission; the BrightnessObserver
		// registered on this setting reacts to the write.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 开启亮度自动调节
	 */
	public static void startAutoBrightness(Context activity) {
		// Counterpart of stopAutoBrightness; the widget calls it only above API level 7.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 保存Android系统亮度的值，单位是0~255，并通知变化。
	 */
	public static void saveBrightness(ContentResolver aContentResolver, int brightnessValue) {

		// Stores the level and notifies observers of the screen_brightness URI; BrightnessObserver
		// watches the mode URI instead, so this notification does not reach it.
		Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");

		android.provider.Settings.System.putInt(aContentResolver, "screen_brightness", brightnessValue);

		aContentResolver.notifyChange(uri, null);

	}

	/**
	 * 返回当前系统的API级别
	 */
	public static int determineAPI() {
		// Parses the string form of the API level, for example "8" becomes 8.
		int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
		return API_LEVEL;
	}

	/**
	 * Handles a tap: picks the switch by its label, changes the real setting and writes the
	 * matching icon into the srcArr entry at position. It does not repaint the button; onTouch
	 * does that after it returns.
	 */
	public void setSwitchWidgetImg(String switchItem, int position) {
		if (switchItem.equals("GPRS/3G")) {
			// Below API level 10 the tap only shows the version_prompt toast.
			if (determineAPI() < 10) {
				Toast.makeText(getContext(), getContext().getString(R.string.version_prompt), Toast.LENGTH_SHORT).show();
			} else {
				try {
					Object[] arg = null;
					// Reads the current state right before toggling; if the read fails, the
					// previously cached value is used.
					isMobileDataEnable = (Boolean) invokeMethod("getMobileDataEnabled", arg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Sets the opposite of the state just read: if data was on, it is turned off,
					// the off icon is stored and the cache flips to false.
					invokeBooleanArgMethod("setMobileDataEnabled", !isMobileDataEnable);
					if (isMobileDataEnable) {
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);
					} else {
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_on);
					}
					isMobileDataEnable = isMobileDataEnable ? false : true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (switchItem.equals(voice_txt)) {
			// Cycles normal to vibrate to silent and back to normal, setting ringer and
			// notification vibration to match and storing the new mode's icon.
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_vibrate);
			} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_on);
			} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
				audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_off);
			}
		} else if (switchItem.equals(flight_mode) && Build.VERSION.SDK_INT >= 17) {
			// From API 17 only the system may switch airplane mode, so its settings screen opens, as
			// for GPS. The system's broadcast then refreshes the icon.
			Intent airplaneSettings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			airplaneSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().getApplicationContext().startActivity(airplaneSettings);
		} else if (switchItem.equals(flight_mode)) {
			// Before API level 17 the setting is written directly. From off: the on icon is
			// stored, 1 is written, and the broadcast carries state true.
			boolean status = Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;// 数据库共享
			if (status) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_off);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_on);
			}
			int airplaneModeValue = status ? 0 : 1;
			Settings.System.putInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, airplaneModeValue);
			Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			airplaneIntent.putExtra("state", !status);
			// The broadcast also reaches this view's own receiver, which re-reads the setting and
			// confirms the icon.
			getContext().sendBroadcast(airplaneIntent);

		} else if (switchItem.equals(bluetooth_txt)) {
			// enable and disable take effect asynchronously, so the icon shows the requested
			// state; ACTION_STATE_CHANGED later re-reads the real state.
			if (bluetoothManager.isEnabled()) {
				bluetoothManager.disable();
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_off);
			} else {
				bluetoothManager.enable();
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_on);
			}
		} else if (switchItem.equals(screen_dir)) {
			// Flips the stored value between "0" and "1" and stores the icon for the new value.
			if (Settings.System.getString(getContext().getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")) {
				Settings.System.putString(getContext().getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "1");
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_on);
			} else {
				Settings.System.putString(getContext().getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_off);
			}
		} else if (switchItem.equals("GPS")) {
			// GPS is not changed here; location settings open, and LocationObserver repaints the
			// icon when the allowed providers change.
			Intent intentv = new Intent();
			intentv.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Starting an activity from the application context, which is not an Activity,
			// requires FLAG_ACTIVITY_NEW_TASK.
			intentv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().getApplicationContext().startActivity(intentv);
		} else if (switchItem.equals(flash_light)) {
			// Opens the FlashLight screen; the stored icon is left unchanged.
			Intent intent_flashlight = new Intent();
			// 第一个参数是应用程序上下文，第二个是要启动的组件类
			intent_flashlight.setClass(getContext().getApplicationContext(), FlashLight.class);
			intent_flashlight.setAction("android.intent.action.VIEW");
			intent_flashlight.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().getApplicationContext().startActivity(intent_flashlight);
		}

		else if (switchItem.equals(getContext().getString(R.string.screen_light))) {

			// Reads both the current level and the mode so that turning auto off can keep the
			// present brightness.
			nowLight = getScreenBrightness(getContext());
			Logger.d("nowLight=" + nowLight);
			isAutoLight = isAutoBrightness(getContext().getContentResolver());
			Logger.d("isAutoLight=" + isAutoLight);
			// 如果是自动亮度则关闭，否则开启
			if (isAutoLight) {

				// Turning auto off: the mode becomes manual, the level is applied to the window as
				// a fraction (128 gives 128 / 255 ≈ 0.50) and saved. The cast requires the view's
				// context to be an Activity.
				stopAutoBrightness(getContext());
				WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
				lp.screenBrightness = (float) (nowLight / 255.0);
				((Activity) getContext()).getWindow().setAttributes(lp);
				saveBrightness(getContext().getContentResolver(), nowLight);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_off);
			} else {
				// Auto-brightness is only enabled above API level 7; otherwise a toast explains
				// it.
				if (determineAPI() > 7) {
					startAutoBrightness(getContext());
					((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_auto);
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.antobt_edition_hit), Toast.LENGTH_SHORT).show();
				}

			}
		} else if (switchItem.equals("WIFI")) {
			// setWifiEnabled is asynchronous; the Wi-Fi broadcasts later re-read the real state
			// and repaint.
			if (wifiManager.isWifiEnabled() == true) {
				wifiManager.setWifiEnabled(false);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_off);
			} else {
				wifiManager.setWifiEnabled(true);
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_on);
			}
		}
	}

	/**
	 * Used only for GPS: the first argument is not read, and the icon is always from the GPS pair.
	 * Only positions 0 to 3 have a button to repaint; others change just the model.
	 */
	public void setSwitchMakeImg(String switchPosition, int position, boolean isOpen) {

		if (isOpen) {
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_on);
			Logger.d("onProviderEnabled(true)");
		} else {
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_off);
			Logger.d("onProviderEnabled(false)");
		}
		switch (position) {
		case 0:
			btn_switch_1.setImageResource(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_img());
			break;
		case 1:
			btn_switch_2.setImageResource(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_img());
			break;
		case 2:
			btn_switch_3.setImageResource(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_img());
			break;
		case 3:
			btn_switch_4.setImageResource(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_img());
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one map per element of img_gv, so the list is as long as the icon list; the label
	 * comes from ic_tv at the same index.
	 */
	private ArrayList<Map<String, Object>> getData() { // 填充控件

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < img_gv.size(); i++) {
			SingleSwitchEntery msg = new SingleSwitchEntery();
			msg.setIc_img(img_gv.get(i));
			msg.setIc_tv(ic_tv[i]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SingleSwitchInfo", msg);
			list.add(map);
		}
		return list;
	}

	/**
	 * Acts only on ACTION_UP and always returns false, so the button still gets its normal touch
	 * handling. Tapping switcher_2 takes the label at index 1, calls setSwitchWidgetImg with
	 * position 1, then repaints btn_switch_2 from the updated entry.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.switcher_1:
				setSwitchWidgetImg(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_tv(), 0);
				btn_switch_1.setImageResource(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_img());
				break;
			case R.id.switcher_2:
				setSwitchWidgetImg(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_tv(), 1);
				btn_switch_2.setImageResource(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_img());
				break;
			case R.id.switcher_3:
				setSwitchWidgetImg(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_tv(), 2);
				btn_switch_3.setImageResource(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_img());
				break;
			case R.id.switcher_4:
				setSwitchWidgetImg(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_tv(), 3);
				btn_switch_4.setImageResource(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_img());
				break;
			case R.id.btn_switcher_more:
				// The list is handed over through a static setter before the dialog is built, so
				// the dialog gets the current srcArr.
				SwitchDialog.setSrcDate(srcArr);
				SwitchDialog switchDialog = new SwitchDialog(getContext(), R.style.SwitcheDialog);
				switchDialog.show();
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * A long press on the strip is turned into a click, and its result is the value performClick
	 * returns.
	 */
	@Override
	public boolean onLongClick(View v) {

		return performClick();
	}

	/**
	 * Refresh counterpart of setSwitchWidgetImg: it reads each setting's real state without
	 * changing it, stores the matching icon at position and repaints the button if position is 0
	 * to 3.
	 */
	public void timerUpdateSrcarr(String switchItem, int position) {

		Logger.d("switchItem(timerUpdateSrcarr)=" + switchItem);
		if (switchItem.equals("WIFI")) {
			Logger.d("switchItem.equals(WIFI)=" + wifiManager.isWifiEnabled());
			if (wifiManager.isWifiEnabled()) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_on);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_off);
			}
		} else if (switchItem.equals("GPRS/3G")) {
			if (determineAPI() < 10) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);
			} else {
				// On a failed read the cached value decides the icon, as in setSwitchWidgetImg.
				try {
					Object[] arg = null;
					isMobileDataEnable = (Boolean) invokeMethod("getMobileDataEnabled", arg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (isMobileDataEnable) {
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_on);
					} else {
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (switchItem.equals(voice_txt)) {
			if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_on);
			} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_off);
			} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_vibrate);
			}

		} else if (switchItem.equals(flight_mode)) {
			boolean status = Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;// 数据库共享
			if (status) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_on);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_off);
			}
		} else if (switchItem.equals(bluetooth_txt)) {
			if (bluetoothManager.isEnabled()) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_on);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_off);
			}
		} else if (switchItem.equals(screen_dir)) {
			if (Settings.System.getString(getContext().getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_off);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_on);
			}
		} else if (switchItem.equals("GPS")) {
			if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_on);
			} else {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_off);
			}
		} else if (switchItem.equals(flash_light)) {
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_flash_light_state_off);

		} else if (switchItem.equals(getContext().getString(R.string.screen_light))) {
			isAutoLight = isAutoBrightness(getContext().getContentResolver());
			if (isAutoLight) {

				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_auto);
			} else {

				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_off);
			}
		}
		// Positions from 4 upward have no button on the strip and only their model entry changes.
		switch (position) {
		case 0:
			btn_switch_1.setImageResource(((SingleSwitchEntery) srcArr.get(0).get("SingleSwitchInfo")).getIc_img());
			break;
		case 1:
			btn_switch_2.setImageResource(((SingleSwitchEntery) srcArr.get(1).get("SingleSwitchInfo")).getIc_img());
			break;
		case 2:
			btn_switch_3.setImageResource(((SingleSwitchEntery) srcArr.get(2).get("SingleSwitchInfo")).getIc_img());
			break;
		case 3:
			btn_switch_4.setImageResource(((SingleSwitchEntery) srcArr.get(3).get("SingleSwitchInfo")).getIc_img());
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes every entry whose label equals switchItem; if no entry has that label, nothing
	 * happens.
	 */
	public void startReceiver(String switchItem) {
		for (int i = 0; i < srcArr.size(); i++) {
			if (((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals(switchItem)) {
				timerUpdateSrcarr(switchItem, i);
			}
		}
	}

	/**
	 * 广播接收
	 * 
	 * 
	 */

	class Switch_BroadcastReceiver extends BroadcastReceiver {

		/**
		 * Maps each received action to a label and refreshes that switch through startReceiver;
		 * actions without a branch are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				startReceiver(voice_txt);
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				startReceiver(bluetooth_txt);
			} else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				startReceiver(flight_mode);
			} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")
					|| intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				startReceiver("WIFI");
			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A connectivity change can come from either mobile data or Wi-Fi, so both entries
				// are re-read.
				startReceiver("GPRS/3G");
				startReceiver("WIFI");
			}
		}
	}

}
