/*
 * On each broadcast, resets two update flags in the "launcher_profile" preferences. When the
 * network check returns nonzero, it also posts two sets of stored usage counts to a server, each
 * at most about once a day. The time of each upload's last success is kept in the "datetime"
 * preferences as a datetimeStr value, and 0 there means no time has been stored yet. The first run
 * only records the current time. Uploads run on new threads, and only an "ok" reply deletes the
 * local counts and refreshes the stored time, so a failed upload is retried on a later broadcast.
 */
package com.jalvaza.launcher.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.cache.CountDB;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.model.CountResource;

import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflashDate extends BroadcastReceiver {
	/**
	 * Reassigned on every onReceive and used only there.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * These request codes pick which preference key getFileFlag and setFileFlag use.
	 */
	private static final int INFOCLICK =1;
	private static final int FOLDERCLICK =2;
	private CountDB countDB = new CountDB();
	
	private static final String DATETIMEFILE = "datetime";
	private List<CountResource> mList;
	@Override
	public void onReceive(Context context, Intent intent) {
		sp = context.getSharedPreferences("launcher_profile", 0);

		editor = sp.edit();
		// Both flags are set to false on every broadcast, whether or not any upload happens.
		editor.putBoolean("isupdate", false);
		editor.putBoolean("isupdateMessage", false);
		editor.commit();
		// Uploads are attempted only when checkNetworkStatus returns a nonzero value.
		if(LauncherHttpService.checkNetworkStatus(context)!=0){
		postInformationCountData(context);
		postFolderClickCountData(context);
		}
	}
	HttpClient httpClient = new DefaultHttpClient();
	HttpResponse mHttpResponse = null;
	private void postInformationCountData(final Context ctx){
		try {
			// Loaded on the calling thread and read later by the upload thread. If the table is
			// empty, insertResources adds rows, but mList still holds the empty result, so nothing
			// is posted this time.
			mList = countDB.getAllClickCountResources(ctx);
			if(mList.size() <=0){
				countDB.insertResources(ctx);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(getFileFlag(INFOCLICK) != 0){
			// 60*60*24 is one day in seconds. The second test catches the year wrap: a stamp from
			// December, around 31,000,000, is larger than any January value, around 2,600,000 to
			// 5,300,000, so the upload runs.
			if(datetimeStr() - getFileFlag(INFOCLICK) > 60*60*24 || datetimeStr() < getFileFlag(INFOCLICK)){
				try {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Only the first record's counts are sent.
							if (mList != null && mList.size() > 0) {
								try {
									JSONObject jsonObject = new JSONObject();
									JSONObject jsonObject2 = new JSONObject();
									
									jsonObject2.put("name", "sinastat");
									jsonObject2.put("channelId",Launcher.chanleId);
									jsonObject2.put("imei", Launcher.imei);
									jsonObject2.put("version",
											Launcher.versionName);
									jsonObject.put("headline", mList.get(0)
											.getHeadline());
									jsonObject.put("internation", mList.get(0)
											.getInternation());
									jsonObject.put("society", mList.get(0)
											.getSociety());
									jsonObject.put("sports", mList.get(0)
											.getSports());
									jsonObject.put("play", mList.get(0).getPlay());
									jsonObject.put("economics", mList.get(0)
											.getEconomics());
									jsonObject.put("technology", mList.get(0)
											.getTechnology());
									jsonObject.put("military", mList.get(0)
											.getMilitary());
									jsonObject2.put("data", jsonObject);
									LauncherHttpService lhs = new LauncherHttpService();
									String str = lhs.getResposeStr(
											 "https://api.vendor.example/themes/default/index",
											jsonObject2
												);
											// Only an exact "ok" reply deletes the counts and
											// stamps the time. Any other reply, or an exception,
											// leaves both for the next broadcast.
											if(str.equals("ok")){
												countDB.deleteClickCountResources(ctx);
												setFileFlag(INFOCLICK);
											}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} 
		}else{
			// The first call only stores a time stamp, so the first upload waits at least a day.
			setFileFlag(INFOCLICK);
		}
	}	  
	HttpClient httpClient2 = new DefaultHttpClient();
	HttpResponse mHttpResponse2 = null;
	private void postFolderClickCountData(final Context ctx){
		if(getFileFlag(FOLDERCLICK) != 0){
			if(datetimeStr() - getFileFlag(FOLDERCLICK) > 60*60*24 || datetimeStr() < getFileFlag(FOLDERCLICK)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						// getFavoritesCount is called twice: once to skip when it returns an empty
						// string, and again for the request body.
						if(!countDB.getFavoritesCount(LauncherApplication.getInstance()).equals("")){
							LauncherHttpService lhs = new LauncherHttpService();
							String str = lhs.getResposeStr(
									 "https://api.vendor.example/themes/default/index",
									countDB.getFavoritesCount(LauncherApplication.getInstance())
										);
										// "ok" is compared from the literal side, so a null reply
										// simply counts as failure.
										if("ok".equals(str)){
											countDB.deleteFolderClickCount(LauncherApplication.getInstance());
											// The time is refreshed only after the folder counts
											// are deleted, so a failed upload keeps the data and
											// lets the next broadcast try again.
											setFileFlag(FOLDERCLICK);
										}
						}
					}
				}).start();
			}
		}else{
			setFileFlag(FOLDERCLICK);
		}
	}
	/**
	 * Returns 0 when no time is stored or the code matches neither constant, and callers treat 0
	 * as "never stamped".
	 */
	private int getFileFlag(int requestcode){
		int i = 0 ;
       SharedPreferences mSharedPreferences = LauncherApplication.getInstance().getSharedPreferences(DATETIMEFILE,
                Context.MODE_PRIVATE);
       if (requestcode == INFOCLICK) {
    	    // The information-count stamp uses the file name "datetime" as its key, and the folder
    	    // stamp uses "folderdatetime".
    	    i = mSharedPreferences.getInt(DATETIMEFILE, 0);
		}else if(requestcode == FOLDERCLICK){
				i = mSharedPreferences.getInt("folderdatetime", 0);
		}
       return i;
	}
	private void setFileFlag(int requestcode){
        SharedPreferences mSharedPreferences = LauncherApplication.getInstance().getSharedPreferences(DATETIMEFILE,
        		Context.MODE_PRIVATE);
         SharedPreferences.Editor settingEditor = mSharedPreferences.edit();
         if (requestcode == INFOCLICK) {
        	 settingEditor.putInt(DATETIMEFILE, datetimeStr());
		}else if(requestcode == FOLDERCLICK){
			 settingEditor.putInt("folderdatetime", datetimeStr());
		}
         // commit writes synchronously, so the next read in this process sees the new stamp.
         settingEditor.commit();
	}
	 // 以秒计的年内近似时间（每月按30天计）
	 private int datetimeStr() {
	        Calendar calendar = Calendar.getInstance();
	        int month = calendar.get(Calendar.MONTH) + 1;
	        int day = calendar.get(Calendar.DAY_OF_MONTH);
	        int hour = calendar.get(Calendar.HOUR_OF_DAY);
	        int minute = calendar.get(Calendar.MINUTE);
	        int second = calendar.get(Calendar.SECOND);
	    	
	        int date = 0;
	        // For example, March 5 at 10:00:00 gives 3*2592000 + 5*86400 + 36000 = 8244000. The
	        // largest value, for December 31 at 23:59:59, is 33868799, well within int range.
	        date = month * 30 * 24 * 60 * 60 + day * 24 * 60 * 60 + hour * 60 * 60 + minute * 60 +second;
	        return date;
	    }
}
