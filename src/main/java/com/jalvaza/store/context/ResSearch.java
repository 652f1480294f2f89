/*
 * Runs paged searches on a background thread and shows the results in a list. A button press
 * stores the key, resets the page to 1, raises searchId and calls loadPage. The worker thread
 * queries PhoneClient.search, parses the reply with Gson, records each package's resource id in
 * CacheHoder.cacheMap and posts a Message tagged with that searchId. The handler drops replies
 * from older searches, then replaces or extends results and advances currentPage. Reaching the end
 * of the list asks for the next page, isLoading keeps only one request running, and isLast stops
 * paging after a short page.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.store.adapter.SearchNewPlugAdapter;
import com.jalvaza.store.adapter.WorkerPool;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the store's themes, plug-ins or live wallpapers (extra "resType": "theme", "plug" or
 * "wallpaper") with the "search" request, 15 results a page, more pages as the list is scrolled
 * to its end. A result opens ResourceDetail. Result 110 (login needed) is passed back to the tab
 * screen that started the search.
 */
public class ResSearch extends Activity {
	/**
	 * This is also the test for the last page: a reply with fewer rows means no more pages follow.
	 */
	private static final int PAGE_SIZE = 15;

	private EditText etContent;
	private ListView lvResult;
	private TextView tvEmpty;
	private LinearLayout llLoading;

	private int type;// 1 主题, 2 插件, 3 壁纸
	private int classId;
	/**
	 * This stays null for themes, so no "type" extra is passed to the detail page for them.
	 */
	private String detailType;
	private String key;
	/**
	 * This is the next page to request; the handler raises it only when a page actually arrives.
	 */
	private int currentPage = 1;
	private boolean isLoading = false;
	private boolean isLast = false;
	/**
	 * For example, searching "a" (id 1) and then "b" (id 2) before the reply for "a" arrives: the
	 * late message has what 1 and is dropped.
	 */
	private int searchId = 0;
	private List<Resource> results = new ArrayList<Resource>();
	private SearchNewPlugAdapter adapter;
	private BroadcastReceiver receiver;

	/** arg1: 1 network failure, 2 a page arrived (arg2 1 when it was the first page). */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != searchId) {
				return;
			}
			llLoading.setVisibility(View.GONE);
			isLoading = false;
			// Failure leaves currentPage and isLast as they were, so the next scroll to the end
			// asks for the same page again.
			if (msg.arg1 == 1) {
				Toast.makeText(ResSearch.this, R.string.search_nonetwork, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			@SuppressWarnings("unchecked")
			List<Resource> page = (List<Resource>) msg.obj;
			if (msg.arg2 == 1) {
				// The first page of a new key replaces the previous key's rows.
				results.clear();
			}
			results.addAll(page);
			currentPage++;
			// With a full page of 15 more pages are assumed; a page of 7 sets isLast. If the total
			// is exactly 15, one more request returns 0 rows and stops paging.
			isLast = page.size() < PAGE_SIZE;
			adapter.notifyDataSetChanged();
			if (results.isEmpty()) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search);
		etContent = (EditText) findViewById(R.id.search_content);
		Button btnSearch = (Button) findViewById(R.id.search_button);
		lvResult = (ListView) findViewById(R.id.listview);
		tvEmpty = (TextView) findViewById(R.id.resultEmpty);
		llLoading = (LinearLayout) findViewById(R.id.loading);

		String resType = getIntent().getStringExtra("resType");
		// A missing or unknown extra falls through to the theme search.
		if ("plug".equals(resType)) {
			type = 2;
			classId = 50058;
			detailType = "plug";
			etContent.setHint(R.string.search_plug);
		} else if ("wallpaper".equals(resType)) {
			type = 3;
			classId = 50096;
			detailType = "trends";
			etContent.setHint(R.string.search_trendsWallpaper);
		} else {
			type = 1;
			classId = 50054;
			etContent.setHint(R.string.search_theme);
		}

		adapter = new SearchNewPlugAdapter(this, results, type);
		adapter.setListView(lvResult);
		adapter.setWorkerPool(WorkerPool.getInstance());
		lvResult.setAdapter(adapter);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etContent.getText().toString().trim();
				if (text.length() == 0) {
					Toast.makeText(ResSearch.this, R.string.search_hint, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				key = text;
				currentPage = 1;
				searchId++;
				// A request from an older search may still be running; clearing the flag lets the
				// new search start, and the older reply is dropped by its id.
				isLoading = false;
				tvEmpty.setVisibility(View.GONE);
				loadPage();
			}
		});

		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// onScroll fires again and again while the last row is visible; the isLoading
				// check in loadPage keeps these calls from starting duplicate requests.
				if (key != null && !isLast && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage();
				}
			}
		});

		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail page receives the resource through CacheHoder.cacheResourceId, not
				// through an intent extra.
				CacheHoder.cacheResourceId = results.get(position).resourceId;
				Intent intent = new Intent(ResSearch.this, ResourceDetail.class);
				if (detailType != null) {
					intent.putExtra("type", detailType);
				}
				startActivityForResult(intent, 110);
			}
		});

		// Downloads finishing or cancelled and packages coming and going change the row buttons,
		// which the adapter reads from CacheHoder.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					// For package broadcasts the scheme-specific part of the data URI is the
					// package name.
					CacheHoder.AllinstallRes.add(intent.getData().getSchemeSpecificPart());
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					CacheHoder.AllinstallRes.remove(intent.getData().getSchemeSpecificPart());
				}
				// Every action, download broadcasts included, redraws the rows.
				adapter.notifyDataSetChanged();
			}
		};
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		registerReceiver(receiver, packageFilter);
		// A separate filter is needed because the download actions carry no data, and a filter
		// with a data scheme would not match them.
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.jalvaza.download");
		downFilter.addAction("com.jalvaza.download.cancel");
		registerReceiver(receiver, downFilter);
	}

	private void loadPage() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		llLoading.setVisibility(View.VISIBLE);
		// The key, page and id are copied before the thread starts, so a later button press cannot
		// change what this request asks for or how its reply is tagged.
		final String searchKey = key;
		final int page = currentPage;
		final int id = searchId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = id;
				String json = PhoneClient.search("sessionid", Constant.mType,
						Constant.mPhoneType, page, PAGE_SIZE, classId, searchKey);
				ResourceList list = null;
				try {
					list = new Gson().fromJson(json, ResourceList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply that is null, unparsable or empty leaves list null and is reported as a
				// network failure.
				if (list == null) {
					msg.arg1 = 1;
				} else {
					for (int i = 0; i < list.list.size(); i++) {
						// Package names are mapped to resource ids on this thread before the page
						// is posted.
						CacheHoder.cacheMap.put(list.list.get(i).getPackageName(),
								list.list.get(i).resourceId);
					}
					msg.arg1 = 2;
					msg.arg2 = page == 1 ? 1 : 0;
					msg.obj = list.list;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; a 110 from the detail page is passed back and this
		// screen closes.
		if (resultCode == 110) {
			setResult(110);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One call removes the receiver for both filters it was registered with.
		unregisterReceiver(receiver);
	}
}
