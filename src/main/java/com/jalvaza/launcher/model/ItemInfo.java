package com.jalvaza.launcher.model;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;

/**
 * An item of the launcher: an app, shortcut, folder, widget or action placed on the desktop, in
 * the dockbar, in a folder or in the app drawer. The position fields map onto the columns of the
 * favorites and appdrawer tables (LauncherSettings). In the drawer cellX holds the index.
 */
public class ItemInfo implements Cloneable {

	/** Row id in the table selected by topContainer; -1 while the item has no row. */
	public long id = -1L;

	/** One of the itemType values of LauncherSettings (0 app, 1 shortcut, 2 user folder, ...). */
	public int itemType;

	/** -100 desktop, -200 dockbar, -300 drawer, or the id of the folder holding the item. */
	public long container = -1L;

	/** The table the item lives in: -100 favorites (desktop and dockbar), -300 appdrawer. */
	public long topContainer = -1L;

	public int screen = -1;

	public int cellX = -1;

	public int cellY = -1;

	public int spanX = 1;

	public int spanY = 1;

	/** How often the item was launched. */
	public int usage;

	/** Install or creation time in milliseconds, used to sort the drawer. */
	public long createTime;

	public ItemInfo() {
	}

	public ItemInfo(ItemInfo info) {
		id = info.id;
		itemType = info.itemType;
		container = info.container;
		topContainer = info.topContainer;
		screen = info.screen;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		usage = info.usage;
		createTime = info.createTime;
	}

	/**
	 * Writes the columns shared by every item of the favorites and appdrawer tables.
	 */
	public void onAddToDatabase(ContentValues values) {
		values.put("itemType", itemType);
		values.put("container", container);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
		values.put("usage", usage);
		values.put("createTime", createTime);
	}

	public Drawable getIcon() {
		return null;
	}

	/**
	 * Rebuilds the icon where the item can, and returns the current one.
	 */
	public Drawable updateIcon() {
		return getIcon();
	}

	public boolean needUpdateIcon() {
		return getIcon() == null;
	}

	public CharSequence getTitle() {
		return null;
	}

	/** The title: ItemSortBean's order by name compares these. */
	@Override
	public String toString() {
		return String.valueOf(getTitle());
	}

	public boolean canUninstall() {
		return false;
	}

	/**
	 * A field by field copy of the same class. References such as the icon are shared.
	 */
	public ItemInfo copy() {
		try {
			return (ItemInfo) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Called when the item's view leaves the screen: the icon no longer calls back into it.
	 */
	public void unbind() {
		Drawable icon = getIcon();
		if (icon != null) {
			icon.setCallback(null);
		}
	}
}
