/*
 * Describes built-in custom widgets, built from fixed presets that set layout, span and a widget
 * id, with item type 2000. makeWidget maps an id to its preset. The package helpers recognise one
 * fixed weather package and give its widget id. Equality and hashing use widgetId alone.
 */
package com.jalvaza.launcher.model;

import android.content.ContentValues;

import com.jalvaza.launcher.R;

public class CustomWidgetInfo extends ItemInfo {

	public int widgetId;
	public String layoutName = null;
	public String layoutPkg = null;
	public int layoutResource;

	public CustomWidgetInfo() {
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// Only widgetId is persisted, under the "appWidgetId" column. The layout fields and
		// resource are not written, so they must be rebuilt from the id.
		values.put("appWidgetId", widgetId);
	}

	private static CustomWidgetInfo makeSearch() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();

		wInfo.itemType = 2000;
		wInfo.widgetId = 2002;
		wInfo.layoutResource = R.layout.widgetsearch;
		wInfo.spanX = 4;
		wInfo.spanY = 1;
		return wInfo;
	}

	private static CustomWidgetInfo makeTaskMan() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();

		wInfo.itemType = 2000;
		wInfo.widgetId = 2003;
		wInfo.layoutResource = R.layout.single_key_clearcache;
		wInfo.spanX = 1;
		wInfo.spanY = 1;
		return wInfo;
	}

	private static CustomWidgetInfo makeSwitcher() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();

		wInfo.itemType = 2000;
		wInfo.widgetId = 2004;
		wInfo.layoutResource = R.layout.switcher_widget;
		wInfo.spanX = 4;
		wInfo.spanY = 1;
		return wInfo;
	}

	private static CustomWidgetInfo makeBAdver() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();

		wInfo.itemType = 2000;
		wInfo.widgetId = 2006;
		wInfo.layoutResource = R.layout.dayadver_widget2;
		wInfo.spanX = 4;
		wInfo.spanY = 3;
		return wInfo;
	}

	/**
	 * Names an external layout and package as well as a local preview layout, unlike the search,
	 * task and switcher presets.
	 */
	private static CustomWidgetInfo makeWeatherClock42() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();
		wInfo.itemType = 2000;
		wInfo.widgetId = 2001;
		wInfo.layoutResource = R.layout.preview_clock42;
		wInfo.layoutName = "weather_clock";
		wInfo.layoutPkg = "sina.mobile.tianqitong.simple";
		wInfo.spanX = 4;
		wInfo.spanY = 2;
		return wInfo;
	}

	private static CustomWidgetInfo makeWeatherClock41() {
		CustomWidgetInfo wInfo = new CustomWidgetInfo();
		wInfo.itemType = 2000;
		wInfo.widgetId = 2008;
		wInfo.layoutResource = R.layout.preview_clock41;
		wInfo.layoutName = "weather_clock4x1";
		wInfo.layoutPkg = "sina.mobile.tianqitong.simple";
		wInfo.spanX = 4;
		wInfo.spanY = 1;
		return wInfo;
	}

	/**
	 * Ids without a case return null. Both 2007 and 2001 give the 4x2 clock, whose widgetId is
	 * 2001, so the result's id can differ from the argument.
	 */
	public static CustomWidgetInfo makeWidget(int widgetId) {
		CustomWidgetInfo wInfo = null;

		switch (widgetId) {
		case 2002:
			wInfo = makeSearch();
			break;
		case 2003:
			wInfo = makeTaskMan();
			break;
		case 2004:
			wInfo = makeSwitcher();
			break;
		case 2006:
			wInfo = makeBAdver();
			break;
		case 2007:
		case 2001:
			wInfo = makeWeatherClock42();
			break;
		}

		return wInfo;
	}

	public static boolean isBrWidget(String pkg) {
		return ("sina.mobile.tianqitong.simple".equals(pkg));
	}

	/**
	 * Returns 2001 for the weather package and -1 for any other package, including null.
	 */
	public static int getWidgetId(String pkg) {
		int wId = -1;
		if ("sina.mobile.tianqitong.simple".equals(pkg)) {
			wId = 2001;
		}
		return wId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + widgetId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomWidgetInfo other = (CustomWidgetInfo) obj;
		if (widgetId != other.widgetId)
			return false;
		return true;
	}

}
