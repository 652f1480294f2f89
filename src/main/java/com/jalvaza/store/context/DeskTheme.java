/*
 * Shows a theme store screen with four top tabs (new, recommended, free charts and paid charts).
 * Each chart tab is split into week, month and total sub-tabs, so there are eight paged grids in
 * all. Each grid is filled by a worker thread that asks PhoneClient for a page, parses it with
 * Gson into the grid's list, and sends a Message whose arg2 names the list and whose arg1 is 2 on
 * success or 1 on failure; updateHandler applies that message on the UI thread. Scrolling near the
 * end fetches the next page, a category popup resets every list, and updateReceiver keeps item
 * buttons in step with package and download broadcasts.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.FixedPopupWindow;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.store.adapter.ClassVolAdapter;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.adapter.NewThemeAdapter;
import com.jalvaza.store.adapter.WorkerPool;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.ResourceSubclass;
import com.jalvaza.store.model.ResourceTypeList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds eight parallel sets of state, one per grid. Each set is a resource list, a page counter,
 * an adapter, a loading flag and an init flag, plus that grid's loading, error, refresh and empty
 * views. The category click resets all of them together. The tab listeners, scroll listeners and
 * updateHandler each read or write one grid's set, so a change to one grid's flow has to keep its
 * five pieces of state in step.
 */
public class DeskTheme extends Activity {
	/**
	 * Tab labels and their underline views. The selected tab is drawn in #0bb2ff with its
	 * underline visible, and the others in #4f4f4f with the underline hidden; onCreate sets the
	 * first state and setTag, setFreeTag and setPayTag switch it. volTxt opens the category popup,
	 * and volName shows the chosen category's name.
	 */
	private TextView tvNew, tvRecommend, tvPayTop, tvFreeTop,tvNewLine,tvRecommendLine, tvPayTopLine, tvFreeTopLine,volTxt;
	private TextView tvFreeWeekTop, tvFreeMonthTop, tvFreeTotalTop, tvPayWeekTop, tvPayMonthTop, tvPayTotalTop;
	private TextView volName;
	/**
	 * tabHost holds the four top tabs. thFreeTop and thPayTop are the week, month and total
	 * sub-tabs nested inside the two chart tabs.
	 */
	private TabHost tabHost;
	private TabHost thFreeTop;
	private TabHost thPayTop;
	/**
	 * Request parameters shared by every fetch thread. A thread reads them when it builds its
	 * request, not when it is created. name and orderType are never reassigned here, while order
	 * becomes new, recommend or downs as the top tab changes.
	 */
	private String name = "themeslist";
	private String order = "new";
	/**
	 * Category filter sent with every request. It stays empty until a category is picked. The
	 * popup's leading all entry also has an empty class id, so choosing it returns to the
	 * unfiltered lists.
	 */
	private String classTwo = "";
	private String orderType = "total";
	/**
	 * Track the selected chart sub-tab as week, month or total. Besides being sent with chart
	 * requests, they decide in updateHandler which error panel a failure is shown on. The sub-tab
	 * listeners therefore update them before starting the matching fetch.
	 */
	private String freeOrderType = "week";
	private String payOrderType = "week";
	/**
	 * Set by the top tab listener: 0 on the new and recommend tabs, 2 on the free chart tab and 1
	 * on the paid chart tab. The sub-tab listeners never set it, so their requests use whatever
	 * value the last top tab switch left here.
	 */
	private int payType = 0;
	/**
	 * Index of the selected top tab, 0 to 3, matching the numeric tab tags. After a category
	 * change only the list shown on this tab is reloaded straight away.
	 */
	private int currentTableId = 0;
	/**
	 * Next page to request for each grid, starting at 1. A fetch sends the counter and increments
	 * it once a response arrives. After the first page of the new list comes back, newCurrentPage
	 * is 2, and the next scroll fetch asks for page 2.
	 */
	private int newCurrentPage = 1;
	private int recommendCurrentPage = 1;
	private int freeWeekPage = 1;
	private int freeMonthPage = 1;
	private int freeTotalPage = 1;
	private int payWeekPage = 1;
	private int payMonthPage = 1;
	private int payTotalPage = 1;
	/**
	 * The category popup and the small popup holding jtImg, shown together. Both stay null until
	 * the first category list arrives and initPopupWindow builds them. The volTxt click uses that
	 * null state to decide whether categories must be fetched first.
	 */
	private PopupWindow volWindow;
	private PopupWindow volWindow2;
	/**
	 * Rows of the category grid. Index 0 is the all entry, followed by one entry per
	 * CacheHoder.themeMap value, so a grid position maps straight to an index here.
	 */
	private List<ResourceSubclass> listCategory = new ArrayList<ResourceSubclass>();
	private updateReceiver uReceiver;
	/**
	 * Created in onCreate on the UI thread, so every message sent from the worker threads is
	 * handled on that thread and handleMessage may touch views.
	 */
	private Handler handler;
	/**
	 * Used by the receiver to cancel notifications whose ids equal resource ids once the matching
	 * package is installed or removed.
	 */
	private NotificationManager notificationManager;
	private GridView gvNewTheme;
	private GridView gvRecommend;
	private GridView gvFreeWeekTheme;
	private GridView gvFreeMonthTheme;
	private GridView gvFreeTotalTheme;
	private GridView gvPayWeekTheme;
	private GridView gvPayMonthTheme;
	private GridView gvPayTotalTheme;
	/**
	 * Loading indicators, one per grid. updateHandler hides a grid's indicator when that grid's
	 * data arrives or its fetch fails.
	 */
	private LinearLayout newThemeLoad;
	private LinearLayout recommendThemeLoad;
	private LinearLayout freeWeekThemeLoad;
	private LinearLayout freeMonthThemeLoad;
	private LinearLayout freeTotalThemeLoad;
	private LinearLayout payWeekThemeLoad;
	private LinearLayout payMonthThemeLoad;
	private LinearLayout payTotalThemeLoad;
	private ClassVolAdapter classAdapter;
	private GridView gvCategory;
	private LinearLayout mLayout,mLayoutJt;
	private ImageView ivMyTheme, ivSearch,jtImg;
	/**
	 * Error panels that updateHandler shows when a fetch fails. Each one holds the refresh button
	 * declared next, and that button's click listener is attached at the time of the failure.
	 */
	private LinearLayout  newFalse, recommendFalse, freeWeekFalse, freeMonthFalse, freeTotalFalse, payWeekFalse,
			payMonthFalse, payTotalFalse;
	private Button newReflash, recommendReflash, freeWeekReflash, freeMonthReflash, freeTotalReflash,
			payWeekReflash, payMonthReflash, payTotalReflash;
	/**
	 * Empty views, attached to a grid only when a successful fetch leaves its list with zero
	 * items. The category click hides them all again.
	 */
	private TextView tvNewEmpty, tvRecommendEmpty, tvFreeWeekEmpty, tvFreeMonthEmpty, tvFreeTotalEmpty,
			tvPayWeekEmpty, tvPayMonthEmpty, tvPayTotalEmpty;

	/**
	 * Listens for package add and remove broadcasts and for the three download actions, and
	 * rewrites the action button of each matching item in all eight grids. Buttons are located by
	 * a tag made of the resource id followed by abc, so for resource 42 it searches for the tag
	 * 42abc. Only item views a grid currently holds can be found, so each update reaches the rows
	 * that exist at that moment.
	 */
	class updateReceiver extends BroadcastReceiver {
		/**
		 * Context of the most recent broadcast. The install click set up for the download action
		 * launches the installer through it.
		 */
		Context mContext;

		@Override
		public void onReceive(final Context context, Intent intent) {
			mContext = context;
			// Package add and remove broadcasts match only the filter declared with the package
			// data scheme, so getDataString starts with a package: prefix.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// Strips the scheme prefix, so package:com.example.theme becomes
				// com.example.theme.
				String appPackageName = intent.getDataString().substring("package:".length());
				// Records the package in the shared set of installed packages, the same set the
				// remove branch takes it out of.
				CacheHoder.AllinstallRes.add(appPackageName);
				StoreDB db = new StoreDB();
				// Looks up stored resources tied to this package. For each one, the notification
				// is cancelled and its button, wherever it is shown, is switched to installed and
				// disabled.
				List<Resource> list = db.getInstallResources(context, appPackageName);
				if (list != null && list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						// Cancels the notification whose id equals this resource's id. Ids that
						// match no shown notification are simply passed to the manager.
						notificationManager.cancel(list.get(i).resourceId);
						Button mButton;
						// Every grid is searched because the same resource can appear in several
						// lists at once, for example in both the new list and a weekly chart.
						GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
						for (int j = 0; j < gridViews.length; j++) {
							mButton = (Button) gridViews[j].findViewWithTag(list.get(i).resourceId
									+ "abc");
							if (mButton != null) {
								mButton.setBackgroundResource(R.drawable.store_list_button_disable);
								mButton.setText(R.string.theme_installed);
								mButton.setEnabled(false);
							}
						}
					}
				}
				// Second path, for resources the database lookup did not return. The list loaders
				// record package name to resource id in CacheHoder.cacheMap, so a package seen in
				// any loaded list can still be matched to its button.
				if (CacheHoder.cacheMap != null && CacheHoder.cacheMap.containsKey(appPackageName)) {
					GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
					for (int i = 0; i < gridViews.length; i++) {
						Button mButton = (Button) gridViews[i].findViewWithTag(CacheHoder.cacheMap.get(appPackageName)
								+ "abc");
						if (mButton != null) {
							mButton.setBackgroundResource(R.drawable.store_list_button_disable);
							mButton.setText(R.string.theme_installed);
							mButton.setEnabled(false);
						}
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String appPackageName = intent.getDataString().substring("package:".length());
				// Drops the package from the installed set, so later checks no longer treat it as
				// installed.
				if (CacheHoder.AllinstallRes.contains(appPackageName)) {
					CacheHoder.AllinstallRes.remove(appPackageName);
				}
				StoreDB db = new StoreDB();
				final List<Resource> list = db.getInstallResources(context, appPackageName);
				if (list != null && list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						// Copies the loop index into a final local so the click listener created
						// inside the loop can read the matching list entry.
						final int j=i;
						notificationManager.cancel(list.get(i).resourceId);
						try {
							Button mButton;
							
							GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
							for (int k = 0; k < gridViews.length; k++) {
								mButton = (Button) gridViews[k].findViewWithTag(list.get(i).resourceId
										+ "abc");
								if (mButton != null) {
									mButton.setBackgroundResource(R.drawable.store_list_button_disable);
									// The button is re-enabled with the to_install label and given
									// an install click, so a removed theme can be reinstalled from
									// the apk file by tapping it.
									mButton.setText(R.string.to_install);
									mButton.setEnabled(true);
									mButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											File f;
											// Chooses where the apk is read from. If external
											// storage is not mounted, the path is
											// CacheHoder.appCache joined to the name by plain
											// string concatenation. Otherwise the file sits in the
											// Constant.PATHTheme directory. The file name is
											// resourceName plus .apk, so resource Blue maps to
											// Blue.apk.
											if (!Environment.getExternalStorageState().equals(
													Environment.MEDIA_MOUNTED)) {
												f = new File(CacheHoder.appCache + list.get(j).resourceName + ".apk");
											} else
												f = new File(Constant.PATHTheme, list.get(j).resourceName + ".apk");
											// Runs chmod 705 on the file, giving other users read
											// and execute access, before handing it to the system
											// package installer.
											String[] str = { "chmod", "705", f.getAbsolutePath() };
											CommTool.exec(str);
											Intent intent = new Intent();
											// FLAG_ACTIVITY_NEW_TASK allows the installer to be
											// started through the broadcast's context, which is
											// not required to be an activity.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(android.content.Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.fromFile(f),
													"application/vnd.android.package-archive");
											context.startActivity(intent);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} else if (intent.getAction().equals("com.jalvaza.download")) {
				// Handles the action that puts an item into its installable state. The resource id
				// and file name come from the extras, and a missing id reads as 0.
				int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				// Accepts only a bare file name. For dir/Blue, new File gives getName Blue, which
				// differs from the input, so the broadcast is ignored. A null name skips the check
				// and is used as it is.
				if (resourceName != null && !resourceName.equals(new File(resourceName).getName())) {
					return;
				}
				try {
					Button mButton;
					GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
					for (int i = 0; i < gridViews.length; i++) {
						mButton = (Button) gridViews[i].findViewWithTag(resourceId + "abc");
						if (mButton != null) {
							// Unlike the remove branch, this uses the normal enabled background,
							// so the item looks active and a tap installs the downloaded file from
							// the same two locations.
							mButton.setBackgroundResource(R.drawable.store_list_button);
							mButton.setEnabled(true);
							mButton.setText(R.string.to_install);
							mButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									File f;
									if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
										f = new File(CacheHoder.appCache + resourceName + ".apk");
									} else
										f = new File(Constant.PATHTheme, resourceName + ".apk");
									String[] str = { "chmod", "705", f.getAbsolutePath() };
									CommTool.exec(str);
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(f),
											"application/vnd.android.package-archive");
									mContext.startActivity(intent);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equals("com.jalvaza.download.cancel")) {
				// Handles the cancel action only while the id is still present in
				// CacheHoder.downloadingResource. The price and download details for the restored
				// button come from that entry.
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					final Resource resource = CacheHoder.downloadingResource.get(resourceId);
					try {
						Button mButton;
						GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
						for (int i = 0; i < gridViews.length; i++) {
							mButton = (Button) gridViews[i].findViewWithTag(resourceId
									+ "abc");
							if (mButton != null) {
								mButton.setEnabled(true);
								// Free is recognised only by the exact string 0.00. Any other
								// price text, such as 1.50, is shown after the ￥ sign as ￥ 1.50.
								if (resource.price.equals("0.00")) {
									mButton.setBackgroundResource(R.drawable.store_list_button);
									mButton.setText(R.string.theme_free);
								} else {
									mButton.setBackgroundResource(R.drawable.store_list_button);
									mButton.setText("￥ " + resource.price);
								}

								mButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Restarts the download. A NotifyDownloadListener is bound
										// to this resource, and the SoftDownload is registered in
										// CacheHoder.downloadId and downloadingResource before it
										// goes to the DownloadPool. That way the cancel and
										// downloading branches can find it by id.
										SoftDownloadListener listener = new NotifyDownloadListener(context,
												resource.resourceName, resource.resourceId, resource);
										SoftDownload softDownload = new SoftDownload(listener,
												resource.downloadUrl, resource.resourceName,
												resource.resourceId, resource.classOne, true);
										CacheHoder.downloadId.put(resource.resourceId, softDownload);
										CacheHoder.downloadingResource.put(resource.resourceId, resource);
										// Disables the tapped button and shows the loading text at
										// once, so the same button cannot be tapped again while
										// the download is queued.
										v.setEnabled(false);
										((Button) v).setText(R.string.loading_now);
										DownloadPool pool = DownloadPool.getInstance();
										pool.execute(softDownload);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (intent.getAction().equals("com.jalvaza.downloading")) {
				// Reapplies the loading state (disabled, with the loading text) to any held button
				// of a resource still listed as downloading, so every grid shows the same state
				// for it.
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					try {
						Button mButton;
						GridView[] gridViews={gvNewTheme,gvRecommend,gvFreeWeekTheme,gvFreeMonthTheme,gvFreeTotalTheme,gvPayWeekTheme,gvPayMonthTheme,gvPayTotalTheme};
						for (int i = 0; i < gridViews.length; i++) {
							mButton = (Button) gridViews[i].findViewWithTag(resourceId
									+ "abc");
							if (mButton != null) {
								mButton.setText(R.string.loading_now);
								mButton.setEnabled(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Invalidates every adapter that exists, making each grid rebuild its item views so buttons
	 * reflect changes made while the screen was in the background. Adapters stay null until their
	 * grid's first successful fetch, hence the checks. onResume already runs on the UI thread,
	 * where runOnUiThread runs the task at once.
	 */
	@Override
	protected void onResume() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newThemeAdapter != null) {
					newThemeAdapter.notifyDataSetInvalidated();
				}
				if (recommendThemeAdapter != null) {
					recommendThemeAdapter.notifyDataSetInvalidated();
				}
				if(freeWeekAdapter != null) {
					freeWeekAdapter.notifyDataSetInvalidated();
				}
				if(freeMonthAdapter != null) {
					freeMonthAdapter.notifyDataSetInvalidated();
				}
				if(freeTotalAdapter != null) {
					freeTotalAdapter.notifyDataSetInvalidated();
				}
				if(payWeekAdapter != null) {
					payWeekAdapter.notifyDataSetInvalidated();
				}
				if(payMonthAdapter != null) {
					payMonthAdapter.notifyDataSetInvalidated();
				}
				if(payTotalAdapter != null) {
					payTotalAdapter.notifyDataSetInvalidated();
				}

			}
		});
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView or the platform throws. Calling it
		// first here removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desk_theme);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The handler has to exist before any fetch thread starts, since every thread sends its
		// result through it.
		handler = new updateHandler();
		ivMyTheme = (ImageView) findViewById(R.id.mytheme);
		ivMyTheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeskTheme.this, ThemeTabActivity.class);
				// Opens ThemeTabActivity in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intent);
			}

		});
		ivSearch = (ImageView) findViewById(R.id.search);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen is started with resType theme. A result code of 110 coming
				// back from it is handled in onActivityResult.
				Intent intent = new Intent(DeskTheme.this, ResSearch.class);
				intent.putExtra("resType", "theme");
				startActivityForResult(intent, 110);
			}

		});
		gvNewTheme = (GridView) findViewById(R.id.Grid_New_Theme);
		gvRecommend = (GridView) findViewById(R.id.Grid_Recommend);
		gvFreeWeekTheme = (GridView) findViewById(R.id.free_week_Grid_Theme);
		gvFreeMonthTheme = (GridView) findViewById(R.id.free_month_Grid_Theme);
		gvFreeTotalTheme = (GridView) findViewById(R.id.free_total_Grid_Theme);
		gvPayWeekTheme = (GridView) findViewById(R.id.pay_week_Grid_Theme);
		gvPayMonthTheme = (GridView) findViewById(R.id.pay_month_Grid_Theme);
		gvPayTotalTheme = (GridView) findViewById(R.id.pay_total_Grid_Theme);
		newThemeLoad = (LinearLayout) findViewById(R.id.new_loading);
		recommendThemeLoad = (LinearLayout) findViewById(R.id.recommend_loading);
		freeWeekThemeLoad = (LinearLayout) findViewById(R.id.free_week_themeload);
		freeMonthThemeLoad = (LinearLayout) findViewById(R.id.free_month_themeload);
		freeTotalThemeLoad = (LinearLayout) findViewById(R.id.free_total_themeload);
		payWeekThemeLoad = (LinearLayout) findViewById(R.id.pay_week_themeload);
		payMonthThemeLoad = (LinearLayout) findViewById(R.id.pay_month_themeload);
		payTotalThemeLoad = (LinearLayout) findViewById(R.id.pay_total_themeload);
		newFalse=(LinearLayout) findViewById(R.id.new_false);
		newReflash=(Button) findViewById(R.id.new_reflash);
		recommendFalse=(LinearLayout) findViewById(R.id.recommend_false);
		recommendReflash=(Button) findViewById(R.id.recommend_reflash);
		freeWeekFalse=(LinearLayout) findViewById(R.id.free_week_false);
		freeWeekReflash=(Button) findViewById(R.id.free_week_reflash);
		freeMonthFalse=(LinearLayout) findViewById(R.id.free_month_false);
		freeMonthReflash=(Button) findViewById(R.id.free_month_reflash);
		freeTotalFalse=(LinearLayout) findViewById(R.id.free_total_false);
		freeTotalReflash=(Button) findViewById(R.id.free_total_reflash);
		payWeekFalse=(LinearLayout) findViewById(R.id.pay_week_false);
		payWeekReflash=(Button) findViewById(R.id.pay_week_reflash);
		payMonthFalse=(LinearLayout) findViewById(R.id.pay_month_false);
		payMonthReflash=(Button) findViewById(R.id.pay_month_reflash);
		payTotalFalse=(LinearLayout) findViewById(R.id.pay_total_false);
		payTotalReflash=(Button) findViewById(R.id.pay_total_reflash);
		tvNewEmpty=(TextView) findViewById(R.id.new_empty);
		tvRecommendEmpty=(TextView) findViewById(R.id.recommend_empty);
		tvFreeWeekEmpty=(TextView) findViewById(R.id.free_week_empty);
		tvFreeMonthEmpty=(TextView) findViewById(R.id.free_month_empty);
		tvFreeTotalEmpty=(TextView) findViewById(R.id.free_total_empty);
		tvPayWeekEmpty=(TextView) findViewById(R.id.pay_week_empty);
		tvPayMonthEmpty=(TextView) findViewById(R.id.pay_month_empty);
		tvPayTotalEmpty=(TextView) findViewById(R.id.pay_total_empty);
		volTxt = (TextView) findViewById(R.id.desk_voltxt);
		volName = (TextView) findViewById(R.id.volName);		
		// Two filters are needed. Package broadcasts carry a package: data URI and match only a
		// filter with that scheme, while the download actions carry no data and would not match a
		// filter that declares one.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.jalvaza.download");
		downFilter.addAction("com.jalvaza.download.cancel");
		downFilter.addAction("com.jalvaza.downloading");
		uReceiver = new updateReceiver();
		// The same receiver is registered with both filters. The single unregisterReceiver call in
		// onDestroy removes both registrations.
		registerReceiver(uReceiver, intentFilter);
		registerReceiver(uReceiver, downFilter);
		// Each top tab gets a custom indicator inflated from tab_button, with a text view and an
		// underline view. Only the new tab starts highlighted, matching the tab the host shows
		// first.
		final RelativeLayout rvNew = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_button, null);
		tvNew = (TextView) rvNew.findViewById(R.id.mytext);
		tvNewLine = (TextView) rvNew.findViewById(R.id.my_line);
		tvNew.setText(R.string.new_grounding);
		tvNew.setTextColor(Color.parseColor("#0bb2ff"));
		final RelativeLayout rvRecommend = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_button, null);
		tvRecommend = (TextView) rvRecommend.findViewById(R.id.mytext);
		tvRecommendLine = (TextView) rvRecommend.findViewById(R.id.my_line);
		tvRecommend.setText(R.string.boutique_recommend);
		tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
		tvRecommendLine.setVisibility(View.INVISIBLE);
		final RelativeLayout rvFree = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_button, null);
		tvFreeTop = (TextView) rvFree.findViewById(R.id.mytext);
		tvFreeTopLine = (TextView) rvFree.findViewById(R.id.my_line);
		tvFreeTop.setText(R.string.free_charts);
		tvFreeTop.setTextColor(Color.parseColor("#4f4f4f"));
		tvFreeTopLine.setVisibility(View.INVISIBLE);
		// Sub-tab indicators come from tab_button_sub and are looked up without an underline. Week
		// starts highlighted in both chart tabs, matching freeOrderType and payOrderType starting
		// as week.
		final LinearLayout llFreeWeek = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvFreeWeekTop = (TextView) llFreeWeek.findViewById(R.id.mytext);
		tvFreeWeekTop.setText(R.string.week_charts);
		tvFreeWeekTop.setTextColor(Color.parseColor("#0bb2ff"));
		final LinearLayout llFreeMonth = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvFreeMonthTop = (TextView) llFreeMonth.findViewById(R.id.mytext);
		tvFreeMonthTop.setText(R.string.month_charts);
		tvFreeMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
		final LinearLayout llFreeTotal = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvFreeTotalTop = (TextView) llFreeTotal.findViewById(R.id.mytext);
		tvFreeTotalTop.setText(R.string.total_charts);
		tvFreeTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		final RelativeLayout rvPay = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_button, null);
		tvPayTop = (TextView) rvPay.findViewById(R.id.mytext);
		tvPayTopLine = (TextView) rvPay.findViewById(R.id.my_line);
		tvPayTop.setText(R.string.charge_charts);
		tvPayTop.setTextColor(Color.parseColor("#4f4f4f"));
		tvPayTopLine.setVisibility(View.INVISIBLE);
		final LinearLayout llPayWeek = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvPayWeekTop = (TextView) llPayWeek.findViewById(R.id.mytext);
		tvPayWeekTop.setText(R.string.week_charts);
		tvPayWeekTop.setTextColor(Color.parseColor("#0bb2ff"));
		final LinearLayout llPayMonth = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvPayMonthTop = (TextView) llPayMonth.findViewById(R.id.mytext);
		tvPayMonthTop.setText(R.string.month_charts);
		tvPayMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
		final LinearLayout llPayTotal = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_button_sub, null);
		tvPayTotalTop = (TextView) llPayTotal.findViewById(R.id.mytext);
		tvPayTotalTop.setText(R.string.total_charts);
		tvPayTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		tabHost = (TabHost) findViewById(R.id.theme_in);
		// setup must run before addTab on a TabHost taken from the layout by id.
		tabHost.setup();
		// Tab tags are the strings 0 to 3 because the change listeners parse them with
		// Integer.valueOf. A non-numeric tag would throw NumberFormatException there.
		tabHost.addTab(tabHost.newTabSpec("0").setContent(R.id.GridNewTheme).setIndicator(rvNew));
		tabHost.addTab(tabHost.newTabSpec("1").setContent(R.id.GridRecommend).setIndicator(rvRecommend));
		tabHost.addTab(tabHost.newTabSpec("2").setContent(R.id.GridTopTheme).setIndicator(rvFree));
		tabHost.addTab(tabHost.newTabSpec("3").setContent(R.id.GridTopTheme1).setIndicator(rvPay));

		// The sub-tab hosts use the tags 0 to 2 for week, month and total, parsed the same way by
		// their own listeners.
		thFreeTop = (TabHost) findViewById(R.id.free_top_sub);
		thFreeTop.setup();
		thFreeTop.addTab(thFreeTop.newTabSpec("0").setContent(R.id.free_week_Theme).setIndicator(llFreeWeek));
		thFreeTop.addTab(thFreeTop.newTabSpec("1").setContent(R.id.free_month_Theme).setIndicator(llFreeMonth));
		thFreeTop.addTab(thFreeTop.newTabSpec("2").setContent(R.id.free_total_Theme).setIndicator(llFreeTotal));
		thPayTop = (TabHost) findViewById(R.id.pay_top_sub);
		thPayTop.setup();
		thPayTop.addTab(thPayTop.newTabSpec("0").setContent(R.id.pay_week_Theme).setIndicator(llPayWeek));
		thPayTop.addTab(thPayTop.newTabSpec("1").setContent(R.id.pay_month_Theme).setIndicator(llPayMonth));
		thPayTop.addTab(thPayTop.newTabSpec("2").setContent(R.id.pay_total_Theme).setIndicator(llPayTotal));
		// Loads the first page of the new tab at start-up. The flag blocks the scroll listener
		// from starting a second fetch while this one runs, and updateHandler clears it once a
		// successful result is applied.
		if (!newIsLoadding) {
			newIsLoadding = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained before the network call. Each of the three outcomes
					// below (null response, parsed response or parse error) sends one message with
					// arg2 1.
					Message msg = handler.obtainMessage();
					String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
							Constant.mType, Constant.mPhoneType, newCurrentPage, 15, 50054, classTwo,
							order, payType, orderType);
					if (mResults == null) {
						// 新品上架获取数据失败
						msg.arg2 = 1;
						// arg1 1 makes the handler hide the new grid and show its error panel with
						// a refresh button.
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						// The counter advances as soon as any response arrives, before parsing. A
						// response that then fails to parse has therefore still moved the counter
						// to the next page number.
						newCurrentPage++;
						Gson gson = new Gson();
						try {
							ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
							if (resourceList != null) {
								// Appends rather than replaces, so successive pages grow one list.
								// Each item's package name is also mapped to its resource id in
								// CacheHoder.cacheMap for the receiver's install handling.
								for (int i=0;i<resourceList.list.size();i++) {
									newThemeResource.add(resourceList.list.get(i));
									CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
								}
								// arg1 2 is sent even when the page adds no items. The handler
								// then attaches the empty view if the list is still empty.
								msg.arg1 = 2;
							} else {
								msg.arg1 = 1;
							}
							msg.arg2 = 1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors are reported as a failure with the same arg2, so the
							// error panel appears. This includes JSON without a list field, which
							// Gson leaves null, making the size call throw.
							msg.arg1 = 1;
							msg.arg2 = 1;
							handler.sendMessage(msg);
						}

					}

				}
			}).start();
		}
		// Three states. If the popup is built and showing, both windows close. If it is built but
		// hidden, the jtImg window is shown under volTxt and then the category window, shifted up
		// by one pixel. If it is not built yet, the category types are fetched on a worker thread
		// and showing is left to updateHandler's arg2 5 branch.
		volTxt.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (volWindow != null && volWindow.isShowing()) {
					volWindow.dismiss();
					volWindow2.dismiss();
				} else if (volWindow != null && !volWindow.isShowing()) {
					volWindow2.showAsDropDown(volTxt);
					volWindow.showAsDropDown(volTxt, 0, -1);
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// A null response sends arg2 6. A parsed list fills
							// CacheHoder.themeMap keyed by class id, so a repeated id keeps only
							// its last entry, and then arg2 5 asks the handler to build and show
							// the popup. A parse error is only logged.
							String typeResult = PhoneClient.doPostType(50054);
							if (typeResult == null) {
								Message msg = new Message();
								msg.arg2 = 6;
								handler.sendMessage(msg);
							} else {
								Gson gson2 = new Gson();
								try {
									ResourceTypeList resourceTypeList = gson2.fromJson(typeResult,
											ResourceTypeList.class);
									if (resourceTypeList != null) {
										for (int i = 0; i < resourceTypeList.list.size(); i++) {
											CacheHoder.themeMap.put(resourceTypeList.list.get(i).getClassId(),
													resourceTypeList.list.get(i));
										}
										Message msg = new Message();
										msg.arg2 = 5;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

				}

			}
		});
		// Passes the chosen resource's id to ResourceDetail through the shared
		// CacheHoder.cacheResourceId field rather than an intent extra. The position indexes
		// straight into the grid's backing list. onActivityResult looks only at the result code,
		// not at request code 110.
		gvNewTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = newThemeResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);
			}
		});
		gvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = recommendThemeResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		// Each chart grid reads from its own backing list, so the position must index the list
		// bound to the grid that was tapped, here the weekly free list.
		gvFreeWeekTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = freeWeekResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		gvFreeMonthTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = freeMonthResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		gvFreeTotalTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = freeTotalResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		gvPayWeekTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = payWeekResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		gvPayMonthTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = payMonthResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		gvPayTotalTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CacheHoder.cacheResourceId = payTotalResource.get(position).resourceId;
				Intent intent = new Intent(DeskTheme.this, ResourceDetail.class);
				startActivityForResult(intent, 110);	
			}
		});
		// Switches the shared request parameters to the chosen top tab and starts that tab's first
		// fetch if none has started since the last reset. order and payType are assigned before
		// the thread starts because the thread reads them when it runs.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				switch (Integer.valueOf(tabId)) {
				case 0:
					setTag(0);
					payType = 0;
					currentTableId = 0;
					order = "new";
					// Clears the list and resets the page before refetching, so this starts again
					// from page 1 instead of appending.
					if (!newIsInit && !newIsLoadding) {
						newCurrentPage = 1;
						newThemeResource.clear();
						newIsLoadding = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
										Constant.mType, Constant.mPhoneType, newCurrentPage, 15, 50054,
										classTwo, order, payType, orderType);
								if (mResults == null) {
									msg.arg2 = 1;
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} else {
									newCurrentPage++;
									Gson gson = new Gson();
									try {
										ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
										if (resourceList != null) {
											for (int i=0;i<resourceList.list.size();i++) {
												newThemeResource.add(resourceList.list.get(i));
												CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
											}
											msg.arg1 = 2;
										} else {
											msg.arg1 = 1;
										}
										msg.arg2 = 1;
										handler.sendMessage(msg);

									} catch (Exception e) {
										e.printStackTrace();
										msg.arg1 = 1;
										msg.arg2 = 1;
										handler.sendMessage(msg);
									}
								}
							}
						}).start();
						// Set right after the thread starts, so returning to this tab later does
						// not refetch until a category change clears the flag.
						newIsInit = true;
					}

					break;
				// Recommend tab. The init flag is set even when a fetch is already running, so
				// switching tabs during an earlier load does not start a second one.
				case 1:
					setTag(1);
					payType = 0;
					currentTableId = 1;
					order = "recommend";
					if (!recommendIsInit) {
						if (!recommendIsLoadding) {
							recommendCurrentPage = 1;
							recommendThemeResource.clear();
							recommendIsLoadding = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, recommendCurrentPage, 15,
											50054, classTwo, order, payType, orderType);
									// On a null response the counter is not advanced and arg2 2
									// carries the failure to the recommend error panel.
									if (mResults == null) {
										msg.arg2 = 2;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										recommendCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													recommendThemeResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 2;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 2;
											handler.sendMessage(msg);
										}
									}

								}
							}).start();
						}
						recommendIsInit = true;
					}
					break;
				// Free chart tab, with payType 2 and order downs. The first fetch here fills the
				// weekly free list, and its message carries week in obj so the handler routes it
				// to that grid.
				case 2:
					setTag(2);
					payType = 2;
					currentTableId = 2;
					order = "downs";
					if (!freeTopWeekIsInit) {
						if (!freeTopWeekIsLoadding) {
							freeWeekPage = 1;
							freeWeekResource.clear();
							freeTopWeekIsLoadding = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									// obj is set before the request, so success and failure
									// messages alike carry the sub-list name.
									msg.obj = "week";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, freeWeekPage, 15,
											50054, classTwo, order, payType, freeOrderType);
									if (mResults == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										freeWeekPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													freeWeekResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 3;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 3;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						freeTopWeekIsInit = true;
					}
					break;
				// Paid chart tab, with payType 1. The first fetch fills the weekly paid list and
				// is reported with arg2 4 and obj week.
				case 3:
					setTag(3);
					payType = 1;
					currentTableId = 3;
					order = "downs";
					if (!payTopWeekIsInit) {
						if (!payTopWeekIsLoadding) {
							payWeekPage = 1;
							payWeekResource.clear();
							payTopWeekIsLoadding = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "week";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, payWeekPage, 15,
											50054, classTwo, order, payType, payOrderType);
									if (mResults == null) {
										msg.arg2 = 4;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										payWeekPage++;
										Gson gson = new Gson();
										try {
											ResourceList rsourceList = gson.fromJson(mResults, ResourceList.class);
											if (rsourceList != null) {
												for (int i=0;i<rsourceList.list.size();i++) {
													payWeekResource.add(rsourceList.list.get(i));
													CacheHoder.cacheMap.put(rsourceList.list.get(i).getPackageName(), rsourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 4;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 4;
											handler.sendMessage(msg);
										}
									}

								}
							}).start();
						}
						payTopWeekIsInit = true;
					}
					break;
				default:
					break;
				}
			}
		});
		// Free chart sub-tabs. These set only freeOrderType; order and payType are taken from the
		// last top tab switch. Each branch fetches at most once per reset of its init flag.
		thFreeTop.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				switch (Integer.valueOf(tabId)) {
				case 0:
					setFreeTag(0);
					freeOrderType = "week";
					if (!freeTopWeekIsInit) {
						if (!freeTopWeekIsLoadding) {
							freeWeekPage = 1;
							freeWeekResource.clear();
							freeTopWeekIsLoadding = true;
							// Unlike the top tab listener, the sub-tab listeners show the loading
							// view themselves before fetching.
							freeWeekThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									// obj names the sub-list, so updateHandler fills the right
									// grid even if another sub-tab is selected by the time the
									// reply arrives.
									msg.obj = "week";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, freeWeekPage, 15,
											50054, classTwo, order, payType, freeOrderType);
									if (mResults == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										freeWeekPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													freeWeekResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 3;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 3;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						freeTopWeekIsInit = true;
					}
					break;
				case 1:
					setFreeTag(1);
					freeOrderType = "month";
					if (!freeTopMonthIsInit) {
						if (!freeTopMonthIsLoadding) {
							freeMonthPage = 1;
							freeMonthResource.clear();
							freeTopMonthIsLoadding = true;
							freeMonthThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "month";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, freeMonthPage, 15,
											50054, classTwo, order, payType, freeOrderType);
									if (mResults == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										freeMonthPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													freeMonthResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 3;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 3;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						freeTopMonthIsInit = true;
					}
					break;
				case 2:
					setFreeTag(2);
					freeOrderType = "total";
					if (!freeTopTotalIsInit) {
						if (!freeTopTotalIsLoadding) {
							freeTotalPage = 1;
							freeTotalResource.clear();
							freeTopTotalIsLoadding = true;
							freeTotalThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "total";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, freeTotalPage, 15,
											50054, classTwo, order, payType, freeOrderType);
									if (mResults == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										freeTotalPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													freeTotalResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 3;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 3;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						freeTopTotalIsInit = true;
					}
					break;
				default:
					break;
				}
			}
		});
		// Paid chart sub-tabs, the paid counterpart of the free listener above. Only payOrderType
		// changes here, and results come back with arg2 4.
		thPayTop.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int id = Integer.valueOf(tabId);
				switch (id) {
				case 0:
					setPayTag(0);
					payOrderType = "week";
					if (!payTopWeekIsInit) {
						if (!payTopWeekIsLoadding) {
							payWeekPage = 1;
							payWeekResource.clear();
							payTopWeekIsLoadding = true;
							// Shows the weekly paid loading view before the fetch; the handler's
							// arg2 4 branches hide all three paid loading views.
							payWeekThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "week";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, payWeekPage, 15,
											50054, classTwo, order, payType, payOrderType);
									if (mResults == null) {
										msg.arg2 = 4;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										payWeekPage++;
										Gson gson = new Gson();
										try {
											ResourceList resouceList = gson.fromJson(mResults, ResourceList.class);
											if (resouceList != null) {
												for (int i=0;i<resouceList.list.size();i++) {
													payWeekResource.add(resouceList.list.get(i));
													CacheHoder.cacheMap.put(resouceList.list.get(i).getPackageName(), resouceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 4;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 4;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						payTopWeekIsInit = true;
					}
					break;
				case 1:
					setPayTag(1);
					payOrderType = "month";
					if (!payTopMonthIsInit) {
						if (!payTopMonthIsLoadding) {
							payMonthPage = 1;
							payMonthResource.clear();
							payTopMonthIsLoadding = true;
							payMonthThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "month";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, payMonthPage, 15,
											50054, classTwo, order, payType, payOrderType);
									if (mResults == null) {
										msg.arg2 = 4;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										payMonthPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													payMonthResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 4;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 4;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						payTopMonthIsInit = true;
					}
					break;
				case 2:
					setPayTag(2);
					payOrderType = "total";
					if (!payTopTotalIsInit) {
						if (!payTopTotalIsLoadding) {
							payTotalPage = 1;
							payTotalResource.clear();
							payTopTotalIsLoadding = true;
							payTotalThemeLoad.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									msg.obj = "total";
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, payTotalPage, 15,
											50054, classTwo, order, payType, payOrderType);
									if (mResults == null) {
										msg.arg2 = 4;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										payTotalPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													payTotalResource.add(resourceList.list.get(i));
													CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 4;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 4;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						payTopTotalIsInit = true;
					}
					break;
				default:
					break;
				}
			}
		});
		// Infinite scroll. The next page loads when the last visible position equals list size
		// minus 4; with 15 items that is position 11. The test is an equality, so it fires when
		// that exact row is the last one visible. The -1 check matters for short lists: with 3
		// items, size minus 4 is -1, which would otherwise match a grid that has laid out nothing.
		gvNewTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!newIsLoadding && view.getLastVisiblePosition() == (newThemeResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					newIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, newCurrentPage, 15, 50054, classTwo,
									order, payType, orderType);
							// There is no null check on this path. Gson returns null for a null
							// string, so a failed request falls to the else branch and is reported
							// as arg1 1.
							newCurrentPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										newThemeResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 1;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		// Same scroll rule as the new grid, applied to the recommend list, its page counter and
		// its loading flag.
		gvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!recommendIsLoadding && view.getLastVisiblePosition() == (recommendThemeResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					recommendIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, recommendCurrentPage, 15, 50054,
									classTwo, order, payType, orderType);
							recommendCurrentPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										recommendThemeResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 2;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		// Free weekly grid. The flag set here is cleared by the handler's arg2 3 week branch,
		// which the obj value week selects.
		gvFreeWeekTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!freeTopWeekIsLoadding && view.getLastVisiblePosition() == (freeWeekResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					freeTopWeekIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "week";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, freeWeekPage, 15, 50054, classTwo,
									order, payType, freeOrderType);
							freeWeekPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										freeWeekResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 3;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		// Free monthly grid. Its reply carries obj month, so the handler clears
		// freeTopMonthIsLoadding and notifies the monthly adapter.
		gvFreeMonthTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!freeTopMonthIsLoadding && view.getLastVisiblePosition() == (freeMonthResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					freeTopMonthIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "month";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, freeMonthPage, 15, 50054, classTwo,
									order, payType, freeOrderType);
							freeMonthPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										freeMonthResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 3;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}

			}
		});
		// Free total grid, routed by obj total to the total branch of arg2 3.
		gvFreeTotalTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!freeTopTotalIsLoadding && view.getLastVisiblePosition() == (freeTotalResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					freeTopTotalIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "total";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, freeTotalPage, 15, 50054, classTwo,
									order, payType, freeOrderType);
							freeTotalPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										freeTotalResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 3;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		// Paid weekly grid, reported with arg2 4 and obj week.
		gvPayWeekTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!payTopWeekIsLoadding && view.getLastVisiblePosition() == (payWeekResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					payTopWeekIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "week";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, payWeekPage, 15, 50054, classTwo,
									order, payType, payOrderType);
							payWeekPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										payWeekResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 4;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		});
		// Paid monthly grid, reported with arg2 4 and obj month.
		gvPayMonthTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!payTopMonthIsLoadding && view.getLastVisiblePosition() == (payMonthResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					payTopMonthIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "month";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, payMonthPage, 15, 50054, classTwo,
									order, payType, payOrderType);
							payMonthPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										payMonthResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 4;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

				}

			}
		});
		// Paid total grid, reported with arg2 4 and obj total.
		gvPayTotalTheme.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!payTopTotalIsLoadding && view.getLastVisiblePosition() == (payTotalResource.size() - 4)
						&& view.getLastVisiblePosition() != -1) {
					payTopTotalIsLoadding = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.obj = "total";
							String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType, payTotalPage, 15, 50054, classTwo,
									order, payType, payOrderType);
							payTotalPage++;
							Gson gson = new Gson();
							try {
								ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
								if (resourceList != null) {
									for (int i=0;i<resourceList.list.size();i++) {
										payTotalResource.add(resourceList.list.get(i));
										CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
									}
									msg.arg1 = 2;
								} else {
									msg.arg1 = 1;
								}
								msg.arg2 = 4;
								handler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
				}

			}
		});
	}

	/**
	 * Highlights top tab i and dims the other three: 0 is new, 1 is recommend and 2 is the free
	 * chart. Any other value, including 3, highlights the paid chart tab.
	 */
	private void setTag(final int i) {
		if (i == 1) {
			tvFreeTopLine.setVisibility(View.INVISIBLE);
			tvFreeTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayTopLine.setVisibility(View.INVISIBLE);
			tvPayTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvNewLine.setVisibility(View.INVISIBLE);
			tvNew.setTextColor(Color.parseColor("#4f4f4f"));
			tvRecommendLine.setVisibility(View.VISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#0bb2ff"));
		} else if (i == 2) {
			tvFreeTopLine.setVisibility(View.VISIBLE);
			tvFreeTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvPayTopLine.setVisibility(View.INVISIBLE);
			tvPayTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvNewLine.setVisibility(View.INVISIBLE);
			tvNew.setTextColor(Color.parseColor("#4f4f4f"));
			tvRecommendLine.setVisibility(View.INVISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
		} else if (i == 0) {
			tvFreeTopLine.setVisibility(View.INVISIBLE);
			tvFreeTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvNewLine.setVisibility(View.VISIBLE);
			tvNew.setTextColor(Color.parseColor("#0bb2ff"));
			tvRecommendLine.setVisibility(View.INVISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayTopLine.setVisibility(View.INVISIBLE);
			tvPayTop.setTextColor(Color.parseColor("#4f4f4f"));
		} else {
			tvNewLine.setVisibility(View.INVISIBLE);
			tvNew.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayTopLine.setVisibility(View.VISIBLE);
			tvPayTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvRecommendLine.setVisibility(View.INVISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
			tvFreeTopLine.setVisibility(View.INVISIBLE);
			tvFreeTop.setTextColor(Color.parseColor("#4f4f4f"));
		}
	}

	/**
	 * Highlights one free sub-tab label: 0 is week, 1 is month and 2 is total. Any other value
	 * leaves the colours unchanged.
	 */
	private void setFreeTag(int i) {
		if (i == 1) {
			tvFreeWeekTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvFreeMonthTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvFreeTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		} else if (i == 2) {
			tvFreeWeekTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvFreeTotalTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvFreeMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
		} else if (i == 0) {
			tvFreeMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvFreeWeekTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvFreeTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		}
	}

	/**
	 * Paid counterpart of setFreeTag, using the same 0 to 2 mapping.
	 */
	private void setPayTag(int i) {
		if (i == 1) {
			tvPayWeekTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayMonthTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvPayTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		} else if (i == 2) {
			tvPayWeekTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayTotalTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvPayMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
		} else if (i == 0) {
			tvPayMonthTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvPayWeekTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvPayTotalTop.setTextColor(Color.parseColor("#4f4f4f"));
		}
	}
	/**
	 * Reacts to result code 110 from the detail or search screen by switching the parent
	 * activity's TabHost, found by R.id.Theme_select, to the tab at index 4. getParent returns an
	 * activity only when this one is embedded in another, which this call depends on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 110){
			TabHost mTabHost=(TabHost) getParent().findViewById(R.id.Theme_select);
			mTabHost.setCurrentTab(4);
		}
			
	}

	/**
	 * Unregisters the receiver and clears the eight lists, which the adapters still reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uReceiver);
		newThemeResource.clear();
		recommendThemeResource.clear();
		freeWeekResource.clear();
		freeMonthResource.clear();
		freeTotalResource.clear();
		payWeekResource.clear();
		payMonthResource.clear();
		payTotalResource.clear();
	}

	/**
	 * Builds the category popup from CacheHoder.themeMap. The first row is an all entry with an
	 * empty class id, whose total becomes the sum of every category total. The grid has 3 columns
	 * and is three quarters of the screen width. The second popup holds only jtImg.
	 */
	private void initPopupWindow() {
		ResourceSubclass quan = new ResourceSubclass();
		quan.setClassId("");
		quan.setClassName(getString(R.string.all));
		// The total set here from CacheHoder.ThemeTotal is replaced below by the computed sum.
		quan.setTotal(CacheHoder.ThemeTotal);
		listCategory.add(quan);
		Set<String> keySet = CacheHoder.themeMap.keySet();
		Iterator<String> it = keySet.iterator();
		int quanNum = 0;
		while (it.hasNext()) {
			String key = it.next();
			ResourceSubclass entry = CacheHoder.themeMap.get(key);
			// Adds each category's total to the running sum written into row 0: categories with
			// totals 4, 7 and 9 give the all entry 20.
			quanNum += CacheHoder.themeMap.get(key).getTotal();
			listCategory.add(entry);
		}
		listCategory.get(0).setTotal(quanNum);
		classAdapter = new ClassVolAdapter(this, listCategory);
		jtImg  = new ImageView(this);
		jtImg.setBackgroundResource(R.drawable.vol_bg_jt);
		gvCategory = new GridView(this);
		Display display=getWindowManager().getDefaultDisplay();
		int widthParams=display.getWidth();
		// On a 1080 pixel wide display the grid is 810 pixels wide, since 1080 * 3 / 4 is 810 in
		// integer arithmetic.
		gvCategory.setLayoutParams(new ViewGroup.LayoutParams(widthParams * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
		gvCategory.setSelector(R.drawable.vol_item_pre);
		gvCategory.setDrawSelectorOnTop(true);
		gvCategory.setNumColumns(3);
		gvCategory.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvCategory.setGravity(Gravity.CENTER);
		gvCategory.setAdapter(classAdapter);
		// Returns true for every key, so the grid consumes each key event sent to it instead of
		// passing it on.
		gvCategory.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		gvCategory.setBackgroundResource(R.drawable.vol_bg);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout = new LinearLayout(this);
	    mLayout.setLayoutParams(params);
	    mLayout.addView(gvCategory);
	    mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    mLayoutJt=new LinearLayout(this);
	    mLayoutJt.setLayoutParams(params);
	    mLayoutJt.addView(jtImg);
		// -1 is the MATCH_PARENT value, so the category popup spans the full width while the grid
		// inside it is centred.
		volWindow = new FixedPopupWindow(mLayout, -1, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets a focusable popup be closed by touching outside it or
		// pressing back. volWindow is made focusable here, while volWindow2 is not.
		volWindow.setBackgroundDrawable(new BitmapDrawable());
		volWindow.setFocusable(true);
		volWindow.update();
		volWindow2 = new FixedPopupWindow(mLayoutJt, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		volWindow2.setBackgroundDrawable(new BitmapDrawable());		
		// Dismissing either popup dismisses the other and broadcasts hideImage. The jtImg popup's
		// listener also hides the mask layer that the handler showed, so closing either one
		// removes both windows and the mask.
		volWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent intent=new Intent();
				intent.setAction("hideImage");
				sendBroadcast(intent);
				volWindow2.dismiss();
			}
		});
		volWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent intent=new Intent();
				intent.setAction("hideImage");
				sendBroadcast(intent);
				volWindow.dismiss();
				MainTheme.showMaskLayer(false);
			}
		});
		// Picking a category resets every grid. The class filter and label change, all loading
		// views show, empty views hide, and every page counter, loading flag, init flag and list
		// goes back to its starting state. Only the current top tab refetches at once; the others
		// fetch on their next visit because their init flags are now false.
		gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				classTwo = listCategory.get(position).getClassId();
				volName.setText(listCategory.get(position).getClassName() + "  ");
				volWindow.dismiss();
				volWindow2.dismiss();
				newThemeLoad.setVisibility(View.VISIBLE);
				recommendThemeLoad.setVisibility(View.VISIBLE);
				freeWeekThemeLoad.setVisibility(View.VISIBLE);
				freeMonthThemeLoad.setVisibility(View.VISIBLE);
				freeTotalThemeLoad.setVisibility(View.VISIBLE);
				payWeekThemeLoad.setVisibility(View.VISIBLE);
				payMonthThemeLoad.setVisibility(View.VISIBLE);
				payTotalThemeLoad.setVisibility(View.VISIBLE);
				tvNewEmpty.setVisibility(View.GONE);
				tvRecommendEmpty.setVisibility(View.GONE);
				tvFreeWeekEmpty.setVisibility(View.GONE);
				tvFreeMonthEmpty.setVisibility(View.GONE);
				tvFreeTotalEmpty.setVisibility(View.GONE);
				tvPayWeekEmpty.setVisibility(View.GONE);
				tvPayMonthEmpty.setVisibility(View.GONE);
				tvPayTotalEmpty.setVisibility(View.GONE);
				// Chained assignment puts all eight counters back to 1, so the next fetch of any
				// grid requests its first page.
				newCurrentPage = recommendCurrentPage = freeWeekPage = freeMonthPage = freeTotalPage = payWeekPage = payMonthPage = payTotalPage = 1;
				newIsLoadding = recommendIsLoadding = freeTopWeekIsLoadding = freeTopMonthIsLoadding = freeTopTotalIsLoadding = payTopWeekIsLoadding = payTopMonthIsLoadding = payTopTotalIsLoadding = false;
				newIsInit = recommendIsInit = freeTopWeekIsInit = freeTopTotalIsInit = freeTopMonthIsInit = payTopWeekIsInit = payTopMonthIsInit = payTopTotalIsInit = false;
				newThemeResource.clear();
				recommendThemeResource.clear();
				freeWeekResource.clear();
				freeMonthResource.clear();
				freeTotalResource.clear();
				payWeekResource.clear();
				payMonthResource.clear();
				payTotalResource.clear();
				// The flags were reset just above on this same thread, so the inner init and
				// loading checks pass and the fetch for the current tab starts.
				if (currentTableId == 0) {
					currentTableId = 0;
					order = "new";
					if (!newIsInit) {
						if (!newIsLoadding) {
							newIsLoadding = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The page counter is set inside the thread, just before the
									// request, so page 1 is sent.
									newCurrentPage = 1;
									Message msg = handler.obtainMessage();
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
											name, null, Constant.mType, Constant.mPhoneType, newCurrentPage, 15,
											50054, classTwo, order, payType, orderType);
									if (mResults == null) {
										// 新品上架获取数据失败
										msg.arg2 = 1;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										newCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													newThemeResource.add(resourceList.list.get(i));
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 1;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 1;
											handler.sendMessage(msg);
										}
									}

								}
							}).start();
						}
						newIsInit = true;
					}

				} else if (currentTableId == 1) {
					currentTableId = 1;
					order = "recommend";
					if (!recommendIsInit) {
						if (!recommendIsLoadding) {
							recommendIsLoadding = true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									recommendCurrentPage = 1;
									Message msg = handler.obtainMessage();
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
											name, null, Constant.mType, Constant.mPhoneType, recommendCurrentPage, 15,
											50054, classTwo, order, payType, orderType);
									if (mResults == null) {
										msg.arg2 = 2;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										recommendCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													recommendThemeResource.add(resourceList.list.get(i));
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 2;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 2;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
						recommendIsInit = true;
					}

				} else if (currentTableId == 2) {
					currentTableId = 2;
					payType = 2;
					order = "downs";
					// Free chart tab: reloads the sub-list that matches freeOrderType, the sub-tab
					// most recently chosen.
					if (freeOrderType.equals("week")) {
						if (!freeTopWeekIsInit) {
							if (!freeTopWeekIsLoadding) {
								freeTopWeekIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "week";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, freeWeekPage, 15,
												50054, classTwo, order, payType, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeWeekPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeWeekResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							freeTopWeekIsInit = true;
						}

					} else if (freeOrderType.equals("month")) {
						if (!freeTopMonthIsInit) {
							if (!freeTopMonthIsLoadding) {
								freeTopMonthIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "month";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, freeWeekPage, 15,
												50054, classTwo, order, payType, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeMonthPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeMonthResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							freeTopMonthIsInit = true;
						}

					} else if (freeOrderType.equals("total")) {
						if (!freeTopTotalIsInit) {
							if (!freeTopTotalIsLoadding) {
								freeTopTotalIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "total";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, freeTotalPage, 15,
												50054, classTwo, order, payType, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeTotalPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeTotalResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							freeTopTotalIsInit = true;
						}

					}

				} else if (currentTableId == 3) {
					// Paid chart tab: the same choice, driven by payOrderType.
					payType = 1;
					currentTableId = 3;
					order = "downs";
					if (payOrderType.equals("week")) {
						if (!payTopWeekIsInit) {
							if (!payTopWeekIsLoadding) {
								payTopWeekIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "week";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, payWeekPage, 15,
												50054, classTwo, order, payType, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payWeekPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payWeekResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							payTopWeekIsInit = true;
						}
					} else if (payOrderType.equals("month")) {
						if (!payTopMonthIsInit) {
							if (!payTopMonthIsLoadding) {
								payTopMonthIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "month";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, payMonthPage, 15,
												50054, classTwo, order, payType, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payMonthPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payMonthResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							payTopMonthIsInit = true;
						}

					} else if (payOrderType.equals("total")) {
						if (!payTopTotalIsInit) {
							if (!payTopTotalIsLoadding) {
								payTopTotalIsLoadding = true;
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "total";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index",
												name, null, Constant.mType, Constant.mPhoneType, payTotalPage, 15,
												50054, classTwo, order, payType, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payTotalPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payTotalResource.add(resourceList.list.get(i));
														CacheHoder.cacheMap.put(resourceList.list.get(i).getPackageName(), resourceList.list.get(i).resourceId);
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
							payTopTotalIsInit = true;
						}

					}
				}

			}
		});
	}

	/**
	 * Runs on the UI thread and applies fetch results. arg2 picks the list: 1 is new, 2 is
	 * recommend, 3 is the free chart, 4 is the paid chart and 5 means category types are ready.
	 * arg1 is 2 for a parsed response and 1 for a failure. For chart lists, obj carries week,
	 * month or total to choose the sub-grid.
	 */
	class updateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int returnMSG = msg.arg1;
			if (msg.arg2 == 1) {
				if (returnMSG == 2) {
					// The first successful result for a grid builds its adapter around the shared
					// list, gives it the grid and the WorkerPool instance, and attaches it. Later
					// pages only notify, since the adapter reads the same list object the worker
					// appended to.
					if (gvNewTheme.getAdapter() == null) {
						newThemeAdapter = new NewThemeAdapter(DeskTheme.this, newThemeResource);
						newThemeAdapter.setListView(gvNewTheme);
						WorkerPool pool = WorkerPool.getInstance();
						newThemeAdapter.setWorkerPool(pool);
						gvNewTheme.setAdapter(newThemeAdapter);
						// The empty view is attached only when the list is empty, so the grid then
						// shows tvNewEmpty instead of a blank area.
						if(newThemeResource.size()==0){
							gvNewTheme.setEmptyView(tvNewEmpty);
						}
					} else {
						newThemeAdapter.notifyDataSetChanged();
						if(newThemeResource.size()==0){
							gvNewTheme.setEmptyView(tvNewEmpty);
						}
					}
					// Clearing the loading flag here is what lets the scroll listener request the
					// next page.
					newThemeLoad.setVisibility(View.GONE);
					newIsLoadding = false;
				} else if (returnMSG == 1) {
					// On failure the grid is hidden behind the error panel, and the refresh button
					// gets a fresh listener each time this branch runs.
					gvNewTheme.setVisibility(View.GONE);
					newThemeLoad.setVisibility(View.GONE);
					newFalse.setVisibility(View.VISIBLE);				
					newReflash.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							newFalse.setVisibility(View.GONE);
							gvNewTheme.setVisibility(View.VISIBLE);
							newThemeLoad.setVisibility(View.VISIBLE);
							// Refresh restarts from page 1 with an emptied list, and sends payType
							// as the literal 0, the value the new tab uses.
							newCurrentPage=1;
							newThemeResource.clear();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name, null,
											Constant.mType, Constant.mPhoneType, newCurrentPage, 15, 50054, classTwo,
											order, 0, orderType);
									if (mResults == null) {
										// 新品上架获取数据失败
										msg.arg2 = 1;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										newCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													newThemeResource.add(resourceList.list.get(i));
												}
												msg.arg1 = 2;
											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 1;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 1;
											handler.sendMessage(msg);
										}
									}

								}
							}).start();
						}
					});

				}

			} else if (msg.arg2 == 2) {
				// Recommend results follow the same steps as the new list, using the recommend
				// adapter, list, empty view and loading view.
				if (returnMSG == 2) {
					if (gvRecommend.getAdapter() == null) {
						recommendThemeAdapter = new NewThemeAdapter(DeskTheme.this, recommendThemeResource);
						recommendThemeAdapter.setListView(gvRecommend);
						WorkerPool pool = WorkerPool.getInstance();
						recommendThemeAdapter.setWorkerPool(pool);
						gvRecommend.setAdapter(recommendThemeAdapter);
						if(recommendThemeResource.size()==0)
						gvRecommend.setEmptyView(tvRecommendEmpty);
					} else {
						recommendThemeAdapter.notifyDataSetChanged();
						if(recommendThemeResource.size()==0)
						gvRecommend.setEmptyView(tvRecommendEmpty);
					}
					recommendThemeLoad.setVisibility(View.GONE);
					recommendIsLoadding = false;
				} else if (returnMSG == 1) {
					
					gvRecommend.setVisibility(View.GONE);
					recommendThemeLoad.setVisibility(View.GONE);
					recommendFalse.setVisibility(View.VISIBLE);
					recommendReflash.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							recommendFalse.setVisibility(View.GONE);
							gvRecommend.setVisibility(View.VISIBLE);
							recommendThemeLoad.setVisibility(View.VISIBLE);
							recommendCurrentPage=1;
							recommendThemeResource.clear();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
											null, Constant.mType, Constant.mPhoneType, recommendCurrentPage, 15, 50054,
											classTwo, order, 0, orderType);
									if (mResults == null) {
										msg.arg2 = 2;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else {
										recommendCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
											if (resourceList != null) {
												for (int i=0;i<resourceList.list.size();i++) {
													recommendThemeResource.add(resourceList.list.get(i));
												}
												msg.arg1 = 2;

											} else {
												msg.arg1 = 1;
											}
											msg.arg2 = 2;
											handler.sendMessage(msg);

										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 1;
											msg.arg2 = 2;
											handler.sendMessage(msg);
										}

									}

								}
							}).start();
						}
					});

				}
			} else if (msg.arg2 == 3) {
				// Takes the sub-list from obj, falling back to freeOrderType only if obj is not a
				// string. A reply for week still fills the weekly grid after the user has switched
				// to month.
				String freeType = msg.obj instanceof String ? (String) msg.obj : freeOrderType;
				if (returnMSG == 2) {
					if ("week".equals(freeType)) {
						if (gvFreeWeekTheme.getAdapter() == null) {
							freeWeekAdapter = new NewThemeAdapter(DeskTheme.this, freeWeekResource);
							freeWeekAdapter.setListView(gvFreeWeekTheme);
							WorkerPool pool = WorkerPool.getInstance();
							freeWeekAdapter.setWorkerPool(pool);
							gvFreeWeekTheme.setAdapter(freeWeekAdapter);
							if(freeWeekResource.size()==0)
							gvFreeWeekTheme.setEmptyView(tvFreeWeekEmpty);
						} else {
							freeWeekAdapter.notifyDataSetChanged();
							if(freeWeekResource.size()==0)
							gvFreeWeekTheme.setEmptyView(tvFreeWeekEmpty);
						}
						// All three free loading views are hidden whichever free sub-list
						// succeeded; only the loading flag of that sub-list is cleared.
						freeWeekThemeLoad.setVisibility(View.GONE);
						freeMonthThemeLoad.setVisibility(View.GONE);
						freeTotalThemeLoad.setVisibility(View.GONE);
						freeTopWeekIsLoadding = false;
					} else if ("month".equals(freeType)) {
						if (gvFreeMonthTheme.getAdapter() == null) {
							freeMonthAdapter = new NewThemeAdapter(DeskTheme.this, freeMonthResource);
							freeMonthAdapter.setListView(gvFreeMonthTheme);
							WorkerPool pool = WorkerPool.getInstance();
							freeMonthAdapter.setWorkerPool(pool);
							gvFreeMonthTheme.setAdapter(freeMonthAdapter);
							if(freeMonthResource.size()==0)
							gvFreeMonthTheme.setEmptyView(tvFreeMonthEmpty);
						} else {
							freeMonthAdapter.notifyDataSetChanged();
							if(freeMonthResource.size()==0)
							gvFreeMonthTheme.setEmptyView(tvFreeMonthEmpty);
						}
						freeWeekThemeLoad.setVisibility(View.GONE);
						freeMonthThemeLoad.setVisibility(View.GONE);
						freeTotalThemeLoad.setVisibility(View.GONE);
						freeTopMonthIsLoadding = false;
					} else if ("total".equals(freeType)) {
						if (gvFreeTotalTheme.getAdapter() == null) {
							freeTotalAdapter = new NewThemeAdapter(DeskTheme.this, freeTotalResource);
							freeTotalAdapter.setListView(gvFreeTotalTheme);
							WorkerPool pool = WorkerPool.getInstance();
							freeTotalAdapter.setWorkerPool(pool);
							gvFreeTotalTheme.setAdapter(freeTotalAdapter);
							if(freeTotalResource.size()==0)
							gvFreeTotalTheme.setEmptyView(tvFreeTotalEmpty);
						} else {
							freeTotalAdapter.notifyDataSetChanged();
							if(freeTotalResource.size()==0)
							gvFreeTotalTheme.setEmptyView(tvFreeTotalEmpty);
						}
						freeWeekThemeLoad.setVisibility(View.GONE);
						freeMonthThemeLoad.setVisibility(View.GONE);
						freeTotalThemeLoad.setVisibility(View.GONE);
						freeTopTotalIsLoadding = false;
					}
				} else if (returnMSG == 1) {
					// The failure branch chooses the panel by freeOrderType, the sub-tab selected
					// now, rather than by obj.
					if ("week".equals(freeOrderType)) {
						gvFreeWeekTheme.setVisibility(View.GONE);
						freeWeekThemeLoad.setVisibility(View.GONE);
						freeWeekFalse.setVisibility(View.VISIBLE);
						freeWeekReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								freeWeekFalse.setVisibility(View.GONE);
								gvFreeWeekTheme.setVisibility(View.VISIBLE);
								freeWeekThemeLoad.setVisibility(View.VISIBLE);
								// Refresh resets the weekly free page to 1, empties the list, and
								// sends payType as the literal 2, matching the free chart tab.
								freeWeekPage=1;
								freeWeekResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "week";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, freeWeekPage, 15, 50054,
												classTwo, order, 2, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeWeekPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeWeekResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}else if ("month".equals(freeOrderType)) {
						gvFreeMonthTheme.setVisibility(View.GONE);
						freeMonthThemeLoad.setVisibility(View.GONE);
						freeMonthFalse.setVisibility(View.VISIBLE);
						freeMonthReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								freeMonthFalse.setVisibility(View.GONE);
								gvFreeMonthTheme.setVisibility(View.VISIBLE);
								freeMonthThemeLoad.setVisibility(View.VISIBLE);
								freeMonthPage=1;
								freeMonthResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "month";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, freeMonthPage, 15, 50054,
												classTwo, order, 2, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeMonthPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeMonthResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}else if ("total".equals(freeOrderType)) {
						gvFreeTotalTheme.setVisibility(View.GONE);
						freeTotalThemeLoad.setVisibility(View.GONE);
						freeTotalFalse.setVisibility(View.VISIBLE);
						freeTotalReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								freeTotalFalse.setVisibility(View.GONE);
								gvFreeTotalTheme.setVisibility(View.VISIBLE);
								freeTotalThemeLoad.setVisibility(View.VISIBLE);
								freeTotalPage=1;
								freeTotalResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "total";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, freeTotalPage, 15, 50054,
												classTwo, order, 2, freeOrderType);
										if (mResults == null) {
											msg.arg2 = 3;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											freeTotalPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														freeTotalResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 3;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 3;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}
				}
			} else if (msg.arg2 == 4) {
				// Same routing for the paid chart lists: obj chooses the sub-grid, with
				// payOrderType as the fallback.
				String payTop = msg.obj instanceof String ? (String) msg.obj : payOrderType;
				if (returnMSG == 2) {
					if ("week".equals(payTop)) {
						if (gvPayWeekTheme.getAdapter() == null) {
							payWeekAdapter = new NewThemeAdapter(DeskTheme.this, payWeekResource);
							payWeekAdapter.setListView(gvPayWeekTheme);
							WorkerPool pool = WorkerPool.getInstance();
							payWeekAdapter.setWorkerPool(pool);
							gvPayWeekTheme.setAdapter(payWeekAdapter);
							if(payWeekResource.size()==0)
							gvPayWeekTheme.setEmptyView(tvPayWeekEmpty);
						} else {
							payWeekAdapter.notifyDataSetChanged();
							if(payWeekResource.size()==0)
							gvPayWeekTheme.setEmptyView(tvPayWeekEmpty);
						}
						payWeekThemeLoad.setVisibility(View.GONE);
						payMonthThemeLoad.setVisibility(View.GONE);
						payTotalThemeLoad.setVisibility(View.GONE);
						// Clearing only the weekly paid flag lets the weekly grid's scroll
						// listener fetch again, while the month and total flags keep their own
						// state.
						payTopWeekIsLoadding = false;
					} else if ("month".equals(payTop)) {
						if (gvPayMonthTheme.getAdapter() == null) {
							payMonthAdapter = new NewThemeAdapter(DeskTheme.this, payMonthResource);
							payMonthAdapter.setListView(gvPayMonthTheme);
							WorkerPool pool = WorkerPool.getInstance();
							payMonthAdapter.setWorkerPool(pool);
							gvPayMonthTheme.setAdapter(payMonthAdapter);
							if(payMonthResource.size()==0)
							gvPayMonthTheme.setEmptyView(tvPayMonthEmpty);
						} else {
							payMonthAdapter.notifyDataSetChanged();
							if(payMonthResource.size()==0)
							gvPayMonthTheme.setEmptyView(tvPayMonthEmpty);
						}
						payWeekThemeLoad.setVisibility(View.GONE);
						payMonthThemeLoad.setVisibility(View.GONE);
						payTotalThemeLoad.setVisibility(View.GONE);
						payTopMonthIsLoadding = false;
					} else if ("total".equals(payTop)) {
						if (gvPayTotalTheme.getAdapter() == null) {
							payTotalAdapter = new NewThemeAdapter(DeskTheme.this, payTotalResource);
							payTotalAdapter.setListView(gvPayTotalTheme);
							WorkerPool pool = WorkerPool.getInstance();
							payTotalAdapter.setWorkerPool(pool);
							gvPayTotalTheme.setAdapter(payTotalAdapter);
							if(payTotalResource.size()==0)
							gvPayTotalTheme.setEmptyView(tvPayTotalEmpty);
						} else {
							payTotalAdapter.notifyDataSetChanged();
							if(payTotalResource.size()==0)
							gvPayTotalTheme.setEmptyView(tvPayTotalEmpty);
						}
						payWeekThemeLoad.setVisibility(View.GONE);
						payMonthThemeLoad.setVisibility(View.GONE);
						payTotalThemeLoad.setVisibility(View.GONE);
						payTopTotalIsLoadding = false;
					}
				} else if (returnMSG == 1) {
					// The failure panel is chosen by payOrderType, and each refresh listener below
					// sends payType as the literal 1.
					if ("week".equals(payOrderType)) {
						gvPayWeekTheme.setVisibility(View.GONE);
						payWeekThemeLoad.setVisibility(View.GONE);
						payWeekFalse.setVisibility(View.VISIBLE);
						payWeekReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								payWeekFalse.setVisibility(View.GONE);
								gvPayWeekTheme.setVisibility(View.VISIBLE);
								payWeekThemeLoad.setVisibility(View.VISIBLE);
								// Refresh restarts the weekly paid list from page 1 with an
								// emptied list before the new thread starts.
								payWeekPage=1;
								payWeekResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "week";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, payWeekPage, 15, 50054,
												classTwo, order, 1, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payWeekPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payWeekResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}else if ("month".equals(payOrderType)) {
						gvPayMonthTheme.setVisibility(View.GONE);
						payMonthThemeLoad.setVisibility(View.GONE);
						payMonthFalse.setVisibility(View.VISIBLE);
						payMonthReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								payMonthFalse.setVisibility(View.GONE);
								gvPayMonthTheme.setVisibility(View.VISIBLE);
								payMonthThemeLoad.setVisibility(View.VISIBLE);
								payMonthPage=1;
								payMonthResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "month";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, payMonthPage, 15, 50054,
												classTwo, order, 1, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payMonthPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payMonthResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}else if ("total".equals(payOrderType)) {
						gvPayTotalTheme.setVisibility(View.GONE);
						payTotalThemeLoad.setVisibility(View.GONE);
						payTotalFalse.setVisibility(View.VISIBLE);
						payTotalReflash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								payTotalFalse.setVisibility(View.GONE);
								gvPayTotalTheme.setVisibility(View.VISIBLE);
								payTotalThemeLoad.setVisibility(View.VISIBLE);
								payTotalPage=1;
								payTotalResource.clear();
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = handler.obtainMessage();
										msg.obj = "total";
										String mResults = PhoneClient.dopost_deskTheme("https://apitest.themestore.example/themes/default/index", name,
												null, Constant.mType, Constant.mPhoneType, payTotalPage, 15, 50054,
												classTwo, order, 1, payOrderType);
										if (mResults == null) {
											msg.arg2 = 4;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} else {
											payTotalPage++;
											Gson gson = new Gson();
											try {
												ResourceList resourceList = gson.fromJson(mResults, ResourceList.class);
												if (resourceList != null) {
													for (int i=0;i<resourceList.list.size();i++) {
														payTotalResource.add(resourceList.list.get(i));
													}
													msg.arg1 = 2;
												} else {
													msg.arg1 = 1;
												}
												msg.arg2 = 4;
												handler.sendMessage(msg);

											} catch (Exception e) {
												e.printStackTrace();
												msg.arg1 = 1;
												msg.arg2 = 4;
												handler.sendMessage(msg);
											}

										}

									}
								}).start();
							}
						});
					}
				}
			} else if (msg.arg2 == 5) {
				// Builds the popup on first use. It also rebuilds it if this activity's windows
				// are null even though the shared CacheHoder.initTheme flag is already set. It
				// then broadcasts showImage, shows the mask layer and opens both windows under
				// volTxt.
				if (!CacheHoder.initTheme || volWindow == null) {
					initPopupWindow();
					CacheHoder.initTheme = true;
				}
				Intent intent=new Intent();
				intent.setAction("showImage");
				sendBroadcast(intent);
				MainTheme.showMaskLayer(true);
				volWindow2.showAsDropDown(volTxt);
				volWindow.showAsDropDown(volTxt, 0, -1);
			}
		}
	}
	/**
	 * One adapter per grid, null until that grid's first successful fetch.
	 */
	private NewThemeAdapter newThemeAdapter, recommendThemeAdapter, freeWeekAdapter, freeMonthAdapter, freeTotalAdapter, payWeekAdapter, payMonthAdapter, payTotalAdapter;
	/**
	 * Backing lists shared between the worker threads that append pages and the adapters that read
	 * them. They are cleared on category change, on refresh and in onDestroy.
	 */
	private List<Resource> newThemeResource = new ArrayList<Resource>();
	private List<Resource> recommendThemeResource = new ArrayList<Resource>();
	private List<Resource> freeWeekResource = new ArrayList<Resource>();
	private List<Resource> freeMonthResource = new ArrayList<Resource>();
	private List<Resource> freeTotalResource = new ArrayList<Resource>();
	private List<Resource> payWeekResource = new ArrayList<Resource>();
	private List<Resource> payMonthResource = new ArrayList<Resource>();
	private List<Resource> payTotalResource = new ArrayList<Resource>();
	/**
	 * True while a fetch for that list is in flight. The scroll listeners start a fetch only when
	 * it is false, and updateHandler clears it after a successful result.
	 */
	private boolean newIsLoadding = false;
	private boolean recommendIsLoadding = false;
	private boolean freeTopWeekIsLoadding = false;
	private boolean freeTopMonthIsLoadding = false;
	private boolean freeTopTotalIsLoadding = false;
	private boolean payTopWeekIsLoadding = false;
	private boolean payTopMonthIsLoadding = false;
	private boolean payTopTotalIsLoadding = false;
	/**
	 * True once a list's first fetch has been started since the last reset. The tab listeners skip
	 * fetching while it is set, and the category click clears all eight.
	 */
	private boolean newIsInit = false;
	private boolean recommendIsInit = false;
	private boolean freeTopWeekIsInit = false;
	private boolean freeTopMonthIsInit = false;
	private boolean freeTopTotalIsInit = false;
	private boolean payTopWeekIsInit = false;
	private boolean payTopMonthIsInit = false;
	private boolean payTopTotalIsInit = false;
	/**
	 * Action names equal to the showImage and hideImage broadcasts sent around the category popup.
	 */
	private static final String MainShow = "showImage";
	private static final String MainHide = "hideImage";

}
