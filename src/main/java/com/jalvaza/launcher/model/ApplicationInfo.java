package com.jalvaza.launcher.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.Utilities;

import java.io.ByteArrayOutputStream;

/**
 * An app (itemType 0) or a shortcut (itemType 1) on the desktop, in the dockbar, in a folder or
 * in the drawer. Two items are equal when their intents are, so a folder does not hold the same
 * app twice. An item also equals the ResolveInfo of its activity.
 */
public class ApplicationInfo extends ItemInfo {

	/** The intent that launches the item, stored as intent.toUri(0). */
	public Intent intent;

	public CharSequence title;

	public Drawable icon;

	/** Name of a theme icon (LauncherDrawableHelper), used by built-in shortcuts. */
	public String iconName;

	/** Where a shortcut's icon comes from when it is a resource of another package. */
	public Intent.ShortcutIconResource iconResource;

	/** True when the icon is a bitmap of its own, stored in the icon column. */
	public boolean customIcon;

	public boolean isShortcut;

	public boolean isSystemApp;

	/** Hidden from the drawer by the user. */
	public boolean isHidden;

	public ApplicationInfo() {
	}

	public ApplicationInfo(ApplicationInfo info) {
		super(info);
		copyApp(info);
		isHidden = info.isHidden;
	}

	/** Takes what info launches and shows: intent, title and icon, and its kind. */
	void copyApp(ApplicationInfo info) {
		intent = info.intent != null ? new Intent(info.intent) : null;
		title = info.title;
		icon = info.icon;
		iconName = info.iconName;
		iconResource = info.iconResource;
		customIcon = info.customIcon;
		isShortcut = info.isShortcut;
		isSystemApp = info.isSystemApp;
	}

	/**
	 * Makes this item launch the activity className from the launcher.
	 */
	public final void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		itemType = 0;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("title", title != null ? title.toString() : null);
		values.put("intent", intent != null ? intent.toUri(0) : null);
		values.put("isShortcut", isShortcut ? 1 : 0);
		values.put("iconName", iconName);
		values.put("isHidden", isHidden ? 1 : 0);
		putIcon(values);
	}

	/**
	 * Writes how the icon is loaded back: iconType 1 with the bitmap as a PNG blob for a custom
	 * icon, iconType 0 with the package and resource name for a resource icon. Other icons are
	 * found again from the intent or iconName.
	 */
	void putIcon(ContentValues values) {
		if (customIcon) {
			values.put("iconType", 1);
			Bitmap bitmap = Utilities.drawable2Bitmap(icon);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			values.put("icon", out.toByteArray());
		} else if (iconResource != null) {
			values.put("iconType", 0);
			values.put("iconPackage", iconResource.packageName);
			values.put("iconResource", iconResource.resourceName);
		}
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Icons loaded from the database (a bitmap or another package's resource) stay; any other
	 * icon is taken again from the icon cache, which follows the current theme.
	 */
	@Override
	public Drawable updateIcon() {
		if (!customIcon && iconResource == null) {
			icon = LauncherApplication.getIconCache().getApplicationIcon(intent, isShortcut, iconName);
		}
		return icon;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	/**
	 * Only apps of the drawer that the user installed are uninstalled; an icon elsewhere is
	 * deleted instead.
	 */
	@Override
	public boolean canUninstall() {
		return topContainer == -300L && !isSystemApp && !isShortcut && intent != null
				&& intent.getComponent() != null;
	}

	@Override
	public int hashCode() {
		return intent == null ? 0 : intent.toUri(0).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof ResolveInfo) {
			final ComponentName component = intent != null ? intent.getComponent() : null;
			final ActivityInfo activityInfo = ((ResolveInfo) obj).activityInfo;
			return component != null && activityInfo != null
					&& component.getPackageName().equals(activityInfo.packageName)
					&& component.getClassName().equals(activityInfo.name);
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Intent other = ((ApplicationInfo) obj).intent;
		if (intent == null) {
			return other == null;
		}
		return other != null && intent.toUri(0).equals(other.toUri(0));
	}
}
