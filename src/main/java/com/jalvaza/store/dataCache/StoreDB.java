package com.jalvaza.store.dataCache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvaza.store.model.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's record of downloaded resources, so that a package that gets installed or removed
 * and an .apk found on the SD card can be matched back to the resource they came from.
 */
public class StoreDB {
	private static final String DATABASE_NAME = "store.db";

	/** Records a finished download; a second download of the same resource replaces the row. */
	public void insertResource(Context ctx, Resource resource) {
		SQLiteDatabase db = new DatabaseHelper(ctx, DATABASE_NAME).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("resourceId", resource.resourceId);
			values.put("resourceName", resource.resourceName);
			values.put("packageName", resource.packageName);
			values.put("classOne", resource.classOne);
			values.put("price", resource.price);
			values.put("downloadUrl", resource.downloadUrl);
			db.insertWithOnConflict(DatabaseHelper.RESOURCE_TABLE, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/** The downloaded resources whose package is packageName. */
	public List<Resource> getInstallResources(Context ctx, String packageName) {
		return query(ctx, "packageName=?", packageName);
	}

	/** The downloaded resources saved under the file name name (without ".apk"). */
	public List<Resource> getDownloadResources(Context ctx, String name) {
		return query(ctx, "resourceName=?", name);
	}

	private List<Resource> query(Context ctx, String where, String arg) {
		List<Resource> list = new ArrayList<Resource>();
		SQLiteDatabase db = new DatabaseHelper(ctx, DATABASE_NAME).getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query(DatabaseHelper.RESOURCE_TABLE, new String[] { "resourceId",
					"resourceName", "packageName", "classOne", "price", "downloadUrl" },
					where, new String[] { arg }, null, null, null);
			while (c.moveToNext()) {
				Resource r = new Resource();
				r.resourceId = c.getInt(0);
				r.resourceName = c.getString(1);
				r.packageName = c.getString(2);
				r.classOne = c.getInt(3);
				r.price = c.getString(4);
				r.downloadUrl = c.getString(5);
				list.add(r);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return list;
	}
}
