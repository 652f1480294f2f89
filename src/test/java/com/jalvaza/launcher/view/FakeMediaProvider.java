package com.jalvaza.launcher.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The MediaStore's part for the drawer's media tabs: images, audio and video rows in an in-memory
 * database. Like the platform's provider it wraps the selection in parentheses, which the tabs'
 * "1=1) group by ... -- (" selections rely on.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) makes a memory-only database that lives as long as this provider
     * object.
     */
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " mime_type TEXT, bucket_display_name TEXT)");
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " album TEXT, album_id INTEGER, artist TEXT, mime_type TEXT, _display_name TEXT)");
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " mime_type TEXT, date_added INTEGER)");
        return true;
    }

    /** content://media/external/TYPE/media */
    private static String table(Uri uri) {
        return uri.getPathSegments().size() == 3 && "media".equals(uri.getPathSegments().get(2))
                ? uri.getPathSegments().get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = table(uri);
        if (table == null) return null;
        // A null projection selects "*". The selection goes inside WHERE (...), and the args are
        // bound by rawQuery to its ? placeholders.
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection))
                + " FROM " + table + (selection == null ? "" : " WHERE (" + selection + ")")
                + (order == null ? "" : " ORDER BY " + order);
        return mDb.rawQuery(sql, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which would give a URI ending in /-1.
        // notifyChange lets content observers on this URI know a row was added.
        long id = mDb.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
