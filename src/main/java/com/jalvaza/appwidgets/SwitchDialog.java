/*
 * Shows a dialog with a grid of system switches. The switches are Wi-Fi, mobile data, ringer mode,
 * airplane mode, Bluetooth, auto-rotation, GPS, flashlight and screen brightness, plus a
 * brightness slider. Every grid cell is a map in the static srcArr list holding a
 * SingleSwitchEntery under "SingleSwitchInfo". Its label picks the switch and its image id is the
 * icon the adapter draws. A tap changes the system setting, or opens a settings screen, and sets
 * the icon at once. Broadcast receivers, content observers and CResolverHandler later re-read the
 * real state through timerUpdateSrcarr and redraw the icons. setSrcDate must run before the dialog
 * is shown, and onBackPressed hands the list to SwitchWidgetApp.updateDataHander.
 */
package com.jalvaza.appwidgets;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The dialog is also the listener for its own brightness SeekBar, so slider moves reach
 * onProgressChanged below.
 */
public class SwitchDialog extends Dialog  implements SeekBar.OnSeekBarChangeListener{

	
	private WifiManager wifiManager;
	private ConnectivityManager mConnectivityManager;
	private AudioManager audio;
	private BluetoothAdapter bluetoothManager;
	private LocationManager mLocationManager;
	/**
	 * Boxed value that stays null until the reflective getMobileDataEnabled call has succeeded
	 * once; the toggle and refresh code both unbox it inside try blocks.
	 */
	private Boolean isMobileDataEnable;
	/**
	 * Watches the airplane-mode setting and posts to CResolverHandler, which refreshes every icon.
	 */
	private AirPlaneContentResolver aContentResolver;
	/**
	 * Kept so onDestroy can unregister the GPS observer registered in onCreate.
	 */
	private ContentObserver locationObserver;
	/**
	 * Field and class share one name, so inside the dialog CResolverHandler refers to this field;
	 * onCreate creates it on the thread running the dialog, so its messages are handled there.
	 */
	private CResolverHandler CResolverHandler;
	/**
	 * Refreshes every icon when the active network is reported as Wi-Fi.
	 */
	public NetWorkReceice nStateReceice;
	private SeekBar mSeekBar;
	/**
	 * One receiver registered under five filters in onCreate; a single unregisterReceiver in
	 * onDestroy removes all of them.
	 */
	private Switch_BroadcastReceiver switch_Broad;
	/**拖动条布局*/
	private LinearLayout seekBar_layout;
	/**
	 * True when the system brightness mode is automatic; the slider row is hidden while it holds.
	 */
	private boolean isAutoLight = false;
	/**屏幕当前亮度值*/
	private int nowLight = 0;
	private ImageView light_view;

	LinearLayout switch_dialog_ly;
	ArrayList<Integer> img_gv;
	public static final String CONNECTIVITY_CHANGE_ACTION= "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Holds ViewHolders by grid position, filled in getView when a new item view is inflated for
	 * that position.
	 */
	private HashMap<Integer, SingleOnOffAdapter.ViewHolder> mViewCache = new HashMap<Integer, SingleOnOffAdapter.ViewHolder>(); 
	/**
	 * Static so the observers and handlers can notify it after any change to srcArr.
	 */
	public static SingleOnOffAdapter singleSwitchAdapter = null;
	
	/**原始数据集*/
	public static ArrayList<Map<String, Object>> srcArr;

	/**墙纸管理器*/
	WallpaperManager wManager;
	
	public SwitchDialog(Context context) {
		super(context);    
	}

	public SwitchDialog(Context context, int theme) {
		super(context, theme);
	}
	


	/**
	 * Registers the receivers and observers that keep icons current, reads the current brightness
	 * state, then builds the grid and its tap handler. srcArr must already be set, since its size
	 * is logged here and the adapter wraps it.
	 */
	protected  void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.switch_ly);
		
		// 注册位于 Intent.Filter 中的蓝牙BroadcastReceiver
		switch_Broad=new Switch_BroadcastReceiver();
		// The same switch_Broad instance is registered under each filter below, so every action
		// reaches one onReceive.
		IntentFilter intentFilter_blue = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		getContext().registerReceiver(switch_Broad, intentFilter_blue);
		//注册位于 Intent.Filter 中的Wifi BroadcastReceiver
		IntentFilter intentFilter_wifi= new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The supplicant and vibrate-setting actions added below match no branch in
		// Switch_BroadcastReceiver.onReceive, so those broadcasts are received and ignored.
		intentFilter_wifi.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter_wifi.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		getContext().registerReceiver(switch_Broad, intentFilter_wifi);
				//注册位于 Intent.Filter 中的飞行模式BroadcastReceiver
		IntentFilter intentFilter_fly = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		getContext().registerReceiver(switch_Broad, intentFilter_fly);
		//注册位于 Intent.Filter 中的声音BroadcastReceiver
		IntentFilter intentFilter_AudioManager = new IntentFilter();  
		intentFilter_AudioManager.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		intentFilter_AudioManager.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);	
		getContext().registerReceiver(switch_Broad, intentFilter_AudioManager);
				//注册位于 Intent.Filter 中的GPRS/3G状态BroadcastReceiver
		IntentFilter intentFilter_apn = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION carries the same action string as CONNECTIVITY_CHANGE_ACTION, which
		// onReceive checks to refresh the data and Wi-Fi icons.
		getContext().registerReceiver(switch_Broad, intentFilter_apn);

		
		switch_dialog_ly=(LinearLayout)this.findViewById(R.id.switch_dialog_ly);
		
		
		// Throws NullPointerException if setSrcDate has not been called before the dialog is
		// created.
		Logger.d("srcArr="+srcArr.size());
		wifiManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		bluetoothManager = BluetoothAdapter.getDefaultAdapter();	
		mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		/*****************************************【关于亮度的控制】****************************************/
		seekBar_layout=(LinearLayout)this.findViewById(R.id.seekbar_layout);
		
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
		light_view=(ImageView)findViewById(R.id.light_view);

		/**获取屏幕当前亮度值*/
		nowLight=getScreenBrightness(getContext());
		Logger.d("在初始化中获取屏幕的亮度nowLight："+nowLight);
		/**获取亮度模式*/
		isAutoLight = isAutoBrightness(getContext().getContentResolver());

		

		// Manual brightness gets the slider and a floor of 20 on the 0 to 255 scale. For example,
		// a stored value of 12 becomes 20, and the window gets 20/255 ≈ 0.078. The same path runs
		// unconditionally when SwitchWidgetApp.determineAPI() reports 7 or lower.
		if (SwitchWidgetApp.determineAPI()<=7) {
			seekBar_layout.setVisibility(View.VISIBLE);
			if(nowLight<20){
				nowLight=20;
			}
			// The listener is attached only further down, so this setProgress does not run
			// onProgressChanged and its clamps.
			mSeekBar.setProgress(nowLight);			
			/**将该APP当前亮度值设置为当前屏幕亮度值*/
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Window brightness is a 0 to 1 fraction, while the system setting uses 0 to 255,
			// hence the division.
			lp.screenBrightness =(float)(nowLight/255.0);//获取并设置亮度
			getWindow().setAttributes(lp);
			/**更改当前屏幕亮度*/
			saveBrightness(getContext().getContentResolver(),nowLight);
		} else {
			if(!isAutoLight){
				seekBar_layout.setVisibility(View.VISIBLE);	
				/**手动模式下亮度值不低于20*/					
				if(nowLight<20){
					nowLight=20;
				}
				mSeekBar.setProgress(nowLight);			
				/**将该APP当前亮度值设置为当前屏幕亮度值*/
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness =(float)(nowLight/255.0);//获取并设置亮度
				getWindow().setAttributes(lp);		
				saveBrightness(getContext().getContentResolver(),nowLight);
			}else{
				// Under automatic mode the slider is hidden but keeps its space, as INVISIBLE
				// does.
				seekBar_layout.setVisibility(View.INVISIBLE);
				
			}
		
		}
		// Attached after the initial setProgress calls so that only later changes, from the user
		// or from the brightness tap, write the setting.
		mSeekBar.setOnSeekBarChangeListener(this);
		/**********************************************************************************************/
		

		
		DragGridView SingleSwitchView = (DragGridView)findViewById(R.id.gride);
		SingleSwitchView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		// The adapter wraps srcArr itself, so writes to entries or their order show up after a
		// notify call.
		singleSwitchAdapter = new SingleOnOffAdapter(getContext());
		SingleSwitchView.setAdapter(singleSwitchAdapter);

		//设置每个ITEM的事件
		SingleSwitchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View v, int postion, long id) {
				// The tapped entry's label picks the branch. "WIFI", "GPRS/3G" and "GPS" are
				// literal; the others come from string resources, so labels stored in srcArr must
				// match the current locale's strings.
				String  switchItem= ((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).getIc_tv();
				Logger.d("switchItem="+switchItem);
				if (switchItem.equals("WIFI")) {
					if(wifiManager.isWifiEnabled() ){			
					 	
						// The icon is set from the state before the toggle; the Wi-Fi broadcasts
						// later make timerUpdateSrcarr re-read the real state.
						wifiManager.setWifiEnabled(false);
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_off);
						wifiManager.setWifiEnabled(false);
	
					}else{
						
						wifiManager.setWifiEnabled(true);
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_on);
						                         
					}
				
				}else if (switchItem.equals("GPRS/3G")) {
					// Below API 10 the reflective data methods are not used, and only a notice is
					// shown.
					if (determineAPI()<10) {
						Toast.makeText(getContext(), getContext().getString(R.string.version_prompt), 0).show();
					} else {
						try {
							final Object[] arg = null;
							// getMobileDataEnabled is looked up on the ConnectivityManager by
							// reflection with no arguments, since arg is null.
							isMobileDataEnable=(Boolean) invokeMethod("getMobileDataEnabled", arg);
						} catch (Exception e) {
							e.printStackTrace();
						}													
						try {
							// The icon is chosen from the value read before the toggle, which is
							// why it looks inverted. The setter receives the negation first, so the
							// icon only changes when it succeeds. If the
							// getter has never succeeded, isMobileDataEnable is null; unboxing it
							// throws, the catch below takes the exception, and nothing is toggled.
							invokeBooleanArgMethod("setMobileDataEnabled", !isMobileDataEnable);
							if(isMobileDataEnable){
								((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);					
							}else{
								((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_on);					
							}
							isMobileDataEnable=!isMobileDataEnable;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if (switchItem.equals(getContext().getString(R.string.voice_txt))) {
					// Cycles the ringer mode NORMAL → VIBRATE → SILENT → NORMAL. Only one branch
					// runs per tap, and vibration is turned off only on entering silent.
					if(audio.getRingerMode()==AudioManager.RINGER_MODE_NORMAL ){
						audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_vibrate);
					}else if(audio.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
						audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_on);
					}else if (audio.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
						audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
						audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_off);
					}
				}else if (switchItem.equals(getContext().getString(R.string.flight_mode)) && Build.VERSION.SDK_INT >= 17) {
					// From API 17 only the system may switch airplane mode, so its settings
					// screen opens, as for GPS. The system's broadcast updates the icon.
					Intent intent =new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
					// NEW_TASK is needed because the activity is started from the application
					// context, not from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().getApplicationContext().startActivity(intent);
				}else if (switchItem.equals(getContext().getString(R.string.flight_mode))) {
                    	// Before API 17 the app writes the airplane setting itself. The icon set
                    	// next reflects the value read here, before the write. The observer on
                    	// this setting then fires, and CResolverHandler redraws all icons from the
                    	// stored value.
                    	boolean status = (Settings.System.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)!= 0);
						Logger.d("status（按钮飞行模式中）="+status);
					if(status){
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_on);
						if (!wifiManager .isWifiEnabled()) {
							Logger.d("在飞行模式关闭中进来设置WIFI为真的1");
							Logger.d("在飞行模式关闭中进来设置WIFI为真的2");
						}
						Logger.d("wifiManager.isWifiEnabled(SwitchDialog)(status=true)="+wifiManager .isWifiEnabled());
					}else{
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_off);
						Logger.d("在飞行模式关闭准备设置WIFI为真的(!wifiManager.isWifiEnabled())="+(!wifiManager.isWifiEnabled()));
						Logger.d("wifiManager.isWifiEnabled(SwitchDialog)(status=false)="+wifiManager.isWifiEnabled());
					}
					// Inverts the stored flag: on (1) becomes 0 and off (0) becomes 1.
					int i=status ? 0:1;
					Settings.System.putInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, i);
					Intent airplane_intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					airplane_intent.putExtra("state", !status);
					// The broadcast carries the new state in the "state" extra; switch_Broad also
					// receives it and refreshes the airplane icon.
					getContext().sendBroadcast(airplane_intent);
			    
				}else if(switchItem.equals(getContext().getString(R.string.bluetooth_txt))){
					// enable() and disable() start the change in the background;
					// ACTION_STATE_CHANGED later makes timerUpdateSrcarr redraw the icon from the
					// adapter's real state.
					if(bluetoothManager .isEnabled()){
						bluetoothManager .disable();
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_off);
					}else{
						bluetoothManager .enable();
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_on);
					}
								
				}else if (switchItem.equals(getContext().getString(R.string.screen_dir))) {
					// Auto-rotation is kept as the string "0" (off) or anything else (on); a
					// missing setting returns null, and the equals call below would throw.
					String d=Settings.System.getString(getContext().getApplicationContext().getContentResolver(),  
                    Settings.System.ACCELEROMETER_ROTATION);
					if (d.equals("0"))  {
						Settings.System.putString(getContext().getApplicationContext().getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, "1"); 	 
						 ((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_on);
						
					}else
					{
						Settings.System.putString(getContext().getApplicationContext().getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION, "0"); 	 
						((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_off);
						
						
					}
					
				}else if (switchItem.equals("GPS")) {
					// GPS is not switched here; the settings screen opens, and locationObserver
					// updates the icon when the provider setting changes.
					Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().getApplicationContext().startActivity(intent);

				}else if (switchItem.equals(getContext().getString(R.string.flash_light))) {
					// The flashlight is its own activity; its icon is always drawn off by
					// timerUpdateSrcarr.
					Intent intent_flashlight =new Intent();
					intent_flashlight.setClass(getContext().getApplicationContext(), FlashLight.class);
					intent_flashlight.setAction(Intent.ACTION_VIEW);
					intent_flashlight.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().getApplicationContext().startActivity(intent_flashlight);
					
				}else if (switchItem.equals(getContext().getString(R.string.screen_light))) {
					/**获取屏幕当前亮度值*/
					nowLight=getScreenBrightness(getContext());
					// Brightness is re-read on each tap because the mode or level may have changed
					// since onCreate.
					Logger.d("nowLight="+nowLight);
					/**获取亮度模式*/
					isAutoLight = isAutoBrightness(getContext().getContentResolver());
				
					/**系统版本7及以下时只给出提示*/
					if (SwitchWidgetApp.determineAPI()<=7) {
						// At API 7 or lower, as reported by SwitchWidgetApp.determineAPI(), the
						// mode is not switched; only a notice is shown.
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.antobt_edition_hit), Toast.LENGTH_SHORT).show();
					}else {
						// Automatic mode becomes manual with the slider shown, and manual becomes
						// automatic with it hidden. The icon records the new mode.
						if (isAutoLight) {
							stopAutoBrightness(getContext());//停止自动亮度模式
							seekBar_layout.setVisibility(View.VISIBLE);
							// When switching to manual with a level under 20, the level is set to
							// 85 rather than to the 20 floor used in onCreate. The setProgress
							// call then runs onProgressChanged, because the listener is attached
							// by now.
							if(nowLight<20){
								nowLight=85;
							}
							mSeekBar.setProgress(nowLight);
							
							
							/**将该APP当前亮度值设置为当前屏幕亮度值*/
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.screenBrightness =(float)(nowLight/255.0);//获取并设置亮度
							getWindow().setAttributes(lp);
							/**更改当前屏幕亮度*/
							saveBrightness(getContext().getContentResolver(),nowLight);
							((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_off);
		
						}else{
							// Only the mode changes here; the stored brightness level stays as it
							// was.
							startAutoBrightness(getContext());//开启自动亮度模式
							seekBar_layout.setVisibility(View.INVISIBLE);
							((SingleSwitchEntery) srcArr.get(postion).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_auto);
							
						}		
					}
				}
				Log.d("mxt", "打印出来的ITEM是多少："+postion);
				
				TextView singTv=(TextView)v.findViewById(R.id.ic_tv);
				// Rebuilds every visible cell, so a tap's icon change appears at once.
				singleSwitchAdapter.notifyDataSetInvalidated();
			}
		});
		/**************************【设置当GPS状态满足改变条件时，及时作出反应】************************/
		getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.System.LOCATION_PROVIDERS_ALLOWED), false, locationObserver = new ContentObserver(new Handler()) {
				
				@Override
				public void onChange(boolean selfChange) {
					
					super.onChange(selfChange);
					// Each change to the allowed location providers re-reads the GPS provider and
					// sets the icon on every entry labelled "GPS" through setSwitchMakeImg.
					if(mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
						for (int i = 0; i < srcArr.size(); i++) {
							if(((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals("GPS")){
								setSwitchMakeImg("GPS", i, true);
							}
						}
					}else{
						for (int i = 0; i < srcArr.size(); i++) {
							if(((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals("GPS")){
								setSwitchMakeImg("GPS", i, false);
							}
						}
					}
				}

				
		});
		/**************************【开始监听飞行模式】************************/
		     CResolverHandler=new CResolverHandler();		     
		     // The observer posts to CResolverHandler, so an airplane change from anywhere
		     // refreshes every icon, not only the airplane one.
		     aContentResolver=new AirPlaneContentResolver(getContext(),CResolverHandler);
		     Uri airPlane_uri = Settings.System.getUriFor(Settings.Global.AIRPLANE_MODE_ON);
		     getContext().getContentResolver().registerContentObserver(airPlane_uri, false, aContentResolver);
		/**************************【开始监听WIFI某种情况_NetWorkReceiver】************************/
	         nStateReceice=new NetWorkReceice();
	        // Registered separately from switch_Broad for the same action, so a connectivity
	        // change reaches both receivers.
	        IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(CONNECTIVITY_CHANGE_ACTION);    
			getContext().registerReceiver(nStateReceice, iFilter);
					
			
	}

	
	protected void onStart() {
		
		super.onStart();
		Logger.d("onStart=========================");
	}

	/*******************【模拟反射调用APN】 *****************************/
	public Object invokeMethod(String methodName, Object[] arg) throws Exception{

		// Callers pass a null arg, so argsClass stays null and getMethod finds the no-argument
		// method; invoke with a null array then calls it with no arguments. Any reflection failure
		// is thrown to the caller.
		Class ownerClass = mConnectivityManager.getClass();

		Class[] argsClass = null;
		if (arg != null) {
			argsClass = new Class[1];
			argsClass[0] = arg.getClass();
		}

		Method method = ownerClass.getMethod(methodName, argsClass);

		return method.invoke(mConnectivityManager, arg);
	}
	
	/**
	 * Looks up a method taking a primitive boolean, which a wrapper class in the parameter list
	 * would not match, and passes value autoboxed through invoke.
	 */
	public  Object invokeBooleanArgMethod(String methodName, boolean value) throws Exception{

		Class ownerClass = mConnectivityManager.getClass();

		Class[] argsClass = new Class[1];
		argsClass[0] = boolean.class;

		Method method = ownerClass.getMethod(methodName, argsClass);

		return method.invoke(mConnectivityManager, value);
	}

    /**
     *【判断是否是自动亮度调节模式】
     * @param contentResolver
     * @return boolean
     */
	public static  boolean isAutoBrightness(ContentResolver contentResolver) {		
		   // Any failure reading the mode, such as a missing setting, reports manual, so callers
		   // show the slider.
		   boolean isAuto=false;
		  try {
		    isAuto = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;//SCREEN_BRIGHTNESS_MODE_MANUAL:设置的为手动

		 } catch (Exception e) {
		  
			 isAuto = false;

		 }
		 return isAuto;
	}
	
	/**
	 * 【获取当前屏幕亮度】
	 * @param activity
	 * @return int
	 */
	public static int getScreenBrightness(Context activity) {
		// Returns 0 when the setting cannot be read; onCreate then raises it to the 20 floor.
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
	 *【关闭自动亮度调节】
	 * @param activity
	 */
	public static  void stopAutoBrightness(Context activity) 
    {
        // Writes the system-wide mode, so it affects the whole device, not only this window.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        
    }

	public static  void startAutoBrightness(Context activity) 
    {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

	/**
	 * Stores a level on the 0 to 255 scale, then calls notifyChange on that setting's URI so
	 * observers of the brightness setting hear of it.
	 */
	public static  void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		android.provider.Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		resolver.notifyChange(uri, null);
	}

	
	/********************************【判断手机系统的版本】***************************/
	public static int determineAPI() {	
		 // Parses the legacy string field Build.VERSION.SDK into the API level, such as "10" → 10.
		 int API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
		 return API_LEVEL;		
	}
	
	/**********************【SeekBar进度拖动事件】*****************************/
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {	
		/** 设置灰色层*/
		light_view.setAlpha(progress>25?progress:50);

		// Three floors apply. The overlay alpha is the progress when above 25 and 50 otherwise.
		// The window fraction has a floor of 0.1, and the stored level a floor of 25. For example,
		// progress 20 gives alpha 50, window 0.1 (since 20/255 ≈ 0.078) and stored 25, while
		// progress 128 gives alpha 128, window ≈ 0.502 and stored 128.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness =(float)(progress/255.0)>0.1?(float)(progress/255.0):(float)(0.1);//获取并设置亮度
		getWindow().setAttributes(lp);
		/**更改当前屏幕亮度*/
		saveBrightness(getContext().getContentResolver(),progress<=25 ? 25: progress);			
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	/**
	 * After closing, sends message what=0 carrying srcArr, with its current order and icons, to
	 * SwitchWidgetApp.updateDataHander.
	 */
	public void onBackPressed() {
		super.onBackPressed();
        Message msg=new Message();
        msg.what=0;
        msg.obj=srcArr;
		SwitchWidgetApp.updateDataHander.sendMessage(msg);
	}
	/**
	 * Must be called before the dialog is created; the list is shared, not copied, so later
	 * changes here are visible to the caller.
	 */
	public static void setSrcDate(ArrayList<Map<String, Object>> src) {
		srcArr  = src;	
	}
	/**
	 * Dialog has no onDestroy of its own, so this call is the only place the method below runs.
	 */
	protected void onStop() {
		super.onStop();
		Logger.d("onStop==========================");
		onDestroy();
	}
	
    /**
     * switchPosition is not read; position picks the entry, and isOpen picks the on or off GPS
     * icon before the grid is refreshed.
     */
    public void setSwitchMakeImg(String switchPosition,int position,boolean isOpen){
    	if(isOpen){
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_on);
			Logger.d("onProviderEnabled(true)");
    	}else{
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_off);
			Logger.d("onProviderEnabled(false)");
    	}
		singleSwitchAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Re-reads one switch's real state and sets the icon of the entry at position, then notifies
	 * the adapter. No setting is changed here.
	 */
	public void timerUpdateSrcarr(String switchItem,int position) {		

		Logger.d("switchItem(timerUpdateSrcarr)(SwitchDialog)="+switchItem);
		if (switchItem.equals("GPRS/3G")) {
			// Below API 10 the mobile-data icon is always drawn off.
			if (determineAPI()<10) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);
			}else{
				try {
					final Object[] arg = null;
					// If this call fails and no earlier call succeeded, isMobileDataEnable stays
					// null. Unboxing it below then throws, the catch swallows it, and the icon is
					// left as it was.
					isMobileDataEnable=(Boolean) invokeMethod("getMobileDataEnabled", arg);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				try {
		
				
					if(isMobileDataEnable){
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_on);					
						
					
					}else{
						((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_apn_state_off);					
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		}else if (switchItem.equals(getContext().getString(R.string.voice_txt))) {
			Logger.d("mxt","进来了声音的改变"+audio.getRingerMode()+"位置："+position);
			// Each ringer mode has its own icon; any mode outside these three leaves the icon as
			// it was.
			if(audio.getRingerMode()==AudioManager.RINGER_MODE_NORMAL ){				
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_on);

			}else if(audio.getRingerMode()==AudioManager.RINGER_MODE_SILENT){
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_off);

			}else if (audio.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE){
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_sound_state_vibrate);
			}
		}else if (switchItem.equals(getContext().getString(R.string.flight_mode))) {
            	// A missing setting reads as 0, meaning airplane mode off.
            	boolean status = (Settings.System.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)!= 0);
				if(status){
					((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_on);
				}else{
					((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_air_mode_state_off);
				}
            
		
		}else if(switchItem.equals(getContext().getString(R.string.bluetooth_txt))){
			if(bluetoothManager .isEnabled()){
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_on);
			}else{
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_bluetooth_state_off);
			}
						
		}else if (switchItem.equals(getContext().getString(R.string.screen_dir))) {
			String d=Settings.System.getString(getContext().getApplicationContext().getContentResolver(),  
            Settings.System.ACCELEROMETER_ROTATION);
			// "0" means rotation is locked; any other value draws the auto-rotate icon on.
			if (d.equals("0"))  {
				  ((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_off);			 
				
			}else
			{
				
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_auto_rotate_state_on);
				
				
			}
			
		}else if (switchItem.equals("GPS")) {			
			if(mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_on);
			}else{
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_gps_off);
			}
		}else if (switchItem.equals(getContext().getString(R.string.flash_light))) {
			((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_flash_light_state_off);
			
		}else if (switchItem.equals(getContext().getString(R.string.screen_light))) {
			// The mode is re-read, and isAutoLight is updated as a side effect, which the next
			// slider visibility decision relies on.
			isAutoLight = isAutoBrightness(getContext().getContentResolver());
			if (isAutoLight) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_auto);
			}else{
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_brightness_off);
			}
		}else if (switchItem.equals("WIFI")) {
			Logger.d("wifiManager.isWifiEnabled(timerUpdateSrcarr（SwitchDialog）)="+wifiManager .isWifiEnabled());
			if (wifiManager .isWifiEnabled()) {
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_on);
			}else{
				((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).setIc_img(R.drawable.switcher_wifi_state_off);
			}
		}
		// Runs once per call, so a full refresh from CResolverHandler notifies the adapter once
		// per entry.
		singleSwitchAdapter.notifyDataSetChanged();
	
	
	}
	
	

	 /**
	  * Calling this twice, or before onCreate has registered everything, makes unregisterReceiver
	  * throw IllegalArgumentException.
	  */
	 protected void onDestroy()  {

		 // Unregisters the receivers and observers registered in onCreate; onStop calls it when the dialog is
		 // dismissed.
		 getContext().unregisterReceiver(nStateReceice);
		 getContext().unregisterReceiver(switch_Broad);
		 getContext().getContentResolver().unregisterContentObserver(locationObserver);
		 getContext().getContentResolver().unregisterContentObserver(aContentResolver);
	 
			
	 }	

	/**
	 * Compares labels exactly, so every entry whose label equals switchItem is refreshed, and an
	 * unknown label refreshes nothing.
	 */
	public void startReceiver(String switchItem){
		for(int i = 0; i < srcArr.size(); i++){
	    	  // Example: a ringer broadcast passes the voice_txt string, and only the entries with
	    	  // that label go through timerUpdateSrcarr.
	    	  if(((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv().equals(switchItem)){
	    		  timerUpdateSrcarr(switchItem,i);
	    	  }
	    }
	}
	 
	//各开关状态变化的BroadcastReceiver
	class Switch_BroadcastReceiver  extends BroadcastReceiver {

		/**
		 * Maps each received action to the label of the switch to refresh; actions that match no
		 * branch are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d("mxt","收到广播"+intent.getAction());
			// Throws NullPointerException for an intent with no action, since equals is called on
			// getAction().
			if(intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)){
				Logger.d("mxt","收到了声音的广播");
				startReceiver(SwitchDialog.this.getContext().getString(R.string.voice_txt));
			}else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
				Logger.d("mxt","收到了蓝牙的广播");
				startReceiver(SwitchDialog.this.getContext().getString(R.string.bluetooth_txt));
			}else if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
				Logger.d("mxt","收到了飞行模式的广播");
				startReceiver(SwitchDialog.this.getContext().getString(R.string.flight_mode));
			}else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					|| intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				Logger.d("mxt","收到了WIFI广播");
				startReceiver("WIFI");
				
			}else if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)){
				// A connectivity change can come from either mobile data or Wi-Fi, so both labels
				// are refreshed.
				Logger.d("mxt","收到了GPRS/3G广播");
				startReceiver("GPRS/3G");		
				startReceiver("WIFI");

				}
			
		
		}
	}
	/**
	 * Looks at the active network after each connectivity broadcast and triggers a full refresh
	 * only when that network's type name is WIFI, compared ignoring case.
	 */
	public class NetWorkReceice extends BroadcastReceiver {

		@Override
	     public void onReceive(Context context, Intent intent) {
			ConnectivityManager cManager = (android.net.ConnectivityManager)
					                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // Returns null when no network is active, in which case nothing is sent.
		    NetworkInfo nInfo = cManager.getActiveNetworkInfo();
	            if (nInfo != null){
	            	String wifi = nInfo.getTypeName();//获取网络类型名称
	            	// The if has no braces, so only the sendEmptyMessage line depends on it.
	            	if(wifi.equalsIgnoreCase("WIFI"))//再次判断是否wifi连接成功
	            	CResolverHandler.sendEmptyMessage(0);
	            }
		
	     }
	}
	//Handler
		private class CResolverHandler extends Handler{

			@Override
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
		
				// Ignores msg.what and msg.obj, so airplane messages (what 6) and Wi-Fi messages
				// (what 0) both redraw every entry from live system state.
				for(int i = 0; i < srcArr.size(); i++){
					  timerUpdateSrcarr(((SingleSwitchEntery) srcArr.get(i).get("SingleSwitchInfo")).getIc_tv(),i);
			      }
				// timerUpdateSrcarr has already notified once per entry, so this is one more
				// redraw after the loop.
				singleSwitchAdapter.notifyDataSetChanged();
	            /****************************测试语句*****************************/
				Logger.d("在调用到飞行模式的时候在CResolverHandler中做处理");
				/****************************测试语句*****************************/
			}
			
			
		}
		
		
	/**********************************【飞行模式监听】*****************************************/			
		public class AirPlaneContentResolver extends ContentObserver {
			
			/**
			 * Every change is forwarded to this handler; with the dialog's CResolverHandler, that
			 * means a full icon refresh.
			 */
			private Handler mHandler;
			private Context mContext;
			public static final String TAG = "AirPlaneContentResolver";
			/**
			 * Used as msg.what, which CResolverHandler does not check.
			 */
			private static final int MSG_AIRPLANE=6;
           
			/**
			 * The handler goes to super as well, so onChange runs on that handler's thread.
			 */
			public AirPlaneContentResolver (Context c, Handler handler) {
				super(handler);
				mContext = c;
				
		        mHandler=handler;

			}
	         

			/**
			 * Reads through the dialog's getContext(), not mContext, and uses the getInt variant
			 * with no default, which throws when the setting is missing.
			 */
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Logger.d("飞行模式发生了改变！！！");
				try {
					int isAirPlane;
					// A missing setting lands in the catch below, so it is logged and no message
					// is sent.
					isAirPlane = Settings.System.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
				      // The new value is sent as msg.obj, though the receiving handler refreshes
				      // from the settings itself.
				      mHandler.obtainMessage(MSG_AIRPLANE, Integer.valueOf(isAirPlane)).sendToTarget();

				} catch (Settings.SettingNotFoundException e) {
					Logger.d("AirPlaneContentResolver:  在获取飞行模式的时候报的错误！！！");
					e.printStackTrace();
				}

				
			}
		}
		
		
		
		/**********************【自定义ArrayAdapter,用于Grideview】*******************/
		class SingleOnOffAdapter extends ArrayAdapter<Map<String, Object>> {
			private Context mContext;
			
			private LayoutInflater inflater;
			
			/**
			 * Backed directly by the static srcArr, so getCount and getItem reflect that list and
			 * setSrcDate must run first.
			 */
			SingleOnOffAdapter(Context mContext) {
				super(mContext, R.layout.single_on_off_item, srcArr);
				this.mContext = mContext;
				inflater = LayoutInflater.from(this.mContext);
			}
			@Override
	        public int getItemViewType(int position) {
	            return -1;
	        }
			
			
			/**
			 * Returns the shared static list itself, not a copy.
			 */
			public ArrayList<Map<String,Object>> getList(){
				return srcArr;
				
				
			}
			/**
			 * Swaps two entries in srcArr and notifies the grid. Ordering the indexes first does
			 * not change the result, because a swap is symmetric: exchange(5, 2) and exchange(2,
			 * 5) both swap entries 2 and 5.
			 */
			public void exchange(int startPosition, int endPosition){
				if(startPosition>endPosition){
					 int position = startPosition;
					 startPosition = endPosition;
					 endPosition = position;
				}
				
			    // Both items are read before either write, so the second set does not read back
			    // the value the first one stored.
			    Object ed = getItem(endPosition);
			    Object st = getItem(startPosition);			
			    // Writes straight into srcArr, which is also the adapter's list, so getView sees
			    // the new order.
			    srcArr.set(startPosition, (Map<String, Object>) ed);	
			    srcArr.set(endPosition, (Map<String, Object>) st);
			    this.notifyDataSetChanged();
			}

			/**
			 * On first inflation the holder is stored in mViewCache under this position. A
			 * recycled view gets the holder stored for the position being drawn. Icon and label
			 * are then always re-read from srcArr.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
				if (convertView == null) {
					convertView=newMsgView();
					holder=new ViewHolder();
					holder.ic_img=(ImageView)convertView.findViewById(R.id.ic_img);
					holder.ic_tv=(TextView)convertView.findViewById(R.id.ic_tv);
					mViewCache.put(position, holder);
					
				} else {
					// The holder comes from the position, not from the recycled convertView, and
					// is null when no view was ever inflated for that position.
					holder = mViewCache.get(position);
				}
				holder.ic_img.setImageResource(((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).getIc_img());
				holder.ic_tv.setText(((SingleSwitchEntery) srcArr.get(position).get("SingleSwitchInfo")).getIc_tv());

				return convertView;
			}
			/**
			 * Inflates with no parent, so the item layout's root layout parameters are not
			 * applied.
			 */
			private View newMsgView(){
				return inflater.inflate(R.layout.single_on_off_item, null);

				
			}
			/**
			 * Keeps the icon and label views of one grid item so getView can refill them without
			 * findViewById.
			 */
			public class ViewHolder {
				ImageView ic_img;
				TextView ic_tv;
			}
			
		}
}
