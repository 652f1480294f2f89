/*
 * Stores click counts in a SQLite database opened through CountDatabaseHelper. The folderclick
 * table holds per-package counts for launcher shortcuts, and infoclick holds a row keyed fieldid 0
 * with one counter per news category. getFavoritesCount copies shortcut usage from the launcher
 * favorites provider into folderclick and returns the JSON report from getFolderClickCount. Each
 * method opens its own helper and database and closes it in finally, but all keep the handle in
 * the shared db field, so calls on one instance must not overlap.
 */
package com.jalvaza.launcher.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.config.LauncherSettings;
import com.jalvaza.launcher.model.CountResource;
import com.jalvaza.store.dataCache.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountDB{
	
	/**
	 * Category ids 1 to 8, in the same order as the infoclick counter columns;
	 * getOneClickCountResources switches on these, while updateClickCountResources uses the same
	 * numbers as literals.
	 */
	private static final int HEADLINE = 1; //头条
	private static final int INTERNATION = 2;//国际
	private static final int SOCIETY = 3; //社会
	private static final int SPORTS = 4; //体育
	private static final int PLAY = 5; //娱乐
	private static final int ECONOMICS = 6; //经济
	private static final int TECHNOLOGY = 7;//科技
	private static final int MILITARY = 8;  //军事
	
	
	private static final String DATABASE_NAME = "infoClickCount";
	private static final String FOLDER_CLICK_TABLE = "folderclick";
	private static final String CLICK_TABLE = "infoclick";
	
	//获取文件夹数据
	public String getFavoritesCount(Context ctx){
		Intent shortcut = new Intent();
		ContentValues values = new ContentValues();
		
		Cursor c = null;
		boolean isInsert;
		try{
			 // True when folderclick already has rows, which decides between the insert-only pass
			 // and the update-or-insert pass below.
			 isInsert = tableHasField();
	        c = ctx.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
	        final int titleIndex = c.getColumnIndexOrThrow("title");
	        
	        final int intentIndex = c.getColumnIndexOrThrow("intent");
	        final int usageIndex = c.getColumnIndexOrThrow("usage");
	        // First import: every matching shortcut is inserted with its current usage count.
	        if(!isInsert){
	        	while (c.moveToNext()) {
	        		if(c.getString(intentIndex) != null){
	        			try {
	        				shortcut = Intent.parseUri(c.getString(intentIndex), 0);
	        				// Only favorites whose intent has this shortcut action are counted; a
	        				// null package makes trim throw, and that row is skipped by the inner
	        				// catch.
	        				if("com.jalvaza.launcher.ACTION_SHORTCUT".equals(shortcut.getAction())){
	        					insertFolderClickCount(ctx,c.getString(titleIndex),shortcut.getPackage().trim(),c.getInt(usageIndex));
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
	        }else{
	        	while (c.moveToNext()) {
	        		if(c.getString(intentIndex) != null){
	        			try {
	        				shortcut = Intent.parseUri(c.getString(intentIndex), 0);
	        				if("com.jalvaza.launcher.ACTION_SHORTCUT".equals(shortcut.getAction())){
	        					    // A package already in folderclick has its num replaced by the
	        					    // current usage; a new package is inserted.
	        					    if(matchingPackageName(ctx,shortcut.getPackage())){
	        					    	values.clear();
	        					    	values.put("num", c.getInt(usageIndex));
	        					    	updateFolderClickCount(ctx,shortcut.getPackage().trim(),values);
	        					    }else{
	        					    	insertFolderClickCount(ctx,c.getString(titleIndex),shortcut.getPackage().trim(),c.getInt(usageIndex));
	        					    }
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	}
	        }
	     } catch (Exception e) {
	    	 e.printStackTrace();
		 }finally {
	      if (c != null) {
        	c.close();
	      }
	    }
	    // The report is built from the table even when the import above failed partway.
	    return getFolderClickCount(ctx);
	} 
	
	/**
	 * Database handle shared by every method; each method replaces it and closes it when it
	 * finishes.
	 */
	private SQLiteDatabase db;
	//判断表是否有数据
	private boolean tableHasField(){
		Cursor cr = null;
		try {
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(LauncherApplication.getInstance(), DATABASE_NAME);
			db = DatabaseHelper.getReadableDatabase();
			cr = db.query(FOLDER_CLICK_TABLE, new String[] { "softname",
																	"packagename",
																	"num" }, 
																	null, null, null, null, null);
			if(cr.getCount() > 0){
				return true;
			}
		} catch (Exception e) {
		}finally{
			if(cr != null) cr.close();
			if(db != null) db.close();
		}
		return false;
	}
	
	//判断该包名是否存在
	private boolean matchingPackageName(Context ctx,String packagename){
		String where ="packagename=?";
		String[] str={packagename};
		Cursor c = null;
		try {
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getReadableDatabase();
			c = db.query(FOLDER_CLICK_TABLE, new String[] { "softname","num" }, 
					where, str, null, null, null);
			if(c.getCount() != 0){
				return true;
			}
		} catch (Exception e) {
		}finally{
			if(c != null) c.close();
			if(db != null) db.close();
		}
		return false;
	}
    
	//获取文件夹点击统计
	public String getFolderClickCount(Context ctx) {
		JSONArray array = new JSONArray();
		int j = 0;
		JSONObject jsb = new JSONObject();
		try {
			jsb.put("name", "folderapp");
			jsb.put("channelId", Launcher.chanleId);
			jsb.put("imei", Launcher.imei);
			jsb.put("version",Launcher.versionName);
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Cursor cr = null;
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getReadableDatabase();
				cr = db.query(FOLDER_CLICK_TABLE, new String[] { "softname",
																"packagename",
																"num" }, 
																null, null, null, null, null);
				if(cr.getCount() >0){
					while ((cr.moveToNext())) {
						if(cr.getInt(2) > 0){
							j++;
							JSONObject obj = new JSONObject();
							obj.put("softname", cr.getString(0));
							obj.put("packagename", cr.getString(1));
							obj.put("num", cr.getInt(2));
							array.put(obj);
						}
					}
				}
		} catch (Exception e) {
				e.printStackTrace();
		}finally{
				if(cr != null) cr.close();
				if(db != null) db.close();
		}
		try {
			jsb.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// j counts only the rows that were added, so a table whose counts are all zero yields ""
		// rather than a report with empty data.
		String strInfo = j > 0?jsb.toString():"";
		return strInfo;
	}
	
	//向数据库中插入文件夹点击量数据
	public void insertFolderClickCount(Context ctx,String softname,String packagename,int num){
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("softname", softname);
			values.put("packagename", packagename);
			values.put("num", num);
			db.insert(FOLDER_CLICK_TABLE, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
				db.close();
		}
		
	}
	
	//更新文件夹点击量数据
	public void updateFolderClickCount(Context ctx,String packagename,ContentValues values){
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getWritableDatabase();
			db.update(FOLDER_CLICK_TABLE, values, "packagename = ?", new String[] { packagename });
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
				db.close();
		}
	}
	
	//取出全部点击量数据
	public List<CountResource> getAllClickCountResources(Context ctx){
		List<CountResource> tList = new ArrayList<CountResource>();
		Cursor cr = null;
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getReadableDatabase();
			cr = db.query(CLICK_TABLE, new String[] { "fieldid", "headline",
															"internation", "society",
																					"sports","play",
												"economics", "technology", "military" }, 
												null, null, null, null, null);
			cr.moveToFirst();
				if(!cr.equals(null)){
					 CountResource cnResource = new CountResource();
					 cnResource.setFieldid(cr.getInt(0));
					 cnResource.setHeadline(cr.getInt(1));
					 cnResource.setInternation(cr.getInt(2));
					 cnResource.setSociety(cr.getInt(3));
					 cnResource.setSports(cr.getInt(4));
					 cnResource.setPlay(cr.getInt(5));
					 cnResource.setEconomics(cr.getInt(6));
					 cnResource.setTechnology(cr.getInt(7));
					 cnResource.setMilitary(cr.getInt(8));
					
					 tList.add(cnResource);
				}
		}catch(Exception e){
			
		}finally{
			if(cr != null) cr.close();
			if(db != null) db.close();
		}
		return tList;
		
	}
	
	//根据字段ID取单条点击量数据
	public int getOneClickCountResources(Context ctx,int fieldID){
		int stand = 0;
		Cursor cr = null;
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getReadableDatabase();
			cr = db.query(CLICK_TABLE, new String[] { "headline","internation", "society",
																			"sports","play","economics",
															"technology", "military" }, null, null, null, null, null);
				
			if(cr.getCount()!=0){
				cr.moveToFirst();
				switch (fieldID) {
				case HEADLINE:
					stand = cr.getInt(0);
					break;
				case INTERNATION:
					stand = cr.getInt(1);
					break;
				case SOCIETY:
					stand = cr.getInt(2);
					break;
				case SPORTS:
					stand = cr.getInt(3);
					break;
				case PLAY:
					stand = cr.getInt(4);
					break;
				case ECONOMICS:
					stand = cr.getInt(5);
					break;
				case TECHNOLOGY:
					stand = cr.getInt(6);
					break;
				case MILITARY:
					stand = cr.getInt(7);
					break;
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr != null) cr.close();
			if(db != null) db.close();
		}
		return stand;
	}
	
	//更新点击量数据
	public void updateClickCountResources(Context ctx,int fieldid,int numb){
		try{
			CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
			db = DatabaseHelper.getWritableDatabase();
			 ContentValues values = new ContentValues();
			 values.clear();
			 values.put("fieldid", 0);
			 switch (fieldid) {
				case 1://头条
					values.put("headline",numb);
					break;
				case 2://国际 
					values.put("internation", numb);
					break;
				case 3://社会
					values.put("society",  numb);
					break;
				case 4://体育
					values.put("sports",numb);
					break;
				case 5://娱乐
					values.put("play",  numb);
					break;
				case 6://经济
					values.put("economics", numb);
					break;
				case 7://科技
					values.put("technology",  numb);
					break;
				case 8://军事
					values.put("military",   numb);
					break;
				}
			db.update(CLICK_TABLE, values,"fieldid=0", null);
			// getOneClickCountResources replaces and closes the shared db, so this method's handle
			// is saved and put back for its own finally to close.
			SQLiteDatabase writableDb = db;
			getOneClickCountResources(ctx, HEADLINE);
			db = writableDb;
		}catch (Exception e) {
			
		}finally{
			db.close();
		}
	}
	
	//插入初始点击量数据
	public void insertResources(Context ctx){
		// Opens DATABASE_NAME through the store package's DatabaseHelper rather than
		// CountDatabaseHelper.
		DatabaseHelper DatabaseHelper = new DatabaseHelper(ctx, DATABASE_NAME);
		db = DatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		 // Seeds the fieldid 0 row with every counter at zero; nothing prevents a second call from
		 // adding another such row.
		 values.put("fieldid", 0);
		 values.put("headline", 0);
		 values.put("internation", 0);
		 values.put("society", 0);
		 values.put("sports", 0);
		 values.put("play", 0);
		 values.put("economics", 0);
		 values.put("technology", 0);
		 values.put("military", 0);
		try{
			db.insert(CLICK_TABLE, null, values);
		}catch (Exception e) {
			
		}finally{
			db.close();
		}

	}
	
	//删除点击量数据库数据
	public void deleteClickCountResources(Context ctx){
		CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
		db = DatabaseHelper.getWritableDatabase();
		try{
			// Deletes every infoclick row, including the fieldid 0 row that updates rely on.
			db.delete(CLICK_TABLE, null, null);
		}catch (Exception e) {
			
		}finally{
			db.close();
		}
	}
	
	//删除文件夹所有数据
	public void deleteFolderClickCount(Context ctx){
		CountDatabaseHelper DatabaseHelper = new CountDatabaseHelper(ctx, DATABASE_NAME);
		db = DatabaseHelper.getWritableDatabase();
		try{
			// Empties folderclick, so the next getFavoritesCount takes the insert-only
			// first-import path.
			db.delete(FOLDER_CLICK_TABLE, null, null);
		}catch (Exception e) {
			
		}finally{
			db.close();
		}
	}
	
}
