package com.jalvaza.launcher.model;

import android.content.ContentValues;

/**
 * An app or shortcut launched lately, a row of the recents table. Equal to another recent entry
 * with the same intent.
 */
public class RecentInfo extends ApplicationInfo {

	/** When the item was last launched, in milliseconds. */
	public long lastVisitTime;

	public RecentInfo() {
	}

	/**
	 * A new entry (no row yet) for a launch of info now.
	 */
	public RecentInfo(ApplicationInfo info) {
		itemType = info.itemType;
		copyApp(info);
		lastVisitTime = System.currentTimeMillis();
	}

	/**
	 * Writes the columns of the recents table, which holds no position but the index in cellX.
	 */
	@Override
	public void onAddToDatabase(ContentValues values) {
		values.put("cellX", cellX);
		values.put("intent", intent.toUri(0));
		values.put("title", title != null ? title.toString() : null);
		values.put("isShortcut", isShortcut ? 1 : 0);
		values.put("iconName", iconName);
		values.put("lastVisit", lastVisitTime);
		putIcon(values);
	}
}
