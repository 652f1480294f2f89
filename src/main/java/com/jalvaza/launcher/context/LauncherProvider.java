package com.jalvaza.launcher.context;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Serves content://com.jalvaza.launcher.settings from launcher.db: the tables favorites (home
 * screen, dock bar and their folders), appdrawer (the drawer) and recents. A URI names a table,
 * optionally followed by a row id. Its "notify" parameter decides whether observers of the URI
 * hear about a change: "true" or no parameter notifies, anything else does not.
 */
public class LauncherProvider extends ContentProvider {
	private static final String TAG = "LauncherProvider";

	private static final String DATABASE_NAME = "launcher.db";
	private static final int DATABASE_VERSION = 1;

	private static final String PARAMETER_NOTIFY = "notify";

	private static final List<String> TABLES = Arrays.asList("favorites", "appdrawer", "recents");

	/**
	 * The three tables share one column set, since the same ItemInfo.onAddToDatabase writes into
	 * each of them.
	 */
	private static final String COLUMNS = " (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
			+ " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
			+ " spanX INTEGER, spanY INTEGER, itemType INTEGER, appWidgetId INTEGER DEFAULT -1,"
			+ " action INTEGER, isShortcut INTEGER DEFAULT 0, iconType INTEGER,"
			+ " iconPackage TEXT, iconResource TEXT, icon BLOB, iconName TEXT, uri TEXT,"
			+ " displayMode INTEGER, extra TEXT, usage INTEGER DEFAULT 0,"
			+ " isHidden INTEGER DEFAULT 0, isSystem INTEGER DEFAULT 0,"
			+ " createTime INTEGER DEFAULT 0, lastVisit INTEGER DEFAULT 0)";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		((LauncherApplication) getContext().getApplicationContext()).setLauncherProvider(this);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		SqlArguments args = new SqlArguments(uri, null, null);
		if (TextUtils.isEmpty(args.where)) {
			return "vnd.android.cursor.dir/" + args.table;
		} else {
			return "vnd.android.cursor.item/" + args.table;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor result = db.query(args.table, projection, args.where, args.args, null, null,
				sortOrder);
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Returns the URI of the new row, whose second path segment is its id, or null when the row
	 * could not be inserted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SqlArguments args = new SqlArguments(uri);
		long rowId = mOpenHelper.getWritableDatabase().insert(args.table, null, initialValues);
		if (rowId <= 0) {
			return null;
		}
		sendNotify(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(args.table, values, args.where,
				args.args);
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(args.table, args.where, args.args);
		if (count > 0) {
			sendNotify(uri);
		}
		return count;
	}

	private void sendNotify(Uri uri) {
		String notify = uri.getQueryParameter(PARAMETER_NOTIFY);
		if (notify == null || "true".equals(notify)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * The table, selection and selection arguments that a URI and a caller's selection stand
	 * for. A row id in the URI becomes the first argument of "_id=?".
	 */
	private static class SqlArguments {
		final String table;
		final String where;
		final String[] args;

		SqlArguments(Uri uri, String where, String[] args) {
			List<String> segments = uri.getPathSegments();
			if (segments.size() == 1) {
				this.table = tableOf(uri);
				this.where = where;
				this.args = args;
			} else if (segments.size() == 2) {
				this.table = tableOf(uri);
				this.where = TextUtils.isEmpty(where) ? "_id=?" : "_id=? AND (" + where + ")";
				String[] all = new String[args == null ? 1 : args.length + 1];
				all[0] = Long.toString(ContentUris.parseId(uri));
				if (args != null) {
					System.arraycopy(args, 0, all, 1, args.length);
				}
				this.args = all;
			} else {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}

		SqlArguments(Uri uri) {
			if (uri.getPathSegments().size() != 1) {
				throw new IllegalArgumentException("Invalid URI: " + uri);
			}
			this.table = tableOf(uri);
			this.where = null;
			this.args = null;
		}

		private static String tableOf(Uri uri) {
			String table = uri.getPathSegments().get(0);
			if (!TABLES.contains(table)) {
				throw new IllegalArgumentException("Unknown table in URI: " + uri);
			}
			return table;
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		/**
		 * Creates the tables and fills favorites with the default home screen, dock bar and
		 * folders.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String table : TABLES) {
				db.execSQL("CREATE TABLE " + table + COLUMNS);
			}
			loadFavorites(db, R.xml.default_workspace, -100);
			loadFavorites(db, R.xml.default_dock, -200);
			loadFavorites(db, R.xml.default_folders, -100);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// version 1 is the only version
		}

		/**
		 * Copies the &lt;favorite&gt; elements of a default XML file into favorites, one row
		 * each, read through the Favorite styleable. An element without launcher:container goes
		 * into defaultContainer. The elements nested in a folder (type 2) go into that folder,
		 * their order kept in cellX. An app given by packageName and className takes its
		 * activity's label as title and is left out when the activity is not installed. Other
		 * items keep their intent, title and icon name (appName) as written.
		 */
		private void loadFavorites(SQLiteDatabase db, int xmlRes, int defaultContainer) {
			final PackageManager pm = mContext.getPackageManager();
			final XmlResourceParser parser = mContext.getResources().getXml(xmlRes);
			final AttributeSet attrs = Xml.asAttributeSet(parser);
			final ContentValues values = new ContentValues();
			long folderId = -1;
			int folderDepth = -1;
			int folderIndex = 0;
			try {
				int type;
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.END_TAG && parser.getDepth() == folderDepth) {
						folderDepth = -1;
						continue;
					}
					if (type != XmlPullParser.START_TAG || !"favorite".equals(parser.getName())) {
						continue;
					}
					TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Favorite);
					values.clear();
					int itemType = a.getInt(R.styleable.Favorite_type, 0);
					values.put("itemType", itemType);
					if (folderDepth != -1) {
						values.put("container", folderId);
						values.put("screen", 0);
						values.put("cellX", folderIndex++);
						values.put("cellY", 0);
					} else {
						values.put("container",
								a.getInt(R.styleable.Favorite_container, defaultContainer));
						values.put("screen", a.getInt(R.styleable.Favorite_screen, 0));
						values.put("cellX", a.getInt(R.styleable.Favorite_x, 0));
						values.put("cellY", a.getInt(R.styleable.Favorite_y, 0));
					}
					values.put("spanX", a.getInt(R.styleable.Favorite_spanX, 1));
					values.put("spanY", a.getInt(R.styleable.Favorite_spanY, 1));
					values.put("title", a.getString(R.styleable.Favorite_title));
					values.put("intent", a.getString(R.styleable.Favorite_intent));
					values.put("isShortcut", a.getBoolean(R.styleable.Favorite_isShortcut, false) ? 1 : 0);
					values.put("iconName", a.getString(R.styleable.Favorite_appName));
					values.put("action", a.getInt(R.styleable.Favorite_actionId, 0));
					values.put("appWidgetId", a.getInt(R.styleable.Favorite_widgetId, -1));

					String packageName = a.getString(R.styleable.Favorite_packageName);
					String className = a.getString(R.styleable.Favorite_className);
					a.recycle();
					if (packageName != null && className != null) {
						ComponentName cn = new ComponentName(packageName, className);
						try {
							values.put("title", pm.getActivityInfo(cn, 0).loadLabel(pm).toString());
						} catch (PackageManager.NameNotFoundException e) {
							Log.w(TAG, "Default item not installed: " + cn);
							continue;
						}
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(cn);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						values.put("intent", intent.toUri(0));
					}

					long id = db.insert("favorites", null, values);
					if (itemType == 2 && id > 0) {
						folderId = id;
						folderDepth = parser.getDepth();
						folderIndex = 0;
					}
				}
			} catch (XmlPullParserException e) {
				Log.w(TAG, "Could not parse default favorites", e);
			} catch (IOException e) {
				Log.w(TAG, "Could not parse default favorites", e);
			} finally {
				parser.close();
			}
		}
	}
}
