/*
 * Maps app components to icon resource names, used to pick themed icons and to recognise the
 * dialer and messaging apps. init fills the map: when the preferences file is empty it parses the
 * bundled appfilter XML and saves the result on a background thread; otherwise it rebuilds the map
 * from the saved entries. getAppIcon, getAppComponentName, isDialApp and isMmsApp all read that
 * map, so init must run before them. The intent URI constants are used for shortcuts that have no
 * component, compared as exact strings with intent.toUri(0).
 */
package com.jalvaza.launcher.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理资源重载的AppsMap，提供根据ComponentName匹配icon的resName的方法
 */
public class AppsMap {
	public static final String INTENT_APPSTORE = "#Intent;action=android.intent.action.VIEW;component=com.jalvaza.launcher/com.jalvaza.store.context.SoftDialog;S.softType=shuzi;B.useIconBase=true;launchFlags=0x10100000;end";
	public static final String INTENT_CONTACTS = "content://com.android.contacts/contacts#Intent;action=android.intent.action.VIEW;launchFlags=0x10100000;end";
	public static final String INTENT_DIALER = "#Intent;action=android.intent.action.DIAL;launchFlags=0x10100000;end";
	public static final String INTENT_BROWSER = "#Intent;component=com.jalvaza.launcher/jongin.jalvaza.dh.dhActivity;launchFlags=0x10100000;end";
	public static final String INTENT_SMS = "#Intent;action=android.intent.action.MAIN;type=vnd.android-dir/mms-sms;launchFlags=0x10100000;end";

	private static AppsMap sInstance;
	private static final String TAG_ITEM = "item";
	private static final String TAG_COMPONENT = "component";
	private static final String TAG_DRAWABLE = "drawable";
	private static final String SHARE_PER = "appsmap2";

	private HashMap<ComponentName, String> mAppIconMap;

	private PackageManager mPackageManager;

	/**
	 * Created lazily; the instance is empty until init is called.
	 */
	public static AppsMap getInstance() {
		if (sInstance == null) {
			sInstance = new AppsMap();
		}
		return sInstance;
	}

	private AppsMap() {

	};

	public final void init(Context context) {
		mPackageManager = context.getPackageManager();
		if (!checkSpExist(context)) {
			loadAppsMapFromFile(context);
		} else {
			loadAppsMapFromSp(context);
		}
	}

	/**
	 * A non-empty file means an earlier parse was saved; a parse that found no items saves
	 * nothing, so the XML is parsed again on the next start.
	 */
	private boolean checkSpExist(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SHARE_PER, 0);
		Map<String, ?> sps = preferences.getAll();
		if (sps.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads an XML file from assets; a later item with the same component overwrites an earlier
	 * one, and the method returns null after an IO or parse error.
	 */
	public static HashMap<ComponentName, String> parseAppMap(Context context,
			String path) {
		XmlResourceParser parser = null;
		try {

			parser = context.getAssets()
					.openXmlResourceParser(path);
			HashMap<ComponentName, String> maps = new HashMap<ComponentName, String>();
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					String tag = parser.getName();
					if (tag.equals(TAG_ITEM)) {
						String component = parser.getAttributeValue(null,
								TAG_COMPONENT);
						String drawable = parser.getAttributeValue(null,
								TAG_DRAWABLE);
						ComponentName cn = ComponentName
								.unflattenFromString(component);
						maps.put(cn, drawable);
					}
					break;
				}
				eventType = parser.next();
			}
			return maps;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return null;
	}

	private void loadAppsMapFromFile(Context context) {
		HashMap<String, ArrayList<ComponentName>> iconAppsMap = new HashMap<String, ArrayList<ComponentName>>();
		HashMap<ComponentName, String> components = new HashMap<ComponentName, String>();
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(
					R.xml.appfilter);
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					String tag = parser.getName();
					if (TAG_ITEM.equals(tag)) {
						String component = parser.getAttributeValue(null,
								TAG_COMPONENT);
						String drawable = parser.getAttributeValue(null,
								TAG_DRAWABLE);
						ArrayList<ComponentName> componentList = iconAppsMap
								.get(drawable);
						if (componentList == null) {
							componentList = new ArrayList<ComponentName>();
							iconAppsMap.put(drawable, componentList);
						}
						ComponentName cn = ComponentName
								.unflattenFromString(component);
						componentList.add(cn);
						components.put(cn, drawable);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		// Set before the save starts, so lookups do not wait for the disk write.
		mAppIconMap = components;
		saveAppsMap(context, components);
	}

	/**
	 * Keys are flattened component strings and values are drawable names, as written by
	 * saveAppsMap.
	 */
	private void loadAppsMapFromSp(Context context) {
		HashMap<ComponentName, String> maps = new HashMap<ComponentName, String>();
		SharedPreferences preferences = context.getSharedPreferences(
				SHARE_PER, 0);
		Map<String, ?> sps = preferences.getAll();
		Set<String> keys = sps.keySet();
		for (String key : keys) {
			ComponentName cName = ComponentName.unflattenFromString(key);
			maps.put(cName, (String) sps.get(key));
		}
		mAppIconMap = maps;
	}

	private void saveAppsMap(final Context context,
			final HashMap<ComponentName, String> components) {
		// Runs at low priority so startup does not wait for the commit; clear() first drops
		// entries no longer in the map.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = context.getSharedPreferences(
						SHARE_PER, 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				Set<ComponentName> componentSet = components.keySet();
				for (ComponentName key : componentSet) {
					editor.putString(key.flattenToString(),
							components.get(key));
				}
				editor.commit();
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	/**
	 * Component intents match through the icon name app_dialer; others must equal INTENT_DIALER
	 * exactly; any exception yields false.
	 */
	public boolean isDialApp(Intent intent) {
		boolean ret=false;
		try{
			ComponentName cName = intent.getComponent();
			if (cName != null) {
				String iconName = getAppIcon(cName);
				if (iconName != null && "app_dialer".equals(iconName)) {
					ret = true;
				}
			} else {
				ret=INTENT_DIALER.equals(intent.toUri(0));
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Same test as isDialApp, using app_mms and INTENT_SMS.
	 */
	public boolean isMmsApp(Intent intent) {
		boolean ret=false;
		try{
			ComponentName cName = intent.getComponent();
			if (cName != null) {
				String iconName = getAppIcon(cName);
				if (iconName != null && "app_mms".equals(iconName)) {
					ret = true;
				}
			} else {
				ret=INTENT_SMS.equals(intent.toUri(0));
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Scans the whole map and returns the first component with that icon name whose activity
	 * exists; HashMap order is unspecified, so which of several installed matches is returned is
	 * not fixed.
	 */
	public ComponentName getAppComponentName(String appName) {
		Set<Map.Entry<ComponentName, String>> entrys = mAppIconMap.entrySet();
		PackageManager pm=mPackageManager;
		for (Map.Entry<ComponentName, String> entry : entrys) {
			if (appName.equals(entry.getValue())) {
				if(Utilities.checkActivityExist(pm, entry.getKey())){
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for components not in the map.
	 */
	public String getAppIcon(ComponentName compenentName) {
		return mAppIconMap.get(compenentName);
	}

}
