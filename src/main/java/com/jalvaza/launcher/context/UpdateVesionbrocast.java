/*
 * Handles the update-check broadcast action and starts up to three background threads. First it
 * loads the launcher's shared preferences and fills the static mResource with a fixed id, name and
 * package. The version thread posts to the server, parses the reply with Gson and stores the URL,
 * new version and description that UpdateVesionActivity reads. It then asks a Handler to notify
 * when compareVersion finds a newer version. The other two threads fetch announcements, notifying
 * once per new id of type "3" or "1", and fetch a start id into the preferences. The isupdate and
 * isupdateMessage flags, set after a reply with status 0, skip those fetches on later broadcasts.
 */
package com.jalvaza.launcher.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.model.MessageList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.StartID;
import com.jalvaza.store.model.UpdataList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

/**
 * 处理 与Store通信 获取程序更新信息 活动信息
 *
 */
public class UpdateVesionbrocast extends BroadcastReceiver {
	/**
	 * Both version strings are written by the version thread and read by UpdateVesionActivity for
	 * display.
	 */
	public static String currentVersion;
	public static String new_version;
	/**
	 * This single static instance is what the dialog displays, downloads and uses as its
	 * CacheHoder key.
	 */
	public static Resource mResource=new Resource();
	NotificationManager notificationManager;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	final String name="update";
	String description;
	private String zhuanti_title;
	private String zhuanti_message;
	private String theme_title;
	private String theme_message;
	Notification notification1;
	Notification notification2;
	Notification notification;
	private Handler handler;
	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.d("lklk", "intent.getAction()="+intent.getAction());
		if (intent.getAction().equals("com.jalvaza.launcher.action.UpdateVesion")) {
			
			sp=context.getSharedPreferences("launcher_profile", Context.MODE_PRIVATE);
			editor=sp.edit();
			// The Handler is created on the thread running onReceive and binds to that thread's
			// looper, so the worker threads post to it and the notifications are built there. The
			// value in arg1 picks the case: 1 means a new version, 4 a new type-3 announcement and
			// 5 a new type-1 announcement. The values 2 and 3 (no update, an error, or an
			// announcement already seen) fall to default and do nothing.
			handler= new Handler(){
				public void handleMessage(Message msg) {
					int x=msg.arg1;
					switch (x) {
					case 1:
						notificationManager=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
						int icon = R.drawable.icon;
						long when = System.currentTimeMillis();
						// This notification uses id 0 and request code 0. Tapping it opens
						// UpdateVesionActivity, and FLAG_AUTO_CANCEL removes it once tapped.
						notification = new Notification(icon, context.getString(R.string.checked_new_version), when);
						Intent notificationIntent = new Intent(context,UpdateVesionActivity.class);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
						notification.setLatestEventInfo(context, context.getString(R.string.checked_new_version), context.getString(R.string.checked_update), contentIntent);
						notificationManager.notify(0,notification);
						break;

					case 4:
						notificationManager=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
						int icon1 = R.drawable.icon;
						long when1 = System.currentTimeMillis();
						notification1 = new Notification(icon1,context.getString(R.string.new_special) ,when1);
						Intent notificationIntent1 = new Intent(context,MainTheme.class); 
						notificationIntent1.putExtra("which", 3);
						// PendingIntent matching ignores extras, so the separate request codes 4
						// and 5 keep the "which" values 3 and 1 from overwriting each other under
						// FLAG_UPDATE_CURRENT.
						PendingIntent contentIntent1 = PendingIntent.getActivity(context, 4, notificationIntent1,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification1.flags = notification1.flags | Notification.FLAG_AUTO_CANCEL;
						notification1.setLatestEventInfo(context, zhuanti_title, zhuanti_message, contentIntent1);
						notificationManager.notify(4,notification1);
						break;

					case 5:
						notificationManager=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
						int icon2 = R.drawable.icon;
						long when2 = System.currentTimeMillis();
						notification2 = new Notification(icon2,context.getString(R.string.new_theme) ,when2);
						Intent notificationIntent2 = new Intent(context,MainTheme.class); 
						notificationIntent2.putExtra("which", 1);
						PendingIntent contentIntent2 = PendingIntent.getActivity(context, 5, notificationIntent2,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification2.flags = notification2.flags | Notification.FLAG_AUTO_CANCEL;
						notification2.setLatestEventInfo(context, theme_title, theme_message,contentIntent2);
						notificationManager.notify(5,notification2);
						break;
					default:
						break;
					}

				}
			};
			// These fixed values make the launcher itself the resource. resourceId becomes the
			// CacheHoder key and the notification id the dialog cancels.
			mResource.resourceId=Integer.MAX_VALUE-2;
			mResource.resourceName="宝软桌面";
			mResource.packageName="com.jalvaza.launcher";
			Logger.d("naif", "isupdate="+sp.getBoolean("isupdate", false));
			// Once "isupdate" is true, the version check is skipped on every later broadcast.
			if(!sp.getBoolean("isupdate", false)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PackageInfo pkg=context.getPackageManager().getPackageInfo("com.jalvaza.launcher", 0);
							currentVersion=pkg.versionName;
							// A versionName of "1.2.3" becomes "123" here. A non-numeric name
							// makes parseInt throw, which lands in the catch block and sends 3.
							String version_str=currentVersion.replace(".", "");
							int new_ver=Integer.parseInt(version_str);
							String result = PhoneClient.doPostUpdate(context,name ,
									"5", Launcher.imei);
							 Gson gson=new Gson();
							 UpdataList jb = gson.fromJson(result, UpdataList.class); 
							 // Status 0 marks the check as done permanently, even when no newer
							 // version follows.
							 if(jb.status==0){
								 editor.putBoolean("isupdate", true);
								 editor.commit();
							 }
							 mResource.downloadUrl=jb.latest.downloadUrl;
							 new_version= jb.latest.version;
							 String newVer=null;
							 if(new_version!=null){
								 newVer=new_version.replace(".", "");
							 }
							int k_ver=-1;
							if(newVer!=null)
							{
								k_ver=Integer.parseInt(newVer);
							}
							Logger.d("lklk", "newNum="+k_ver);
							// Notification happens only when the server supplied a version and it
							// ranks above the installed one. For example, comparing "1.10" with
							// "1.9" gives 10 against 9 in the second part and returns 1.
							if(newVer!=null&&compareVersion(new_version, currentVersion)>0){
								mResource.downloadUrl=jb.latest.downloadUrl;
								mResource.description= jb.latest.description;
								Message msg = handler.obtainMessage();
								msg.arg1 = 1;
								handler.sendMessage(msg);
							}else{
								Message msg = handler.obtainMessage();
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
						}catch (Exception e) {
							// Any exception, including a null object from Gson or a null latest,
							// sends 3, which the handler ignores.
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
		
			}
			
			if(!sp.getBoolean("isupdateMessage", false)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String result =PhoneClient.doGetMessage();
							Logger.d("naif", "result34 ="+result);
							 Gson gson=new Gson();
							 MessageList jb=gson.fromJson(result, MessageList.class);
							 // The status-0 flag is set inside the loop, so an empty list leaves
							 // isupdateMessage unset and the fetch repeats on the next broadcast.
							 for(int i=0;i<jb.list.size();i++){
							 String type=jb.list.get(i).getType();
							 if(jb.status==0){
								 editor.putBoolean("isupdateMessage", true);
								 editor.commit();
							 }
							 if(type.equals("3")){
								zhuanti_title = jb.list.get(i).getTitle();
								zhuanti_message = jb.list.get(i).getMessage();
								Message msg = handler.obtainMessage();
								int thisID = jb.list.get(i).getId();
								// The last seen id for each type is kept in preferences. A
								// repeated id sends 3, which is ignored; a new id is saved first
								// and then sends 4.
								if(sp.getInt("getZhuanti_Message", 0)==thisID) 
								{
									msg.arg1 = 3;
								}else {
									editor.putInt("getZhuanti_Message", thisID);
									editor.commit();
									msg.arg1 = 4;
								}
								handler.sendMessage(msg);
								
							 }else if(type.equals("1")){		 
								  theme_title = jb.list.get(i).getTitle();
								  theme_message = jb.list.get(i).getMessage();
									Message msg = handler.obtainMessage();
									int thisID = jb.list.get(i).getId();
									if( sp.getInt("getZhuti_Message", 0)==thisID)
									{
										msg.arg1 = 3;
									}else{
										editor.putInt("getZhuti_Message", thisID);
										editor.commit();
										msg.arg1 = 5;
									}
									handler.sendMessage(msg);
							 }
							 }
						}catch (Exception e) {
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
				
				// The same isupdateMessage flag gates this thread, but the thread never sets that
				// flag. It stores StartID and isGetStarID only for a non-null reply with status 0.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String result =PhoneClient.doGetStartId(context, 1);
							Logger.d("naif", "result34 ="+result);
							 Gson gson=new Gson();
							 StartID jb=gson.fromJson(result, StartID.class);
							
							if( jb!=null&&jb.getStatus()==0)
							{
									editor.putBoolean("isGetStarID", true);
									editor.putString("StartID",jb.getStatId());
									editor.commit();
							}
						}catch (Exception e) {
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/** Compares dotted versions part by part as numbers: below 0 when a is older than b, 0 when equal. */
	public static int compareVersion(String a, String b) {
		// The dot is escaped because split takes a regex. Missing parts count as 0, so "1.2"
		// equals "1.2.0", and a non-numeric part throws NumberFormatException.
		String[] x=a.split("\\.");
		String[] y=b.split("\\.");
		for(int i=0;i<Math.max(x.length,y.length);i++){
			int p=i<x.length?Integer.parseInt(x[i]):0;
			int q=i<y.length?Integer.parseInt(y[i]):0;
			if(p!=q) return p<q?-1:1;
		}
		return 0;
	}

}
