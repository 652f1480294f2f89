/*
 * Runs a store screen that lists downloadable plug-in resources in three tabs (newest, recommended
 * and most downloaded), loads each tab page by page from a remote service on worker threads, and
 * keeps each row's download or install button in step with package and download broadcasts. Every
 * load captures the current mLoadGeneration, posts its result to updateHandler as a Message (arg2
 * picks the tab, arg1 is 1 for failure or 2 for success, what carries the generation, obj the
 * parsed list), and the handler appends it on the UI thread only if the generation still matches.
 * Picking a category in the popup grid bumps the generation, resets pages and flags, and reloads
 * the visible tab. The shared CacheHoder maps link package names, resource ids and category data
 * between this screen, the receiver and the popup.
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
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.FixedPopupWindow;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.store.adapter.ClassVolAdapter;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.adapter.NewPlugAdapter;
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
 * The activity reads its parent's TabHost in onActivityResult, so it must run hosted inside a
 * parent activity that owns a TabHost with id Theme_select.
 */
public class PlugExpand extends Activity {
	private TabHost tabHost;
	private ListView lvNewPlug, lvRecommend, lvTopPlug;
	/**
	 * order is the sort key sent with every list request and is set to "new", "recommend" or
	 * "downs" whenever the tab changes; name is sent unchanged on every request.
	 */
	private String order = "new", name = "themeslist";
	/**
	 * classTwo is the category filter for every request; it starts empty, the same class id the
	 * first "all" entry of the category popup carries, and is replaced when a category is picked.
	 */
	private String orderType = "total", classTwo = "";
	/**
	 * Each list is handed to its tab's adapter and then mutated in place, followed by
	 * notifyDataSetChanged, so list positions in the item click listeners line up with adapter
	 * rows.
	 */
	private List<Resource> newPlugResource = new ArrayList<Resource>(),
			recommendPlugResource = new ArrayList<Resource>(),
			topPlugResource = new ArrayList<Resource>();
	/**
	 * Filled once by initPopupWindow: index 0 is the synthetic "all" entry and the rest come from
	 * CacheHoder.plugMap, so a grid position indexes straight into this list.
	 */
	private List<ResourceSubclass> listCategory = new ArrayList<ResourceSubclass>();
	/**
	 * volWindow holds the category grid and volWindow2 the small arrow image; they are shown
	 * together and each one's dismiss listener closes the other.
	 */
	private PopupWindow volWindow, volWindow2;
	private LinearLayout mLayout, mLayoutJt;
	private ClassVolAdapter classAdapter;
	private ImageView ivMyTheme, ivSearch, jtImg;
	private TextView volName, volText, tvNew, tvRecommend, tvTop, tvNewEmpty,
			tvTopEmpty, tvRecommendEmpty, tvNewLine, tvRecommendLine,
			tvTopLine;
	private Button btnNewReflash, btnRecommendReflash, btnTopReflash;
	private LinearLayout llNewLoad, llRecommendLoad, llTopLoad;
	private Handler handler;
	/**
	 * Each flag is set before a tab's worker starts and cleared only when the handler gets a
	 * successful result for that tab, which keeps the scroll listeners from starting a second
	 * request for the same tab.
	 */
	private boolean topIsLoadding = false, newIsLoadding,
			recommendIsLoadding;
	/**
	 * Marks a tab as already loaded for the current category, so switching back to it does not
	 * fetch again; a category change clears all three.
	 */
	private boolean newIsInit = false, topIsInit, recommendIsInit;
	/**
	 * Next page to request for each tab, starting at 1; page size is always 15, so page 3 covers
	 * items 31 to 45.
	 */
	private int newCurrentPage = 1, recommendCurrentPage = 1,
			downsCurrentPage = 1;
	/**
	 * Index of the selected tab (0, 1 or 2); the category click handler reads it to decide which
	 * tab to reload immediately.
	 */
	private int currentTableId = 0;
	private NewPlugAdapter newPlugAdapter, recommendPlugAdapter,
			topPlugAdapter;
	private GridView gvCategory;
	private LinearLayout llNewFalse, llRecommendFalse, llTopFalse;

	private updateReceiver uReceiver;

	/**
	 * Set in finish; once true the handler drops every message, so late worker results do not
	 * touch views of a closing activity.
	 */
	private boolean mFinished;
	/**
	 * Incremented only by a category change; workers capture it at start and compare it again
	 * after the response, and volatile lets those background threads see the new value.
	 */
	private volatile int mLoadGeneration;
	private NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_expand);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		llNewFalse = (LinearLayout) findViewById(R.id.new_false);
		btnNewReflash = (Button) findViewById(R.id.new_reflash);
		llRecommendFalse = (LinearLayout) findViewById(R.id.recommend_false);
		btnRecommendReflash = (Button) findViewById(R.id.recommend_reflash);
		llTopFalse = (LinearLayout) findViewById(R.id.top_false);
		btnTopReflash = (Button) findViewById(R.id.top_reflash);

		ivMyTheme = (ImageView) findViewById(R.id.mytheme);
		// Opens the local theme screen in a new task.
		ivMyTheme.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(PlugExpand.this, ThemeTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intent);
			}
		});
		ivSearch = (ImageView) findViewById(R.id.search);
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlugExpand.this, ResSearch.class);
				intent.putExtra("resType", "plug");
				// Request code 110 is shared with the detail screen; a result code of 110 from
				// either switches the parent's tabs in onActivityResult.
				startActivityForResult(intent, 110);
			}
		});
		tvNewEmpty = (TextView) findViewById(R.id.new_empty);
		tvRecommendEmpty = (TextView) findViewById(R.id.recommend_empty);
		tvTopEmpty = (TextView) findViewById(R.id.top_empty);
		volText = (TextView) findViewById(R.id.plug_voltxt);
		volName = (TextView) findViewById(R.id.volName);
		// Package broadcasts carry a "package:" data URI, so the filter needs the package scheme
		// to match them; the download actions go in a second filter without a scheme.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.jalvaza.download");
		downFilter.addAction("com.jalvaza.download.cancel");
		downFilter.addAction("com.jalvaza.downloading");
		uReceiver = new updateReceiver();
		// The same receiver is registered twice with two filters; the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(uReceiver, intentFilter);
		registerReceiver(uReceiver, downFilter);
		// Each tab indicator is a separate inflated label with an underline view; setTag later
		// toggles their color and underline visibility.
		RelativeLayout newLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_button, null);
		tvNew = (TextView) newLayout.findViewById(R.id.mytext);
		tvNewLine = (TextView) newLayout.findViewById(R.id.my_line);
		tvNew.setText(R.string.new_grounding);
		// The first tab starts highlighted since it is the one shown on launch; the other two
		// start grey with hidden underlines.
		tvNew.setTextColor(Color.parseColor("#0bb2ff"));

		RelativeLayout recommendLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_button, null);
		tvRecommend = (TextView) recommendLayout.findViewById(R.id.mytext);
		tvRecommendLine = (TextView) recommendLayout.findViewById(R.id.my_line);
		tvRecommend.setText(R.string.boutique_recommend);
		tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
		tvRecommendLine.setVisibility(View.INVISIBLE);

		RelativeLayout topLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.tab_button, null);
		tvTop = (TextView) topLayout.findViewById(R.id.mytext);
		tvTopLine = (TextView) topLayout.findViewById(R.id.my_line);
		tvTop.setText(R.string.plug_charts);
		tvTop.setTextColor(Color.parseColor("#4f4f4f"));
		tvTopLine.setVisibility(View.INVISIBLE);

		llNewLoad = (LinearLayout) findViewById(R.id.new_loading);
		llRecommendLoad = (LinearLayout) findViewById(R.id.recommend_loading);
		llTopLoad = (LinearLayout) findViewById(R.id.top_loading);

		lvNewPlug = (ListView) findViewById(R.id.New_Plug_Expand);
		lvRecommend = (ListView) findViewById(R.id.New_Plug_Recommend);
		lvTopPlug = (ListView) findViewById(R.id.New_Plug_Top);
		Drawable line = getResources().getDrawable(R.drawable.widget_divline);
		lvNewPlug.setDivider(line);
		lvRecommend.setDivider(line);
		lvTopPlug.setDivider(line);

		tabHost = (TabHost) findViewById(R.id.plug_expand);
		tabHost.setup();
		// Tab tags are the strings "0", "1" and "2", which onTabChanged parses as integers to pick
		// a case.
		tabHost.addTab(tabHost.newTabSpec("0").setContent(R.id.GridNewPlug)
				.setIndicator(newLayout));
		tabHost.addTab(tabHost.newTabSpec("1")
				.setContent(R.id.GridRecommendPlug)
				.setIndicator(recommendLayout));
		tabHost.addTab(tabHost.newTabSpec("2").setContent(R.id.GridTopPlug)
				.setIndicator(topLayout));
		// The handler must exist before any worker starts, because every worker posts its result
		// through it; created here on the UI thread, its messages run on the UI thread.
		handler = new updateHandler();
		// Loads the first page of the newest tab at startup; newIsInit is not set here, only the
		// loading flag.
		if (!newIsLoadding) {
			newIsLoadding = true;
			newPlugResource.clear();
			// Captures the generation so a result that arrives after a category change can be
			// recognised as stale and dropped.
			final int gen = mLoadGeneration;
			new Thread(new Runnable() {

				@Override
				public void run() {

					Message msg = handler.obtainMessage();
					String json = PhoneClient.doPost(
							"https://apitest.example/themes/default/index", name, null,
							Constant.mType, Constant.mPhoneType,
							newCurrentPage, 15, 50058,
							classTwo, order, 0, orderType);
					// A null response is reported as a failure for tab 1 straight away, without
					// the generation check that the success path uses.
					if (json == null) {
						msg.arg2 = 1;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (gen == mLoadGeneration) {
						// The page counter advances on the worker only after a non-null response,
						// so a failed request leaves it pointing at the same page.
						newCurrentPage++;
						Gson gson = new Gson();
						try {
							ResourceList mTL = gson.fromJson(json,
									ResourceList.class);
							// Checked again after parsing because a category change may have
							// happened while the JSON was being parsed.
							if (gen != mLoadGeneration)
								return;
							if (mTL != null) {

								// Records package name to resource id for each item, so the
								// package-added branch of the receiver can find the row button of
								// an app installed while it was downloading.
								for (int i = 0; i < mTL.list.size(); i++) {
									CacheHoder.cacheMap.put(mTL.list.get(i)
											.getPackageName(), mTL.list.get(i)
											.resourceId);
								}
								// Success: obj carries the new page, what the generation the
								// handler compares before appending, arg1 2 marks success and arg2
								// 1 routes it to the newest tab.
								msg.obj = mTL.list;
								msg.what = gen;
								msg.arg1 = 2;
							} else
								msg.arg1 = 1;
							msg.arg2 = 1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg2 = 1;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		}

		// On each tab switch the listener highlights the tab, stores its index and sort key, and
		// fetches the first page only if that tab has not been loaded for the current category.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				switch (Integer.valueOf(tabId)) {
				case 0:
					setTag(0);
					currentTableId = 0;
					order = "new";
					// newIsInit is set only when this branch actually starts a request; if a load
					// is already running, the next switch back here checks again.
					if (!newIsInit) {
						if (!newIsLoadding) {
							newIsLoadding = true;
							// Resets paging and clears the list before the first request so the
							// new first page is not appended to stale rows.
							newCurrentPage = 1;
							newPlugResource.clear();
							tvNewEmpty.setVisibility(View.GONE);
							final int gen = mLoadGeneration;
							new Thread(new Runnable() {

								@Override
								public void run() {
									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType, newCurrentPage,
											15, 50058,
											classTwo, order, 0, orderType);
									if (json == null) {
										msg.arg2 = 1;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										newCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												for (int i = 0; i < mTL.list
														.size(); i++) {
													CacheHoder.cacheMap.put(
															mTL.list.get(i)
																	.getPackageName(),
															mTL.list.get(i)
																	.resourceId);
												}
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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
							// Set right after the worker starts, not when it succeeds; a failed
							// first load is recovered through the retry button.
							newIsInit = true;
						}
					}
					break;
				case 1:
					setTag(1);
					currentTableId = 1;
					// Unlike tab 0, recommendIsInit is set even when a load was already running,
					// so no further first-page load is attempted from here.
					order = "recommend";
					if (!recommendIsInit) {
						if (!recommendIsLoadding) {
							recommendCurrentPage = 1;
							recommendPlugResource.clear();
							tvRecommendEmpty.setVisibility(View.GONE);
							recommendIsLoadding = true;
							final int gen = mLoadGeneration;
							new Thread(new Runnable() {

								@Override
								public void run() {

									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType,
											recommendCurrentPage,
											15, 50058,
											classTwo, order, 0, orderType);
									if (json == null) {
										msg.arg2 = 2;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										recommendCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												for (int i = 0; i < mTL.list
														.size(); i++) {
													CacheHoder.cacheMap.put(
															mTL.list.get(i)
																	.getPackageName(),
															mTL.list.get(i)
																	.resourceId);
												}
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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
				case 2:
					setTag(2);
					currentTableId = 2;
					order = "downs";
					// Same pattern as the recommend tab: reset page to 1, clear rows, fetch, then
					// mark the tab initialised.
					if (!topIsInit) {
						if (!topIsLoadding) {
							topIsLoadding = true;
							downsCurrentPage = 1;
							topPlugResource.clear();
							tvTopEmpty.setVisibility(View.GONE);
							final int gen = mLoadGeneration;

							new Thread(new Runnable() {

								@Override
								public void run() {

									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType,
											downsCurrentPage, 15,
											50058, classTwo,
											order, 0, orderType);
									if (json == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										downsCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												for (int i = 0; i < mTL.list
														.size(); i++) {
													CacheHoder.cacheMap.put(
															mTL.list.get(i)
																	.getPackageName(),
															mTL.list.get(i)
																	.resourceId);
												}
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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

						topIsInit = true;
					}
					break;
				}

			}
		});

		// Tapping the category label toggles the popup: it closes both windows if open, otherwise
		// it makes sure category data is in CacheHoder.plugMap and asks the handler (arg2 5) to
		// show the popup.
		volText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (volWindow != null && volWindow.isShowing()) {
					volWindow.dismiss();
					volWindow2.dismiss();
				} else {
					// Once the popup has been built, CacheHoder.initPlug is true and the cached
					// categories are reused without a network call.
					if (CacheHoder.initPlug) {
						Message msg = new Message();
						msg.arg2 = 5;
						handler.sendMessage(msg);
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = new Message();
								String json = PhoneClient
										.doPostType(50058);
								// The failure message keeps arg2 at 0, which falls to the
								// handler's default case, so nothing is shown.
								if (json == null) {// 失败返回
									handler.sendMessage(msg);
								} else {
									Gson gson = new Gson();
									try {
										ResourceTypeList mTL = gson.fromJson(
												json, ResourceTypeList.class);
										if (mTL != null) {
											for (int i = 0; i < mTL.list.size(); i++) {
												// Categories are keyed by class id, so a repeated id
												// in the response replaces the earlier entry instead
												// of adding a duplicate.
												CacheHoder.plugMap
														.put(mTL.list.get(i)
																.getClassId(),
																mTL.list.get(i));
											}
											msg.arg2 = 5;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendMessage(msg);
									}
								}
							}
						}).start();
					}

				}
			}
		});

		// Infinite scroll: the next page is requested when the last visible row reaches a fixed
		// distance from the end of the loaded list.
		lvNewPlug.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row equals size minus 3: with 15 rows loaded that is
				// row 12. The -1 check skips the case where no row is laid out, which would
				// otherwise match a list of 2 rows.
				if (!newIsLoadding
						&& view.getLastVisiblePosition() == newPlugResource
								.size() - 3
						&& view.getLastVisiblePosition() != -1) {
					newIsLoadding = true;
					final int gen = mLoadGeneration;
					// The page is taken and the counter advanced on the UI thread before the
					// worker starts, so with newCurrentPage at 2 this request asks for page 2 and
					// the next one for page 3.
					final int page = newCurrentPage++;
					// Category and sort key are captured now so the request matches the state at
					// the moment scrolling triggered it.
					final String reqClass = classTwo, reqOrder = order;

					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							String json = PhoneClient.doPost(
									"https://apitest.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType,
									page, 15,
									50058, reqClass, reqOrder, 0,
									orderType);
							// There is no separate null check here: Gson returns null for a null
							// string, which leads to the arg1 1 failure branch.
							Gson gson = new Gson();
							try {
								ResourceList mTL = gson.fromJson(json,
										ResourceList.class);
								if (gen != mLoadGeneration)
									return;
								if (mTL != null) {
									for (int i = 0; i < mTL.list.size(); i++) {
										CacheHoder.cacheMap.put(mTL.list
												.get(i).getPackageName(),
												mTL.list.get(i).resourceId);
									}
									msg.obj = mTL.list;
									msg.what = gen;
									msg.arg1 = 2;
								} else
									msg.arg1 = 1;
								msg.arg2 = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.arg1 = 1;
								msg.arg2 = 1;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});

		lvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!recommendIsLoadding
						&& view.getLastVisiblePosition() == recommendPlugResource
								.size() - 3
						&& view.getLastVisiblePosition() != -1) {

					recommendIsLoadding = true;
					final int gen = mLoadGeneration;
					final int page = recommendCurrentPage++;
					final String reqClass = classTwo, reqOrder = order;
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							String json = PhoneClient.doPost(
									"https://apitest.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType,
									page, 15,
									50058, reqClass, reqOrder, 0,
									orderType);
							Gson gson = new Gson();
							try {
								ResourceList mTL = gson.fromJson(json,
										ResourceList.class);
								if (gen != mLoadGeneration)
									return;
								if (mTL != null) {
									for (int i = 0; i < mTL.list.size(); i++) {
										CacheHoder.cacheMap.put(mTL.list
												.get(i).getPackageName(),
												mTL.list.get(i).resourceId);
									}
									msg.obj = mTL.list;
									msg.what = gen;
									msg.arg1 = 2;
								} else
									msg.arg1 = 1;
								msg.arg2 = 2;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.arg1 = 1;
								msg.arg2 = 2;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});

		lvTopPlug.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (!topIsLoadding
						&& view.getLastVisiblePosition() == topPlugResource
								.size() - 3
						&& view.getLastVisiblePosition() != -1) {
					topIsLoadding = true;
					final int gen = mLoadGeneration;
					final int page = downsCurrentPage++;
					final String reqClass = classTwo, reqOrder = order;
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							String json = PhoneClient.doPost(
									"https://apitest.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType,
									page, 15,
									50058, reqClass, reqOrder, 0,
									orderType);
							Gson gson = new Gson();
							try {
								ResourceList mTL = gson.fromJson(json,
										ResourceList.class);
								if (gen != mLoadGeneration)
									return;
								if (mTL != null) {
									// Only the most-downloaded tab's paging stores the server's
									// total; initPopupWindow uses it as the first value of the
									// "all" entry.
									CacheHoder.PlugsTotal = mTL.total;
									for (int i = 0; i < mTL.list.size(); i++) {
										CacheHoder.cacheMap.put(mTL.list
												.get(i).getPackageName(),
												mTL.list.get(i).resourceId);
									}
									msg.obj = mTL.list;
									msg.what = gen;
									msg.arg1 = 2;
								} else
									msg.arg1 = 1;
								msg.arg2 = 3;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								msg.arg1 = 1;
								msg.arg2 = 3;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});
		// The selected resource id is passed to the detail screen through the shared
		// CacheHoder.cacheResourceId, not through the intent; position is valid because the
		// adapter is backed by this same list.
		lvNewPlug.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CacheHoder.cacheResourceId = newPlugResource.get(position)
						.resourceId;
				Intent intent = new Intent(PlugExpand.this,
						ResourceDetail.class);
				intent.putExtra("type", "plug");
				startActivityForResult(intent, 110);
			}
		});

		lvRecommend
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						CacheHoder.cacheResourceId = recommendPlugResource.get(
								position).resourceId;
						Intent intent = new Intent(PlugExpand.this,
								ResourceDetail.class);
						intent.putExtra("type", "plug");
						startActivityForResult(intent, 110);
					}
				});

		lvTopPlug.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CacheHoder.cacheResourceId = topPlugResource.get(position)
						.resourceId;
				Intent intent = new Intent(PlugExpand.this,
						ResourceDetail.class);
				intent.putExtra("type", "plug");
				startActivityForResult(intent, 110);
			}
		});

	}

	@Override
	public void finish() {
		// mFinished is set after super.finish so handler messages that are still queued or arrive
		// later are ignored.
		super.finish();
		mFinished = true;
	}

	/**
	 * Runs on the UI thread and applies every worker result to the views: arg2 picks the tab (1
	 * newest, 2 recommended, 3 top) or 5 to show the category popup, and arg1 is 1 for failure or
	 * 2 for success.
	 */
	class updateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!mFinished) {

				switch (msg.arg2) {
				case 1:
					switch (msg.arg1) {
					// Failure hides the list and spinner and shows the error panel; the loading
					// flag stays set, so scrolling starts no new page for this tab until a load
					// succeeds.
					case 1:
						lvNewPlug.setVisibility(View.GONE);
						llNewLoad.setVisibility(View.GONE);
						llNewFalse.setVisibility(View.VISIBLE);
						// The retry listener is set again on each failure, replacing the previous
						// one; it restarts from page 1 with the current category and sort key.
						btnNewReflash
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										llNewFalse.setVisibility(View.GONE);
										lvNewPlug.setVisibility(View.VISIBLE);
										llNewLoad.setVisibility(View.VISIBLE);
										newCurrentPage = 1;
										newPlugResource.clear();
										final int gen = mLoadGeneration;
										new Thread(new Runnable() {

											@Override
											public void run() {
												// The worker resets the page to 1 itself as well, in
												// case another load changed the counter between the
												// click and this thread starting.
												newCurrentPage = 1;
												Message msg = handler
														.obtainMessage();
												String json = PhoneClient
														.doPost("https://apitest.example/themes/default/index",
																name,
																null,
																Constant.mType,
																Constant.mPhoneType,
																newCurrentPage,
																15,
																50058,
																classTwo,
																order,
																0, orderType);
												if (json == null) {
													msg.arg2 = 1;
													msg.arg1 = 1;
													handler.sendMessage(msg);
												} else if (gen == mLoadGeneration) {
													newCurrentPage++;
													Gson gson = new Gson();
													try {
														ResourceList mTL = gson
																.fromJson(
																		json,
																		ResourceList.class);
														if (gen != mLoadGeneration)
															return;
														if (mTL != null) {
															msg.obj = mTL.list;
															msg.what = gen;
															msg.arg1 = 2;
														} else
															msg.arg1 = 1;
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
						break;
					case 2:
						// The worker hands its page over; it joins the list here, on the UI thread.
						if (msg.obj != null && msg.what == mLoadGeneration)
							newPlugResource.addAll((List<Resource>) msg.obj);
						// The adapter is created on the first successful load and bound to the
						// list; later pages reuse it and only need notifyDataSetChanged.
						if (lvNewPlug.getAdapter() == null) {
							newPlugAdapter = new NewPlugAdapter(
									PlugExpand.this, newPlugResource, 2);
							newPlugAdapter.setListView(lvNewPlug);
							WorkerPool wp = WorkerPool.getInstance();
							newPlugAdapter.setWorkerPool(wp);
							lvNewPlug.setAdapter(newPlugAdapter);
							// The empty-view hint is attached only when the list is still empty
							// after the result, such as when the server returned an empty page for
							// the category.
							if (newPlugResource.size() == 0)
								lvNewPlug.setEmptyView(tvNewEmpty);
						} else {
							newPlugAdapter.notifyDataSetChanged();
							if (newPlugResource.size() == 0)
								lvNewPlug.setEmptyView(tvNewEmpty);
						}
						llNewLoad.setVisibility(View.GONE);
						// Clearing the flag here, and only on success, is what lets the scroll
						// listener request the next page.
						newIsLoadding = false;
						break;
					}

					break;
				// Same failure and success handling as the newest tab, for the recommended tab and
				// its own views, list and flag.
				case 2:
					switch (msg.arg1) {
					case 1:
						lvRecommend.setVisibility(View.GONE);
						llRecommendLoad.setVisibility(View.GONE);
						llRecommendFalse.setVisibility(View.VISIBLE);
						btnRecommendReflash
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										llRecommendFalse
												.setVisibility(View.GONE);
										lvRecommend
												.setVisibility(View.VISIBLE);
										llRecommendLoad
												.setVisibility(View.VISIBLE);
										recommendCurrentPage = 1;
										recommendPlugResource.clear();
										final int gen = mLoadGeneration;
										new Thread(new Runnable() {

											@Override
											public void run() {

												Message msg = handler
														.obtainMessage();
												String json = PhoneClient
														.doPost("https://apitest.example/themes/default/index",
																name,
																null,
																Constant.mType,
																Constant.mPhoneType,
																recommendCurrentPage,
																15,
																50058,
																classTwo,
																order,
																0, orderType);
												if (json == null) {
													msg.arg2 = 2;
													msg.arg1 = 1;
													handler.sendMessage(msg);
												} else if (gen == mLoadGeneration) {
													recommendCurrentPage++;
													Gson gson = new Gson();
													try {
														ResourceList mTL = gson
																.fromJson(
																		json,
																		ResourceList.class);
														if (gen != mLoadGeneration)
															return;
														if (mTL != null) {
															msg.obj = mTL.list;
															msg.what = gen;
															msg.arg1 = 2;
														} else
															msg.arg1 = 1;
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
						break;
					case 2:
						if (msg.obj != null && msg.what == mLoadGeneration)
							recommendPlugResource.addAll((List<Resource>) msg.obj);
						if (lvRecommend.getAdapter() == null) {
							recommendPlugAdapter = new NewPlugAdapter(
									PlugExpand.this, recommendPlugResource, 2);
							recommendPlugAdapter.setListView(lvRecommend);
							WorkerPool wp = WorkerPool.getInstance();
							recommendPlugAdapter.setWorkerPool(wp);
							lvRecommend.setAdapter(recommendPlugAdapter);
							if (recommendPlugResource.size() == 0)
								lvRecommend.setEmptyView(tvRecommendEmpty);
						} else {
							recommendPlugAdapter.notifyDataSetChanged();
							if (recommendPlugResource.size() == 0)
								lvRecommend.setEmptyView(tvRecommendEmpty);
						}
						llRecommendLoad.setVisibility(View.GONE);
						recommendIsLoadding = false;
						break;

					}
					break;
				// Same handling again for the most-downloaded tab.
				case 3:
					switch (msg.arg1) {
					case 1:
						lvTopPlug.setVisibility(View.GONE);
						llTopLoad.setVisibility(View.GONE);
						llTopFalse.setVisibility(View.VISIBLE);
						btnTopReflash
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										llTopFalse.setVisibility(View.GONE);
										lvTopPlug.setVisibility(View.VISIBLE);
										llTopLoad.setVisibility(View.VISIBLE);
										downsCurrentPage = 1;
										topPlugResource.clear();
										final int gen = mLoadGeneration;
										new Thread(new Runnable() {

											@Override
											public void run() {

												Message msg = handler
														.obtainMessage();
												String json = PhoneClient
														.doPost("https://apitest.example/themes/default/index",
																name,
																null,
																Constant.mType,
																Constant.mPhoneType,
																downsCurrentPage,
																15,
																50058,
																classTwo,
																order,
																0, orderType);

												if (json == null) {
													msg.arg2 = 3;
													msg.arg1 = 1;
													handler.sendMessage(msg);
												} else if (gen == mLoadGeneration) {
													downsCurrentPage++;
													Gson gson = new Gson();
													try {
														ResourceList mTL = gson
																.fromJson(
																		json,
																		ResourceList.class);
														if (gen != mLoadGeneration)
															return;
														if (mTL != null) {
															msg.obj = mTL.list;
															msg.what = gen;
															msg.arg1 = 2;
														} else
															msg.arg1 = 1;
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

						break;
					case 2:
						if (msg.obj != null && msg.what == mLoadGeneration)
							topPlugResource.addAll((List<Resource>) msg.obj);
						if (lvTopPlug.getAdapter() == null) {
							topPlugAdapter = new NewPlugAdapter(
									PlugExpand.this, topPlugResource, 2);
							topPlugAdapter.setListView(lvTopPlug);
							WorkerPool wp = WorkerPool.getInstance();
							topPlugAdapter.setWorkerPool(wp);
							lvTopPlug.setAdapter(topPlugAdapter);
							if (topPlugResource.size() == 0)
								lvTopPlug.setEmptyView(tvTopEmpty);
						} else {
							topPlugAdapter.notifyDataSetChanged();
							if (topPlugResource.size() == 0)
								lvTopPlug.setEmptyView(tvTopEmpty);
						}
						llTopLoad.setVisibility(View.GONE);
						topIsLoadding = false;
						break;
					}
					break;
				// The popup is built on first use, and CacheHoder.initPlug then lets later taps
				// skip the category request.
				case 5:
					if (volWindow == null) {

						initPopupWindow();
						CacheHoder.initPlug = true;
					}

					// Shows the parent's mask layer, then the arrow window and the grid window
					// below the label; the grid is shifted up one pixel.
					MainTheme.showMaskLayer(true);
					volWindow2.showAsDropDown(volText);
					volWindow.showAsDropDown(volText, 0, -1);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Highlights the selected tab indicator with the blue color and a visible underline and greys
	 * out the other two; any value other than 1 or 2 selects the first tab.
	 */
	private void setTag(int i) {

		if (i == 1) {
			tvTopLine.setVisibility(View.INVISIBLE);
			tvTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvNewLine.setVisibility(View.INVISIBLE);
			tvNew.setTextColor(Color.parseColor("#4f4f4f"));
			tvRecommendLine.setVisibility(View.VISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#0bb2ff"));
		} else if (i == 2) {
			tvTopLine.setVisibility(View.VISIBLE);
			tvTop.setTextColor(Color.parseColor("#0bb2ff"));
			tvNewLine.setVisibility(View.INVISIBLE);
			tvNew.setTextColor(Color.parseColor("#4f4f4f"));
			tvRecommendLine.setVisibility(View.INVISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
		} else {
			tvTopLine.setVisibility(View.INVISIBLE);
			tvTop.setTextColor(Color.parseColor("#4f4f4f"));
			tvNewLine.setVisibility(View.VISIBLE);
			tvNew.setTextColor(Color.parseColor("#0bb2ff"));
			tvRecommendLine.setVisibility(View.INVISIBLE);
			tvRecommend.setTextColor(Color.parseColor("#4f4f4f"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 110 from the search or detail screen switches the hosting TabHost to
		// its fifth tab, index 4.
		if (resultCode == 110) {
			TabHost host = ((TabHost) getParent()
					.findViewById(R.id.Theme_select));
			host.setCurrentTab(4);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver for both filters and empties the three lists the adapters
		// share.
		unregisterReceiver(uReceiver);
		newPlugResource.clear();
		recommendPlugResource.clear();
		topPlugResource.clear();

	}

	/**
	 * Builds the category popup once: a three-column grid of listCategory inside one window and an
	 * arrow image in a second window, with item clicks that switch the category filter and reload.
	 */
	private void initPopupWindow() {
		int quanNum = 0;
		ResourceSubclass sub = new ResourceSubclass();
		sub.setClassId("");
		sub.setClassName(getString(R.string.all));
		// This starting total is replaced after the loop by the sum of all category totals.
		sub.setTotal(CacheHoder.PlugsTotal);
		listCategory.add(sub);
		Set<String> keyReadColorItem = CacheHoder.plugMap.keySet();
		for (Iterator<String> it = keyReadColorItem.iterator(); it.hasNext();) {
			String s = (String) it.next();
			ResourceSubclass volume = CacheHoder.plugMap.get(s);
			quanNum = quanNum + CacheHoder.plugMap.get(s).getTotal();
			listCategory.add(volume);
		}
		// The "all" entry shows the sum of the category totals: categories with 4 and 7 items give
		// 11.
		listCategory.get(0).setTotal(quanNum);
		classAdapter = new ClassVolAdapter(this, listCategory);
		jtImg = new ImageView(this);
		jtImg.setBackgroundResource(R.drawable.vol_bg_jt);
		gvCategory = new GridView(this);

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currentDisplay.getWidth();

		// The grid is three quarters of the display width; on a 720-pixel-wide screen it is 540
		// pixels wide, split into three stretched columns.
		gvCategory.setLayoutParams(new ViewGroup.LayoutParams(
				displayWidth * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT));

		gvCategory.setDrawSelectorOnTop(true);
		gvCategory.setSelector(R.drawable.vol_item_pre);
		gvCategory.setNumColumns(3);
		gvCategory.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvCategory.setGravity(Gravity.CENTER_HORIZONTAL);
		gvCategory.setAdapter(classAdapter);
		gvCategory.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Returning true consumes every key event on the grid, so keys do not move its
				// selection.
				return true;
			}
		});
		gvCategory.setBackgroundResource(R.drawable.vol_bg);

		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout = new LinearLayout(this);
		mLayout.setLayoutParams(mParams);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		mLayout.addView(gvCategory);
		mLayoutJt = new LinearLayout(this);
		mLayoutJt.setLayoutParams(mParams);
		mLayoutJt.addView(jtImg);
		volWindow = new FixedPopupWindow(mLayout,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set on the focusable window, which PopupWindow needs for
		// outside touches and the back key to close it.
		volWindow.setBackgroundDrawable(new BitmapDrawable());
		volWindow.setFocusable(true);
		volWindow.update();
		volWindow2 = new FixedPopupWindow(mLayoutJt, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		volWindow2.setBackgroundDrawable(new BitmapDrawable());
		// Closing the grid also closes the arrow window and hides the parent's mask layer; the
		// arrow window's listener does the reverse, so either one closes both.
		volWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				volWindow2.dismiss();
				MainTheme.showMaskLayer(false);
			}
		});
		volWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				volWindow.dismiss();
			}
		});
		// Switching category resets all three tabs, shows their spinners, and reloads only the
		// current tab; the others reload lazily through onTabChanged because their init flags are
		// cleared.
		gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				volWindow.dismiss();
				llNewLoad.setVisibility(View.VISIBLE);
				llRecommendLoad.setVisibility(View.VISIBLE);
				llTopLoad.setVisibility(View.VISIBLE);
				tvNewEmpty.setVisibility(View.GONE);
				tvRecommendEmpty.setVisibility(View.GONE);
				tvTopEmpty.setVisibility(View.GONE);

				newCurrentPage = 1;
				recommendCurrentPage = 1;
				downsCurrentPage = 1;
				// Bumping the generation makes any request still in flight drop its result: a
				// page-4 response captured at generation 3 is discarded once the generation is 4.
				mLoadGeneration++;
				// Loading flags are cleared even if requests are still running, since their stale
				// results are ignored and would otherwise leave the flags set.
				newIsLoadding = false;
				recommendIsLoadding = false;
				topIsLoadding = false;
				recommendIsInit = false;
				topIsInit = false;
				newIsInit = false;
				// The picked entry's class id becomes the filter for every later request; index 0
				// is the "all" entry.
				classTwo = listCategory.get(position).getClassId();
				newPlugResource.clear();
				recommendPlugResource.clear();
				topPlugResource.clear();
				if (currentTableId == 0) {
					currentTableId = 0;
					order = "new";
					if (!newIsInit) {
						if (!newIsLoadding) {
							newIsLoadding = true;
							final int gen = mLoadGeneration;
							new Thread(new Runnable() {

								@Override
								public void run() {
									// The worker sets the page back to 1 before its request,
									// matching the reset above.
									newCurrentPage = 1;
									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType, newCurrentPage,
											15, 50058,
											classTwo, order, 0, orderType);
									if (json == null) {
										msg.arg2 = 1;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										newCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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

						// The init flag is set right after starting the load; a failure is
						// recovered through the retry button.
						newIsInit = true;
					}
				} else if (currentTableId == 1) {
					currentTableId = 1;
					order = "recommend";
					if (!recommendIsInit) {
						if (!recommendIsLoadding) {
							recommendIsLoadding = true;
							final int gen = mLoadGeneration;
							new Thread(new Runnable() {

								@Override
								public void run() {
									recommendCurrentPage = 1;
									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType,
											recommendCurrentPage,
											15, 50058,
											classTwo, order, 0, orderType);
									if (json == null) {
										msg.arg2 = 2;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										recommendCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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
				} else {
					currentTableId = 2;
					order = "downs";
					if (!topIsInit) {
						if (!topIsLoadding) {
							topIsLoadding = true;
							final int gen = mLoadGeneration;
							new Thread(new Runnable() {

								@Override
								public void run() {
									downsCurrentPage = 1;
									Message msg = handler.obtainMessage();
									String json = PhoneClient.doPost(
											"https://apitest.example/themes/default/index", name,
											null, Constant.mType,
											Constant.mPhoneType,
											downsCurrentPage, 15,
											50058, classTwo,
											order, 0, orderType);
									if (json == null) {
										msg.arg2 = 3;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} else if (gen == mLoadGeneration) {
										downsCurrentPage++;
										Gson gson = new Gson();
										try {
											ResourceList mTL = gson.fromJson(
													json, ResourceList.class);
											if (gen != mLoadGeneration)
												return;
											if (mTL != null) {
												msg.obj = mTL.list;
												msg.what = gen;
												msg.arg1 = 2;
											} else
												msg.arg1 = 1;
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

						topIsInit = true;
					}
				}

				// Updates the label to the chosen category name followed by two spaces.
				volName.setText(listCategory.get(position).getClassName() + "  ");

			}

		});
	}

	/**
	 * True only when the name has no directory part: "a.apk" passes, "x/a.apk" fails because
	 * getName returns "a.apk", and null fails.
	 */
	private static boolean isPlainFileName(String fileName) {
		return fileName != null
				&& new File(fileName).getName().equals(fileName);
	}

	/**
	 * Updates row buttons of the three lists after package installs and removals and after
	 * download completion, cancellation or progress, finding each button by the tag resourceId
	 * plus "abc"; only rows that currently have a view are found.
	 */
	class updateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { // 监听到安装
				// The data string has the form "package:name", and the first 8 characters are the
				// "package:" prefix.
				String packageName = intent.getDataString().substring(8);// 安装应用包名
				CacheHoder.AllinstallRes.add(packageName);
				StoreDB mStore = new StoreDB();
				// Rows for downloads recorded in StoreDB for this package get their notification
				// cancelled and their buttons switched to a disabled installed state.
				List<Resource> mT = mStore.getInstallResources(context,
						packageName);
				if (mT != null && mT.size() != 0) { // 已下载列表中含有安装应用
					for (int i = 0; i < mT.size(); i++) {
						// The notification id is the resource id, so this removes that download's
						// notification.
						notificationManager.cancel(mT.get(i).resourceId);
						ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
						for (int k = 0; k < lvs.length; k++) {
							Button mButton = (Button) lvs[k]
									.findViewWithTag(mT.get(i).resourceId
											+ "" + "abc");
							if (mButton != null) {
								mButton.setBackgroundResource(R.drawable.store_list_button_disable);
								mButton.setText(R.string.theme_installed);
								mButton.setEnabled(false);
							}
						}
					}
				}
				// Also handles an app installed while it was still downloading, using the package
				// to resource id map filled by the list loaders.
				if (CacheHoder.cacheMap != null
						&& CacheHoder.cacheMap.containsKey(packageName)) { // 已缓存包名可以解决下载过程中安装应用

					ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
					for (int k = 0; k < lvs.length; k++) {
						Button mButton = (Button) lvs[k]
								.findViewWithTag(CacheHoder.cacheMap
										.get(packageName)
										+ "" + "abc");
						if (mButton != null) {
							mButton.setBackgroundResource(R.drawable.store_list_button_disable);
							mButton.setText(R.string.theme_installed);
							mButton.setEnabled(false);
						}
					}
				}
			} else if (intent.getAction()
					.equals(Intent.ACTION_PACKAGE_REMOVED)) {// 监听到卸载
				// Removal undoes the install state: the package leaves AllinstallRes and matching
				// rows get an enabled install button again.
				String packageName = intent.getDataString().substring(8);
				if (CacheHoder.AllinstallRes.contains(packageName)) {
					CacheHoder.AllinstallRes.remove(packageName);
				}
				StoreDB mDB = new StoreDB();
				final List<Resource> mT = mDB.getInstallResources(context, packageName);
				if (mT != null && mT.size() != 0) {// 已下载列表中含有卸载应用
					for (int i = 0; i < mT.size(); i++) {
						final int j = i;
						ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
						for (int k = 0; k < lvs.length; k++) {
							Button mButton = (Button) lvs[k]
									.findViewWithTag(mT.get(j).resourceId
											+ "" + "abc");
							if (mButton != null) {
								mButton.setBackgroundResource(R.drawable.store_list_button);
								mButton.setText(R.string.to_install);
								mButton.setEnabled(true);
								// Reinstalls from the already downloaded APK instead of
								// downloading again.
								mButton.setOnClickListener(new View.OnClickListener() {// 设置安装点击事件
											public void onClick(View v) {
												// Refuses a resource name that would put a directory
												// part into the APK path.
												if (!isPlainFileName(mT.get(j).resourceName
														+ ".apk")) {
													return;
												}
												File file;
												// Without mounted external storage the APK comes
												// from the app cache path, joined by plain
												// concatenation, so CacheHoder.appCache must end
												// with a separator; otherwise it comes from
												// Constant.PATHPlug.
												if (!Environment
														.getExternalStorageState()
														.equals(Environment.MEDIA_MOUNTED)) {
													file = new File(
															CacheHoder.appCache
																	+ mT.get(j)
																			.resourceName
																	+ ".apk");
												} else {
													file = new File(
															Constant.PATHPlug,
															mT.get(j)
																	.resourceName
																	+ ".apk");
												}
												// Mode 705 gives other users read and execute access
												// to the file, which the package installer opening
												// it from outside this app needs.
												String[] command = { "chmod",
														"705",
														file.getAbsolutePath() };
												CommTool.exec(command);
												Intent intent = new Intent();
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												// Viewing the file with the APK MIME type hands it
												// to the system package installer; NEW_TASK is added
												// because it starts from the receiver's context.
												intent.setAction(android.content.Intent.ACTION_VIEW);
												intent.setDataAndType(
														Uri.fromFile(file),
														"application/vnd.android.package-archive");
												context.startActivity(intent);
											}
										});
							}
						}

					}
				}

			} else if (intent.getAction().equals("com.jalvaza.download")) {
				// A completed download turns the row button into an install button; a missing
				// resourceId extra reads as 0.
				int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				try {
					ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
					for (int k = 0; k < lvs.length; k++) {
						Button mButton = (Button) lvs[k]
								.findViewWithTag(resourceId + "" + "abc");
						if (mButton != null) {
							mButton.setBackgroundResource(R.drawable.store_list_button);
							mButton.setEnabled(true);
							mButton.setText(R.string.to_install);
							mButton.setOnClickListener(new View.OnClickListener() {// 设置安装点击事件
										public void onClick(View v) {
											if (!isPlainFileName(resourceName
													+ ".apk")) {
												return;
											}
											File file;
											if (!Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {
												file = new File(
														CacheHoder.appCache
																+ resourceName
																+ ".apk");
											} else {
												file = new File(
														Constant.PATHPlug,
														resourceName + ".apk");
											}
											String[] command = { "chmod",
													"705",
													file.getAbsolutePath() };
											CommTool.exec(command);
											Intent intent = new Intent();
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(android.content.Intent.ACTION_VIEW);
											intent.setDataAndType(
													Uri.fromFile(file),
													"application/vnd.android.package-archive");
											context.startActivity(intent);
										}
									});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.download.cancel")) {// 取消该任务
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Only downloads still tracked in CacheHoder.downloadingResource are restored; the
				// stored Resource supplies the price and download details.
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					final Resource resource = CacheHoder.downloadingResource
							.get(resourceId);
					try {
						ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
						for (int k = 0; k < lvs.length; k++) {
							Button mButton = (Button) lvs[k]
									.findViewWithTag(resourceId + "" + "abc");
							if (mButton != null) {
								mButton.setEnabled(true);
								// A price of "0.00" shows the free label; any other price is shown
								// as text on the button.
								if (resource.price.equals("0.00")) {
									mButton.setBackgroundResource(R.drawable.store_list_button);
									mButton.setText(R.string.theme_free);
								} else {
									mButton.setBackgroundResource(R.drawable.store_list_button);
									mButton.setText("\uffe5 " + resource.price);
								}
								mButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Restarting builds a new notifying listener and download
										// task, registers both in the shared CacheHoder maps
										// before running, then disables the button and queues the
										// task on the shared DownloadPool.
										SoftDownloadListener listener = new NotifyDownloadListener(
												context, resource.resourceName,
												resource.resourceId,
												resource);
										SoftDownload softDownload = new SoftDownload(
												listener, resource
														.downloadUrl,
												resource.resourceName,
												resource.resourceId,
												resource.classOne, true);
										CacheHoder.downloadId.put(
												resource.resourceId,
												softDownload);
										CacheHoder.downloadingResource.put(
												resource.resourceId,
												resource);
										v.setEnabled(false);
										((Button) v).setText(R.string.loading_now);
										DownloadPool wp = DownloadPool
												.getInstance();
										wp.execute(softDownload);
									}
								});
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals("com.jalvaza.downloading")) {// 正在下载
				int resourceId = intent.getIntExtra("resourceId", 0);
				// Progress broadcasts only mark buttons of tracked downloads as loading and
				// disabled, keeping a rebuilt row from offering a second download.
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					try {
						ListView[] lvs = { lvNewPlug, lvRecommend, lvTopPlug };
						for (int k = 0; k < lvs.length; k++) {
							Button mButton = (Button) lvs[k]
									.findViewWithTag(resourceId + "" + "abc");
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

}
