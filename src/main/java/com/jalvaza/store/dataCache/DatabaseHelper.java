package com.jalvaza.store.dataCache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database of the store by name and creates the table of downloaded resources.
 * The version is the one CountDatabaseHelper uses (10), because CountDB.insertResources opens
 * its "infoClickCount" database through this class too: with the same version no upgrade or
 * downgrade runs on that database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 10;

	static final String RESOURCE_TABLE = "resources";
	private static final String CREATE_TABLE_RESOURCE = "create table if not exists "
			+ RESOURCE_TABLE
			+ "(resourceId integer primary key, resourceName text, packageName text,"
			+ " classOne integer, price text, downloadUrl text)";

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_RESOURCE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(CREATE_TABLE_RESOURCE);
	}
}
