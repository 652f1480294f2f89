/*
 * Shows a paged, category-filtered grid of wallpaper resources fetched from a remote service, with
 * buttons for the system wallpaper picker and a search screen. Background threads call
 * PhoneClient, parse the JSON with Gson and post Messages to GetHomeTimeLineHandler, which alone
 * appends pages to mainResource and switches between the loading, error and empty views on the UI
 * thread. categoryVersion ties each request to the category that was current when it started, so
 * replies for an abandoned category are dropped. updateReceiver listens for package and download
 * broadcasts and restyles the matching button in the grid, found by the tag resourceId + "abc".
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.FixedPopupWindow;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Wallpaper extends Activity {

	private GridView gvList;
	/**
	 * Receives every worker result: arg1 carries the list outcome (1 failure, 2 page ready or
	 * retry allowed, 4 empty) and arg2 == 2 signals that categories were cached.
	 */
	private Handler handler;
	/**
	 * This and the next two fields are fixed query values passed unchanged to every list request.
	 */
	private String orderType = "total";

	private String name = "themeslist";

	private String orderNew = "new";
	/**
	 * Category id of the current filter; the empty string matches the "all" entry built in
	 * initPopupWindow.
	 */
	private String classTwo = "";
	/**
	 * Next page to request, starting at 1; each non-null response bumps it, and a category change
	 * or refresh resets it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Entries of the category popup, rebuilt on each initPopupWindow call with the "all" entry at
	 * index 0.
	 */
	private List<ResourceSubclass> listCategory = new ArrayList<ResourceSubclass>();

	/**
	 * Backing list for the grid adapter; pages are appended only in the handler, so it changes on
	 * the UI thread.
	 */
	private List<Resource> mainResource = new ArrayList<Resource>();
	private LinearLayout llFoading, llFalse;
	private ImageView ivSearch, jtImg;
	private PopupWindow volWindow;
	private TextView volText, volName;
	private NotificationManager notificationManager;
	/**
	 * Keeps scroll-triggered loads from overlapping; set before a worker starts and cleared when
	 * the handler processes an arg1 == 2 message.
	 */
	private boolean isLoadding = false;
	/**
	 * Incremented on every category pick; workers capture it at start and discard their result if
	 * it has moved on, and the handler also compares it with msg.what before appending.
	 */
	private volatile int categoryVersion = 0;
	private StoreDB db = new StoreDB();
	/**
	 * Second popup holding the arrow image shown together with volWindow; the two are dismissed as
	 * a pair.
	 */
	private PopupWindow volWindow2;
	private LinearLayout mLayout, mLayoutJt;
	private GridView gvCategory;
	private ClassVolAdapter classAdapter;
	private Button btnReflash;
	private TextView tvEmpty;
	private NewThemeAdapter newPlugAdapter;
	private updateReceiver uReceiver;
	private ImageView ivBizhiSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper);
		handler = new GetHomeTimeLineHandler();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		llFalse = (LinearLayout) this.findViewById(R.id.new_false);
		btnReflash = (Button) this.findViewById(R.id.new_reflash);
		tvEmpty = (TextView) this.findViewById(R.id.new_empty);

		ivBizhiSet = (ImageView) this.findViewById(R.id.bizhi_set);
		ivBizhiSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startWallpaper();
			}
		});

		ivSearch = (ImageView) this.findViewById(R.id.search);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Wallpaper.this, ResSearch.class);
				intent.putExtra("resType", "wallpaper");
				// Both screens are started with request code 110; onActivityResult looks only at
				// the result code.
				startActivityForResult(intent, 110);
			}
		});

		// Package broadcasts carry a package: URI, so this filter needs the package data scheme to
		// match them.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");

		// The download actions carry no data URI, so they need a second filter without the scheme;
		// both filters register the same receiver.
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.jalvaza.download");
		filter2.addAction("com.jalvaza.download.cancel");
		filter2.addAction("com.jalvaza.downloading");

		uReceiver = new updateReceiver();
		registerReceiver(uReceiver, filter);
		registerReceiver(uReceiver, filter2);

		// isLoadding starts false, so the first page always begins loading when the activity is
		// created.
		if (!isLoadding) {
			isLoadding = true;
			final int version = categoryVersion;
			new Thread(new Runnable() {

				public void run() {
					// 连接网络
					Message msg = new Message();
					String result = PhoneClient.doPost(
							"https://api.example/themes/default/index", name, null,
							Constant.mType, Constant.mPhoneType, currentPage,
							15, 50096, classTwo,
							orderNew, 0, orderType);
					// If the category changed while the request was in flight, the result is
					// dropped without posting anything.
					if (version != categoryVersion) {
						return;
					}
					// A null result counts as a network failure and switches to the error panel.
					if (result == null) {
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						currentPage++; // 入一次就加一
						Gson gson = new Gson();
						try {
							ResourceList resourceList = gson.fromJson(result,
									ResourceList.class);
							if (resourceList != null
									&& resourceList.list.size() != 0) {
								// Maps each package name to its resource id so updateReceiver can
								// find the button of a package that later gets installed.
								for (int i = 0; i < resourceList.list.size(); i++) {
									CacheHoder.cacheMap.put(
											resourceList.list.get(i)
													.getPackageName(),
											resourceList.list.get(i).resourceId);
								}
								msg.obj = resourceList.list;
								// The page carries the version it was requested under; the handler
								// appends it only if that still matches.
								msg.what = version;
								msg.arg1 = 2;
							} else {
								msg.arg1 = 1;
							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		}

		volText = (TextView) this.findViewById(R.id.bz_voltxt);
		volName = (TextView) this.findViewById(R.id.bz_volName);

		volText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Three states: popup visible closes both windows; built but hidden reopens both
				// with the mask; not yet built fetches the categories first and lets the handler
				// build and show the menu.
				if (null != volWindow && volWindow.isShowing()) {
					volWindow.dismiss();
					volWindow2.dismiss();
				} else if (null != volWindow && !volWindow.isShowing()) {
					MainTheme.showMaskLayer(true);
					volWindow2.showAsDropDown(volText);
					// The grid popup is shown one pixel higher than the arrow popup anchored to
					// the same view.
					volWindow.showAsDropDown(volText, 0, -1);

				} else {
					new Thread(new Runnable() {
						public void run() {
							// 连接网络
							String category = PhoneClient
									.doPostType(50096);
							// On a null reply arg2 is 1, which the handler does not act on, so the
							// popup stays unbuilt and the next tap fetches again.
							if (category == null) {
								Message msg = new Message();
								msg.arg2 = 1;
								handler.sendMessage(msg);
							} else {
								Gson gson = new Gson();
								try {
									ResourceTypeList typeList = gson.fromJson(
											category, ResourceTypeList.class);
									if (typeList != null
											&& typeList.list.size() != 0) {
										for (int i = 0; i < typeList.list
												.size(); i++) {
											// Categories are cached by class id in the shared
											// bizhiMap, which initPopupWindow reads; arg2 == 2
											// then tells the handler to build and open the menu.
											CacheHoder.bizhiMap.put(
													typeList.list.get(i)
															.getClassId(),
													typeList.list.get(i));
										}
										Message msg = new Message();
										msg.arg2 = 2;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									// Parse errors are only printed; no message is sent, so
									// nothing changes on screen.
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
			}
		});
		llFoading = (LinearLayout) this.findViewById(R.id.loading);
		gvList = (GridView) this.findViewById(R.id.ListnewTheme);

		gvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Starts the next page once the last visible cell is four before the end: with 15
				// items loaded, that is position 11.
				if (!isLoadding
						&& view.getLastVisiblePosition() == mainResource.size() - 4) {
					isLoadding = true;
					final int version = categoryVersion;
					new Thread(new Runnable() {
						public void run() {
							// 连接网络
							String result = PhoneClient.doPost(
									"https://api.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType,
									currentPage, 15,
									50096, classTwo, orderNew, 0,
									orderType);
							if (version != categoryVersion) {
								return;
							}

							if (result != null) {
								currentPage++; // 入一次就加一
								Gson gson = new Gson();
								ResourceList resourceList;
								try {
									resourceList = gson.fromJson(
											result, ResourceList.class);
								} catch (Exception e) {
									// arg1 == 2 without obj still clears isLoadding, so a later
									// scroll can retry without the error panel appearing.
									e.printStackTrace();
									Message msg = new Message();
									msg.arg1 = 2;
									handler.sendMessage(msg);
									return;
								}
								// An empty page posts arg1 == 4, which shows the empty view but
								// leaves isLoadding set, so scrolling starts no further requests.
								if (resourceList == null
										|| resourceList.list.size() == 0) {
									Message msg = new Message();
									msg.arg1 = 4;
									handler.sendMessage(msg);
								} else {
									for (int i = 0; i < resourceList.list
											.size(); i++) {
										CacheHoder.cacheMap.put(
												resourceList.list.get(i)
														.getPackageName(),
												resourceList.list.get(i).resourceId);
									}
									Message msg = new Message();
									msg.obj = resourceList.list;
									msg.what = version;
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}
							} else {
								// A null response is handled like the parse error above:
								// isLoadding is cleared and the list stays as it is.
								Message msg = new Message();
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});

		gvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen id is handed over through the shared CacheHoder field; only a type
				// extra goes in the Intent.
				CacheHoder.cacheResourceId = mainResource.get(position).resourceId;
				Intent intent = new Intent(Wallpaper.this,
						ResourceDetail.class);
				intent.putExtra("type", "trends");
				startActivityForResult(intent, 110);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears shared download state and drops the receiver; one unregisterReceiver call removes
		// both registrations made in onCreate.
		mainResource.clear();
		CacheHoder.downloaded.clear();
		unregisterReceiver(uReceiver);
	}

	private void initPopupWindow() {
		// Clearing first keeps entries from being duplicated when the menu is rebuilt.
		listCategory.clear();
		ResourceSubclass quan = new ResourceSubclass();
		quan.setClassId("");
		quan.setClassName(getString(R.string.all));
		// bizhiTotal is only the starting total; it is replaced below by the sum over all cached
		// categories.
		quan.setTotal(CacheHoder.bizhiTotal);
		listCategory.add(quan);
		Set<String> keySet = CacheHoder.bizhiMap.keySet();
		Iterator<String> it = keySet.iterator();
		int quanNum = 0;
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = CacheHoder.bizhiMap.get(key);
			// The category totals add up to the "all" count: categories of 12, 30 and 8 give 50.
			quanNum += CacheHoder.bizhiMap.get(key).getTotal();
			listCategory.add((ResourceSubclass) value);
		}
		listCategory.get(0).setTotal(quanNum);
		classAdapter = new ClassVolAdapter(this, listCategory, true);
		jtImg = new ImageView(this);
		jtImg.setBackgroundResource(R.drawable.vol_bg_jt);

		gvCategory = new GridView(this);

		// 分类表格宽度为屏幕宽度的3/4
		Display display = getWindowManager().getDefaultDisplay();
		// Three quarters of the display width, e.g. 810 pixels on a 1080-pixel-wide screen.
		int widthParams = display.getWidth();
		gvCategory.setLayoutParams(new LayoutParams(widthParams * 3 / 4,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		gvCategory.setSelector(R.drawable.vol_item_pre);
		gvCategory.setDrawSelectorOnTop(true);
		gvCategory.setNumColumns(3);
		gvCategory.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gvCategory.setGravity(Gravity.CENTER);
		gvCategory.setAdapter(classAdapter);
		// Consumes every key event sent to the grid, so keys pressed while it has focus do nothing
		// there.
		gvCategory.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		gvCategory.setBackgroundResource(R.drawable.vol_bg);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mLayout = new LinearLayout(this);
		mLayout.setLayoutParams(params);
		mLayout.addView(gvCategory);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		mLayoutJt = new LinearLayout(this);
		mLayoutJt.setLayoutParams(params);
		mLayoutJt.addView(jtImg);

		volWindow = new FixedPopupWindow(mLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable to close on outside touches and the back key.
		volWindow.setBackgroundDrawable(new BitmapDrawable());
		volWindow.setFocusable(true);
		volWindow.update();

		volWindow2 = new FixedPopupWindow(mLayoutJt,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		volWindow2.setBackgroundDrawable(new BitmapDrawable());

		// Each popup's dismiss listener closes the other, so whichever goes first takes the pair
		// down; only volWindow's listener clears the mask.
		volWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					public void onDismiss() {
						volWindow2.dismiss();
						MainTheme.showMaskLayer(false);
					}
				});

		volWindow2
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					public void onDismiss() {
						volWindow.dismiss();
					}
				});

		gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				volName.setText(listCategory.get(position).getClassName());
				// The selected class id becomes the filter for every following request, including
				// scroll and refresh loads.
				classTwo = listCategory.get(position).getClassId();
				mainResource.clear();
				volWindow.dismiss();
				// Bumping the version before the request invalidates any page still in flight for
				// the previous category.
				categoryVersion++;
				final int version = categoryVersion;
				{
					isLoadding = true;
					llFoading.setVisibility(View.VISIBLE);
					// Reset after the version bump so the new category starts again from page 1.
					currentPage = 1;
					new Thread(new Runnable() {
						public void run() {
							// 连接网络
							String result = PhoneClient.doPost(
									"https://api.example/themes/default/index", name, null,
									Constant.mType, Constant.mPhoneType,
									currentPage, 15,
									50096, classTwo, orderNew, 0,
									orderType);
							if (version != categoryVersion) {
								return;
							}
							if (result != null) {
								currentPage++; // 入一次就加一
								Gson gson = new Gson();
								ResourceList resourceList = gson.fromJson(
										result, ResourceList.class);
								if (resourceList == null) {
									Message msg = new Message();
									msg.arg1 = 1;
									handler.sendMessage(msg);
									return;
								}
								// An empty first page posts arg1 == 4, and an arg1 == 2 message
								// with the empty list still follows, which clears isLoadding and
								// installs the adapter with its empty view.
								if (resourceList.list.size() == 0) {
									Message msg = new Message();
									msg.arg1 = 4;
									handler.sendMessage(msg);
								}
								for (int i = 0; i < resourceList.list.size(); i++) {
									CacheHoder.cacheMap.put(
											resourceList.list.get(i)
													.getPackageName(),
											resourceList.list.get(i).resourceId);
								}
								Message msg = new Message();
								msg.obj = resourceList.list;
								msg.what = version;
								msg.arg1 = 2;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.arg1 = 1;
								handler.sendMessage(msg);
							}

						}
					}).start();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 110 switches the TabHost found in the parent activity's views to tab index
		// 4.
		if (resultCode == 110) {
			TabHost tabHost = (TabHost) this.getParent().findViewById(
					R.id.Theme_select);
			tabHost.setCurrentTab(4);
		}
	}

	/**
	 * 返回资源对应的安装包文件，若文件不在下载目录内则返回 null
	 */
	private static File apkFile(String resourceName) {
		File f;
		File ref;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			f = new File(Constant.PATHBizhi, resourceName + ".apk");
			// ref sits in the same folder as f, with only the extension as its name, so its
			// canonical parent is the canonical download folder.
			ref = new File(Constant.PATHBizhi, ".apk");
		} else {
			f = new File(CacheHoder.appCache + resourceName + ".apk");
			ref = new File(CacheHoder.appCache + ".apk");
		}
		// A name such as ../other resolves outside that folder, fails the prefix test and yields
		// null; a canonicalisation error also yields null.
		try {
			String dir = ref.getCanonicalFile().getParent();
			if (dir == null) {
				return null;
			}
			// The trailing separator stops a sibling folder whose name merely starts with the same
			// text from passing the test.
			String prefix = dir.endsWith(File.separator) ? dir : dir
					+ File.separator;
			return f.getCanonicalPath().startsWith(prefix) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void startWallpaper() {
		// The SDK level as a string; it is parsed below to pick the picker activity.
		String sver = Build.VERSION.SDK; // 字符版本号
		try {
			Intent intent = new Intent("com.android.wallpaper.livepicker");
			// From API level 11 the live wallpaper picker opens at LiveWallpaperActivity, before
			// that at LiveWallpaperListActivity.
			if (Integer.parseInt(sver) >= 11) {
				intent.setClassName("com.android.wallpaper.livepicker",
						"com.android.wallpaper.livepicker.LiveWallpaperActivity");
			} else {
				intent.setClassName("com.android.wallpaper.livepicker",
						"com.android.wallpaper.livepicker.LiveWallpaperListActivity");
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

			// Without that picker, a chooser is shown over the apps handling ACTION_SET_WALLPAPER.
			final Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
			Intent chooser = Intent.createChooser(pickWallpaper,
					getText(R.string.chooser_wallpaper));
			startActivity(chooser);

		}
	}

	/**
	 * Runs on the UI thread; arg2 and arg1 are checked separately, so one message could update
	 * both the menu and the list.
	 */
	class GetHomeTimeLineHandler extends Handler {
		public void handleMessage(Message msg) {
			int x = msg.arg1;
			int y = msg.arg2;
			if (y == 2) { // 有了网络数据
				// The popup is built from bizhiMap and opened at once, and initBizhi marks the
				// categories as loaded.
				initPopupWindow(); // 初始化分类菜单
				MainTheme.showMaskLayer(true);
				volWindow2.showAsDropDown(volText);
				volWindow.showAsDropDown(volText, 0, -1);
				CacheHoder.initBizhi = true;
			}
			// Hides the list and spinner and shows the error panel, whose button reloads from page
			// 1 of the current category.
			if (x == 1) {
				gvList.setVisibility(View.GONE);
				llFoading.setVisibility(View.GONE);
				llFalse.setVisibility(View.VISIBLE);
				btnReflash.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						llFalse.setVisibility(View.GONE);
						llFoading.setVisibility(View.VISIBLE);
						gvList.setVisibility(View.VISIBLE);
						// Reset before the thread starts so the worker asks for page 1 of the
						// current category.
						currentPage = 1;
						mainResource.clear();
						final int version = categoryVersion;
						new Thread(new Runnable() {
							public void run() {
								// 连接网络
								Message msg = new Message();
								String result = PhoneClient.doPost(
										"https://api.example/themes/default/index", name, null,
										Constant.mType, Constant.mPhoneType,
										currentPage, 15,
										50096, classTwo, orderNew,
										0, orderType);
								if (version != categoryVersion) {
									return;
								}
								if (result == null) {
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} else {
									currentPage++; // 入一次就加一
									Gson gson = new Gson();
									try {
										ResourceList resourceList = gson
												.fromJson(result,
														ResourceList.class);
										// This path skips the cacheMap update and passes an empty
										// list on as arg1 == 2, which leads to the empty view.
										if (resourceList != null) {
											msg.obj = resourceList.list;
											msg.what = version;
											msg.arg1 = 2;
										} else {
											msg.arg1 = 1;
										}
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										msg.arg1 = 1;
										handler.sendMessage(msg);
									}
								}
							}
						}).start();
					}
				});

			} else if (x == 4) {
				// Shows the empty view in place of the grid and hides the spinner and error panel.
				gvList.setEmptyView(tvEmpty);
				gvList.setVisibility(View.VISIBLE);
				llFoading.setVisibility(View.GONE);
				llFalse.setVisibility(View.GONE);
			} else if (x == 2) {
				// The worker hands its page over; it joins the list here, on the UI thread.
				if (msg.obj != null && msg.what == categoryVersion)
					mainResource.addAll((List<Resource>) msg.obj);
				// The adapter is created with the first page; later pages are appended to
				// mainResource and announced with notifyDataSetChanged.
				if (gvList.getAdapter() == null) {
					newPlugAdapter = new NewThemeAdapter(Wallpaper.this,
							mainResource);
					newPlugAdapter.setListView(gvList);
					WorkerPool pool = WorkerPool.getInstance();
					newPlugAdapter.setWorkerPool(pool);
					gvList.setAdapter(newPlugAdapter);
					if (mainResource.size() == 0) {
						gvList.setEmptyView(tvEmpty);
					} else {
						newPlugAdapter.notifyDataSetChanged();
					}
				} else {
					newPlugAdapter.notifyDataSetChanged();
				}
				// Clearing isLoadding here re-enables scroll-triggered paging.
				isLoadding = false;
				llFoading.setVisibility(View.GONE);
				gvList.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 接收安装、卸载及下载状态广播，更新列表中的按钮
	 */
	class updateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// getDataString() has the form package:<name>, and substring(8) removes the
				// eight-character package: prefix.
				String packageName = intent.getDataString().substring(8);
				CacheHoder.AllinstallRes.add(packageName); // 安装列表
				List<Resource> list = db.getInstallResources(context,
						packageName);
				if (list == null || list.size() == 0) {

				} else {
					for (int i = 0; i < list.size(); i++) {
						// Cancels the notification posted under each installed resource's id
						// before marking its button as installed.
						notificationManager.cancel(list.get(i).resourceId);
						// Buttons are tagged resourceId + "abc"; a button not currently in the
						// grid is not found and is skipped.
						Button mButton = (Button) gvList
								.findViewWithTag(list.get(i).resourceId
										+ "abc");
						if (mButton != null) {
							mButton.setBackgroundResource(R.drawable.store_list_button_disable);
							mButton.setText(R.string.theme_installed);
							mButton.setEnabled(false);
						}
					}
				}
				// A second lookup through cacheMap finds the button for any package that appeared
				// in a loaded page.
				if ((CacheHoder.cacheMap != null)
						&& CacheHoder.cacheMap.containsKey(packageName)) {
					Button mButton = (Button) gvList.findViewWithTag(String
							.valueOf(CacheHoder.cacheMap.get(packageName))
							+ "abc");
					if (mButton != null) {
						mButton.setBackgroundResource(R.drawable.store_list_button_disable);
						mButton.setText(R.string.theme_installed);
						mButton.setEnabled(false);
					}
				}
			} else if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString().substring(8);
				if (CacheHoder.AllinstallRes.contains(packageName)) {
					CacheHoder.AllinstallRes.remove(packageName);
				}

				final List<Resource> list = db.getInstallResources(context,
						packageName);
				if (list == null || list.size() == 0) {
				} else {
					for (int i = 0; i < list.size(); i++) {
						final int j = i;
						Button mButton = (Button) gvList.findViewWithTag(list
								.get(i).resourceId + "abc");
						if (mButton != null) {
							mButton.setBackgroundResource(R.drawable.store_list_button);
							mButton.setText(R.string.to_install);
							mButton.setEnabled(true);
							// Lets the removed package be installed again from its file; apkFile
							// returns null for a name outside the download folder, and the click
							// then does nothing.
							mButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									File f = apkFile(list.get(j).resourceName);
									if (f == null) {
										return;
									}
									// chmod 705 adds read and execute for other users, then
									// ACTION_VIEW hands the file over typed as an APK.
									String[] str = { "chmod", "705",
											f.getAbsolutePath() };
									CommTool.exec(str);
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(f),
											"application/vnd.android.package-archive");
									context.startActivity(intent);
								}
							});
						}
					}
				}
			} else if (intent.getAction().equals("com.jalvaza.download")) {
				// Download finished: the button becomes an install button for the downloaded file.
				final int resourceId = intent
						.getIntExtra("resourceId", 0);
				final String resourceName = intent.getStringExtra("resourceName");
				try {
					Button mButton = (Button) gvList.findViewWithTag(resourceId
							+ "abc");
					if (mButton != null) {
						// 解除下载状态
						mButton.setBackgroundResource(R.drawable.store_list_button);

						// 设置为可安装
						mButton.setEnabled(true);
						mButton.setText(R.string.to_install);
						mButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								File f = apkFile(resourceName);
								if (f == null) {
									return;
								}
								String[] str = { "chmod", "705",
										f.getAbsolutePath() };
								CommTool.exec(str);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(f),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("com.jalvaza.download.cancel")) {
				// Cancelled download: the price or free label comes back and a click starts a
				// fresh download.
				final int recourceId = intent.getIntExtra("resourceId", 0);
				// downloadingResource 取消下载
				if (CacheHoder.downloadingResource.containsKey(recourceId)) {
					final Resource resource = CacheHoder.downloadingResource
							.get(recourceId);
					try {
						Button mButton = (Button) gvList
								.findViewWithTag(recourceId + "abc");
						if (mButton != null) {
							mButton.setEnabled(true);
							// A price of "0.00" shows the free label; any other price is shown
							// after the yen sign.
							if (resource.price.equals("0.00")) {
								mButton.setBackgroundResource(R.drawable.store_list_button);
								mButton.setText(R.string.free_pay);
							} else {
								mButton.setBackgroundResource(R.drawable.store_list_button);
								mButton.setText("￥ " + resource.price);
							}
							mButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									SoftDownloadListener listener = new NotifyDownloadListener(
											context, resource.resourceName,
											resource.resourceId, resource);
									final SoftDownload softDownload = new SoftDownload(
											listener, resource.downloadUrl,
											resource.resourceName,
											resource.resourceId,
											resource.classOne, true);
									CacheHoder.downloadId.put(
											resource.resourceId, softDownload);
									// Adding the resource to downloadingResource lets later
									// downloading and cancel broadcasts match it.
									CacheHoder.downloadingResource.put(
											resource.resourceId, resource);
									v.setEnabled(false);
									((Button) v)
											.setText(R.string.loading_now);
									DownloadPool pool = DownloadPool
											.getInstance();
									// The download runs on the shared DownloadPool, not on the UI
									// thread.
									pool.execute(softDownload);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (intent.getAction().equals("com.jalvaza.downloading")) {
				final int resourceId = intent
						.getIntExtra("resourceId", 0);
				// Download in progress: only resources found in downloadingResource get the
				// loading label and a disabled button.
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					try {
						Button mButton = (Button) gvList.findViewWithTag(resourceId
								+ "abc");
						mButton.setText(R.string.loading_now);
						mButton.setEnabled(false);
					} catch (Exception e) {
						// If the button is not in the grid the lookup returns null; the resulting
						// exception is caught and printed.
						e.printStackTrace();
					}
				}
			}
		}
	}
}
