/*
 * Opens the click-count database and creates the infoclick and folderclick tables the first time
 * it is opened, at version 10. onUpgrade does nothing, so raising the version leaves the existing
 * tables and rows unchanged.
 */
package com.jalvaza.launcher.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CountDatabaseHelper extends SQLiteOpenHelper{
	private static final int DATABASE_VERSION = 10;
	private static final String CREATE_TABLE_CLICK = "create table infoclick("
			+ "fieldid Integer(10),headline Integer(10), internation Integer(10),society Integer(10),sports Integer(10),play Integer(10),"
			+ "economics Integer(10),technology Integer(10),military Integer(10))";
	private static final String CREATE_TABLE_FOLDER_CLICK =
		"create table folderclick(softname varchar(30), packagename varchar(30),num Integer(10))";
	

	
	public CountDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	/**
	 * Most callers pass only a name; the version defaults to DATABASE_VERSION and the cursor
	 * factory to null.
	 */
	public CountDatabaseHelper(Context context, String dbname) {
      this(context, dbname, DATABASE_VERSION);
    }
	public CountDatabaseHelper(Context context, String dbname, int version) {
      this(context, dbname, null, version);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			// If creating either table fails, the error is swallowed and the database still opens
			// without that table.
			db.execSQL(CREATE_TABLE_CLICK);
			db.execSQL(CREATE_TABLE_FOLDER_CLICK);
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
