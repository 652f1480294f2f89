package com.jalvaza.launcher.model;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A live folder (itemType 3) whose contents come from the content provider at uri.
 */
public class LiveFolderInfo extends FolderInfo {

	/** The intent that opens an item of the folder; may be null. */
	public Intent baseIntent;

	/** Where the folder's contents are read from. */
	public Uri uri;

	/** The display mode of android.provider.LiveFolders (grid or list). */
	public int displayMode;

	public Drawable icon;

	public Intent.ShortcutIconResource iconResource;

	public LiveFolderInfo() {
		itemType = 3;
	}

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("title", title != null ? title.toString() : null);
		values.put("uri", uri.toString());
		if (baseIntent != null) {
			values.put("intent", baseIntent.toUri(0));
		}
		values.put("iconType", 0);
		values.put("displayMode", displayMode);
		if (iconResource != null) {
			values.put("iconPackage", iconResource.packageName);
			values.put("iconResource", iconResource.resourceName);
		}
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
}
