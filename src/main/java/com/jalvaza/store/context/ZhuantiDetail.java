/*
 * Shows the resources of one topic in a grid and keeps each row's action button in step with
 * install, uninstall and download broadcasts. onCreate fetches the list on a worker thread through
 * PhoneClient with the id held in CacheHoder. It parses the result with Gson into mainResource and
 * CacheHoder.cacheMap, then posts a message that the handler, running on the main thread, turns
 * into an adapter or an empty view. Tapping a row stores its resource id in CacheHoder and opens
 * ResourceDetail, and a result code of 110 from it makes this screen finish with 111. One
 * receiver, registered in onCreate and unregistered in onDestroy, finds row buttons by tag and
 * changes their text, background, enabled state and click action.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.adapter.NewZhuantiThemeAdapter;
import com.jalvaza.store.adapter.WorkerPool;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ZhuantiResourceList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZhuantiDetail extends Activity{
	/**
	 * Filled on the loader thread and handed to the grid adapter, so a grid position is an index
	 * into this list for the click listener.
	 */
	private List<Resource> mainResource = new ArrayList<Resource>();
	/**
	 * Set before the loader thread starts and cleared in handleMessage whatever the outcome.
	 */
	private boolean isLoadding = false;
	private GridView newListView;
	private Handler handler;
	private TextView currentZhunti;
	private NewZhuantiThemeAdapter newPlugAdapter;
	private LinearLayout firstLoading;
	private TextView newEmpty;
	private View myTheme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti_list);
		// Assigned before the receiver is registered, because the PACKAGE_ADDED branch cancels
		// notifications through it.
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		firstLoading = (LinearLayout) findViewById(R.id.loading);
		newEmpty = (TextView) findViewById(R.id.new_empty);
		currentZhunti = (TextView) findViewById(R.id.current_zhuanti);
		// The title is read from the shared CacheHoder value, not from the launching intent.
		currentZhunti.setText(CacheHoder.current_zhuanti);
		myTheme = findViewById(R.id.mytheme);
		myTheme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuantiDetail.this,ThemeTabActivity.class);
				intent.addFlags(269484032);
				startActivity(intent);
			}
		});
		// Created here on the main thread, so handleMessage runs on the UI thread even though
		// messages are sent from the loader thread.
		handler = new GetHomeTimeLineHandler();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: data URI and only match with this scheme. The
		// download actions sit in a separate filter because a filter with a data scheme would not
		// match intents that have no data.
		intentFilter.addDataScheme("package");
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.jalvaza.download");
		downFilter.addAction("com.jalvaza.download.cancel");
		downFilter.addAction("com.jalvaza.downloading");
		uReceiver = new updateReceiver();
		registerReceiver(uReceiver, intentFilter);
		// The same receiver is registered with both filters, and the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(uReceiver, downFilter);
		if(!isLoadding){
			isLoadding = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					// Blocking network call, so it runs here and not on the main thread.
					String result = PhoneClient.doPostZhuantiList(CacheHoder.cacheZhuantiId);
					Logger.d("result", "result ="+result);
					Gson gson = new Gson();
					// Any failure in parsing or copying, including a null subList, ends in the
					// catch and is reported as arg1 3.
					try {
						ZhuantiResourceList resource = gson.fromJson(result, ZhuantiResourceList.class);
						if(resource != null){
							// Each entry is also recorded in cacheMap from package name to
							// resource id, which the PACKAGE_ADDED branch uses to find a row's
							// button. A repeated package name keeps the last id.
							for(int i = 0; i < resource.subList.size(); i ++){ 
								mainResource.add(resource.subList.get(i));
								CacheHoder.cacheMap.put(resource.subList.get(i).getPackageName(), resource.subList.get(i).resourceId);
							}
							// Counts as success even when subList is empty; the handler then shows
							// the empty view.
							msg.arg1 = 2;
						}else{
							msg.arg1 = 3;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 3;
						handler.sendMessage(msg);
					}
					
				}
			}).start();
		}
		newListView = (GridView) findViewById(R.id.new_theme);
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d("position", "position="+position);
				// The chosen id is passed through CacheHoder rather than the intent.
				CacheHoder.cacheResourceId = mainResource.get(position).resourceId;
				Intent intent = new Intent(ZhuantiDetail.this, ResourceDetail.class);
				startActivityForResult(intent,110);
			}
		});
		
	}
	class GetHomeTimeLineHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 == 2){
				// The adapter is built on the first success only; later success messages just
				// refresh it.
				if(newListView.getAdapter() == null){
					newPlugAdapter = new NewZhuantiThemeAdapter(ZhuantiDetail.this, mainResource);
					newPlugAdapter.setListView(newListView);
					WorkerPool pool = WorkerPool.getInstance();
					newPlugAdapter.setWorkerPool(pool);
					newListView.setAdapter(newPlugAdapter);
					firstLoading.setVisibility(View.GONE);
					// With zero rows the grid shows newEmpty once the loading view is hidden.
					if(mainResource.size() == 0){
						newListView.setEmptyView(newEmpty);
					}
				}else{
					newPlugAdapter.notifyDataSetChanged();
				}
			}else if(msg.arg1 == 3){
				firstLoading.setVisibility(View.GONE);
				newListView.setEmptyView(newEmpty);
			}
			isLoadding = false;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. A 110 from the detail screen closes this screen too and
		// passes 111 to the screen that started it.
		if(resultCode == 110){
			setResult(111);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registrations made in onCreate.
		unregisterReceiver(uReceiver);
	}
	private NotificationManager notificationManager;
	private updateReceiver uReceiver;
	class updateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
				// The data string is package: followed by the name, so dropping the first 8
				// characters leaves the name. For example, package:com.example.app gives
				// com.example.app.
				String packageName = intent.getDataString().substring(8);
				CacheHoder.AllinstallRes.add(packageName);
				StoreDB db = new StoreDB();
				Logger.d("packageName", "packageName="+packageName);
				// Each stored resource for this package has its notification cancelled and its
				// button shown as installed and disabled.
				List<Resource> list = db.getInstallResources(context, packageName);
				if(list != null && list.size() != 0){
					for(int i=0; i<list.size(); i++){
						notificationManager.cancel(list.get(i).resourceId);
						// Buttons are found by the resource id followed by abc, so id 42 gives
						// 42abc. The lookup is null when that row is not in the grid, and then
						// nothing changes.
						Button mButton = (Button) newListView.findViewWithTag(list.get(i).resourceId+"abc");
						if(mButton != null){
							mButton.setBackgroundResource(R.drawable.store_list_button_disable);
							mButton.setText(R.string.theme_installed);
							mButton.setEnabled(false);
						}
					}
				}
				// Rows from this topic's list that StoreDB does not hold are still matched through
				// cacheMap.
				if(CacheHoder.cacheMap != null && CacheHoder.cacheMap.containsKey(packageName)){
					Button mButton = (Button) newListView.findViewWithTag(CacheHoder.cacheMap.get(packageName)+"abc");
					if(mButton != null){
						mButton.setBackgroundResource(R.drawable.store_list_button_disable);
						mButton.setText(R.string.theme_installed);
						mButton.setEnabled(false);
					}
				}
			}else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
				String packageName = intent.getDataString().substring(8);
				// Keeps the shared installed set from reporting this package as installed.
				if(CacheHoder.AllinstallRes.contains(packageName)){
					CacheHoder.AllinstallRes.remove(packageName);
				}
				StoreDB db = new StoreDB();
				Logger.d("packageName", "packageName="+packageName);
				final List<Resource> list = db.getInstallResources(context, packageName);
				if(list != null && list.size() != 0){
					for(int i=0; i<list.size(); i++){
						// A final copy of the index lets the click listener read list after the
						// loop ends.
						final int j = i;
						Button mButton = (Button) newListView.findViewWithTag(list.get(j).resourceId+"abc");
						if(mButton != null){
							mButton.setBackgroundResource(R.drawable.store_list_button);
							mButton.setText(R.string.to_install);
							mButton.setEnabled(true);
							mButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									File f = null;
									int typeCode = list.get(j).classOne;
									// Without mounted external storage the apk is read from the
									// app cache path. Otherwise classOne picks the directory:
									// 50054 gives PATHTheme, 50096 PATHBizhi, 50058 PATHPlug, and
									// any other value PATHSoft.
									if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
										f = new File(CacheHoder.appCache + list.get(j).resourceName + ".apk");
									} else {// sd card
										if(typeCode == 50054){
											f = new File(Constant.PATHTheme, list.get(j).resourceName + ".apk");
											
										}else if(typeCode == 50096){
											f = new File(Constant.PATHBizhi, list.get(j).resourceName + ".apk");
										}else if(typeCode == 50058){
											f = new File(Constant.PATHPlug, list.get(j).resourceName + ".apk");
										}else{
											f = new File(Constant.PATHSoft, list.get(j).resourceName + ".apk");
										}
									}
									// chmod 705 lets other users read the file before the package
									// installer is given its file URI.
									String[] commands = new String[] { "chmod", "705", f.getAbsolutePath() };
									CommTool.exec(commands);
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
									context.startActivity(intent);
								}
							});
						}
					}
				}
			}else if(intent.getAction().equals("com.jalvaza.download")){
				// resourceId defaults to 0 when the extra is missing, so the lookup then searches
				// for 0abc.
				final int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				
				try {
					Button mButton = (Button) newListView.findViewWithTag(resourceId+"abc");
					if(mButton != null){
						mButton.setBackgroundResource(R.drawable.store_list_button);
						mButton.setEnabled(true);
						mButton.setText(R.string.to_install);
						mButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A name containing the path separator makes the click do nothing,
								// so the built path stays inside the chosen directory.
								if (resourceName != null && resourceName.indexOf(File.separatorChar) >= 0) {
									return;
								}
								File f = null;
								if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
									f = new File(CacheHoder.appCache + resourceName + ".apk");
								} else {// sd card
									// Here the directory is found by probing PATHTheme, then
									// PATHBizhi, then PATHPlug. PATHSoft is never tried, and
									// PATHPlug is used even if no file exists there.
									f = new File(Constant.PATHTheme, resourceName + ".apk");
									if(!f.exists()){
										f = new File(Constant.PATHBizhi, resourceName + ".apk");
										if(!f.exists()){
											f = new File(Constant.PATHPlug, resourceName + ".apk");
										}
									}
								}
								String[] commands = new String[] { "chmod", "705", f.getAbsolutePath() };
								CommTool.exec(commands);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(intent.getAction().equals("com.jalvaza.download.cancel")){
				final int resourceId = intent.getIntExtra("resourceId", 0);
				// Only resources still listed in downloadingResource get their button back,
				// showing either the free label or the price.
				if(CacheHoder.downloadingResource.containsKey(resourceId)){
					final Resource resource = CacheHoder.downloadingResource.get(resourceId);
					
					try {
						Button mButton = (Button) newListView.findViewWithTag(resourceId+"abc");
						if(mButton != null){
							mButton.setEnabled(true);
							if(resource.price.equals("0.00")){
								mButton.setBackgroundResource(R.drawable.store_list_button);
								mButton.setText(R.string.free_pay);
							}else{
								mButton.setBackgroundResource(R.drawable.store_list_button);
								mButton.setText("\uffe5 "+resource.price);
							}
							mButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A click starts a new download. The SoftDownload and resource
									// are stored in CacheHoder under the resource id, replacing
									// any earlier entry. The button is disabled with the loading
									// text, and the task runs on the shared DownloadPool.
									SoftDownloadListener listener = new NotifyDownloadListener(context, resource.resourceName, resource.resourceId, resource);
									SoftDownload softDownload = new SoftDownload(listener,  resource.downloadUrl, resource.resourceName, resource.resourceId, resource.classOne, true);
									CacheHoder.downloadId.put(resource.resourceId, softDownload);
									CacheHoder.downloadingResource.put(resource.resourceId, resource);
									v.setEnabled(false);
								    ((Button)v).setText(R.string.loading_now);
									DownloadPool pool = DownloadPool.getInstance();
									pool.execute(softDownload);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else if(intent.getAction().equals("com.jalvaza.downloading")){
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Keeps the loading state on a row's button while its resource is still listed as
				// downloading. A row that is not in the grid ends in the catch.
				if(CacheHoder.downloadingResource.containsKey(resourceId)){
					try { 
						Button mButton = (Button) newListView.findViewWithTag(resourceId+"abc");
						mButton.setText(R.string.loading_now);
						mButton.setEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
}
