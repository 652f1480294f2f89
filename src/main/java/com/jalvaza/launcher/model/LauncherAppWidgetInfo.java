/*
 * Item that holds a system app widget id and, once bound, its host view. Only the id is persisted,
 * and unbind drops the view reference.
 */
package com.jalvaza.launcher.model;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

public class LauncherAppWidgetInfo extends ItemInfo {

	public int appWidgetId;
	public AppWidgetHostView hostView = null;

	public LauncherAppWidgetInfo(int appWidgetId) {
		itemType = 4;
		// placed on the desktop
		container = -100L;
		this.appWidgetId = appWidgetId;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("appWidgetId", appWidgetId);
	}

	@Override
	public String toString() {
		return Integer.toString(appWidgetId);
	}

	@Override
	public void unbind() {
		super.unbind();
		// Clears the view reference so the item no longer holds the unbound view.
		hostView = null;

	}

}
