/*
 * Shows a paged list of topics that are fetched ten at a time from PhoneClient.doPostZhuanti on
 * background threads and parsed with Gson. Each fetch reports back to GetHomeTimeLineHandler on
 * the UI thread through msg.arg1: 0 only clears the loading flag, 1 shows the error panel with a
 * retry button, 2 appends a page and 3 means no data. mainResource is the list the adapter
 * displays and grows as pages arrive, currentPage names the next page to ask for, and isLoadding
 * keeps a second request from starting while one is running. Tapping a topic stores it in
 * CacheHoder statics and opens ZhuantiDetail, whose result code can close or retarget the parent
 * tab activity.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.store.adapter.MyListView;
import com.jalvaza.store.adapter.NewZhuantiAdapter;
import com.jalvaza.store.adapter.WorkerPool;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.model.Zhuanti;
import com.jalvaza.store.model.ZhuantiList;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ZhuantiActivity extends Activity {
	private LinearLayout firstLoading;
	private TextView newEmpty;
	private LinearLayout newFalse;
	private Button newReflash;
	private MyListView newListView;
	private NewZhuantiAdapter newPlugAdapter;
	/**
	 * Starts at 1 and advances by one after each page the server returns.
	 */
	private int currentPage = 1;
	private List<Zhuanti> mainResource = new ArrayList<Zhuanti>();
	/**
	 * Set before a fetch thread starts and cleared by the handler, so scrolling cannot start
	 * overlapping requests.
	 */
	private boolean isLoadding = false;
	private Handler handler;
	private ImageView myTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanti);
		newListView = (MyListView) findViewById(R.id.ListnewTheme);
		firstLoading = (LinearLayout) findViewById(R.id.loading);
		newEmpty = (TextView) findViewById(R.id.new_empty);
		newFalse = (LinearLayout) findViewById(R.id.new_false);
		newReflash = (Button) findViewById(R.id.new_reflash);
		// Built with no Looper argument on the main thread, so handleMessage runs on the UI thread
		// and may touch the views.
		handler = new GetHomeTimeLineHandler();
		myTheme = (ImageView) findViewById(R.id.mytheme);
		
		myTheme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhuantiActivity.this,
						ThemeTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intent);
			}
		});
		
		if (!isLoadding) {
			isLoadding = true;
			new Thread(new Runnable() {
				public void run() {
					// obtainMessage ties the message to this handler, and arg1 defaults to 0 until
					// a code is set.
					Message msg = handler.obtainMessage();
					String result = PhoneClient.doPostZhuanti(currentPage, 10);
					if (result == null) {
						// 网络失败
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else {
						// The page counter advances as soon as the server answers, before parsing,
						// so a parse failure still moves on to page 2.
						currentPage++;
						Logger.d("result", "result =" + result);
						Gson gson = new Gson();
						try {
							ZhuantiList jb = gson.fromJson(result, ZhuantiList.class);
							if (jb != null) {
								// A null list throws inside the try and is reported as code 1, the
								// same as a network failure.
								for (int i = 0; i < jb.list.size(); i++) {
									Logger.d("url", "jb.list.get(i).url=" + jb.list.get(i).iconUrl);
								}
								// The page is added to the list on the UI thread, where the adapter reads it.
								msg.obj = jb.list;
								// 数据已加载
								msg.arg1 = 2;
							} else {
								// 没有数据
								msg.arg1 = 3;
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
		newListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(final AbsListView view, final int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (!isLoadding) {
					// The next page is asked for when the last visible row is exactly three before
					// the end, e.g. with 10 topics loaded it fires when row 7 becomes the last
					// visible one.
					if (view.getLastVisiblePosition() == mainResource.size() - 3) {
						isLoadding = true;
						new Thread(new Runnable() {
							public void run() {
								String result = PhoneClient.doPostZhuanti(currentPage, 10);
								// Message 2 adds the page. A failed page sends 0, which only
								// clears the loading flag, so the page is asked for again when
								// the user scrolls on.
								Message msg = handler.obtainMessage();
								if (result != null) {
									Logger.d("result", "result =" + result);
									Gson gson = new Gson();
									try {
										ZhuantiList jb = gson.fromJson(result, ZhuantiList.class);
										msg.obj = jb.list;
										msg.arg1 = 2;
										// Here the counter advances only after the parse succeeds.
										currentPage++;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								handler.sendMessage(msg);
							}

						}).start();
					}
				}

			}
		});
		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.d("position", "position=" + position);
				// The position indexes mainResource directly; the chosen topic's id and name reach
				// ZhuantiDetail through static CacheHoder fields rather than intent extras.
				CacheHoder.cacheZhuantiId = mainResource.get(position).resourceId;
				CacheHoder.current_zhuanti = mainResource.get(position).name;
				Intent intent = new Intent(ZhuantiActivity.this, ZhuantiDetail.class);
				startActivityForResult(intent, 110);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code, not the request code, is tested: 110 closes the parent activity and 111
		// switches the parent's TabHost to tab index 4, so both need this activity to be hosted
		// inside a parent.
		if(resultCode==110){
			getParent().finish();
		}
		if(resultCode==111){
			TabHost tabhost=(TabHost)getParent().findViewById(R.id.Theme_select);
			tabhost.setCurrentTab(4);
		}
	}
	class GetHomeTimeLineHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.arg1;
			if (what == 0) {
				isLoadding = false;
			} else if (what == 1) {
				newListView.setVisibility(View.GONE);
				firstLoading.setVisibility(View.GONE);
				newFalse.setVisibility(View.VISIBLE);
				// The retry listener is set again each time the error panel is shown, replacing
				// the earlier one.
				newReflash.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View v) {
						newListView.setVisibility(View.VISIBLE);
						firstLoading.setVisibility(View.VISIBLE);
						newFalse.setVisibility(View.GONE);
						// A retry restarts from page 1; topics already in mainResource are kept.
						currentPage = 1;
						new Thread(new Runnable() {
							public void run() {
								Message msg = handler.obtainMessage();
								String result = PhoneClient.doPostZhuanti(currentPage, 10);
								if (result == null) {
									msg.arg1 = 1;
									handler.sendMessage(msg);
								} else {
									currentPage++;
									Logger.d("result", "result =" + result);
									Gson gson = new Gson();
									try {
										ZhuantiList jb = gson.fromJson(result, ZhuantiList.class);
										if (jb != null) {
											msg.obj = jb.list;
											msg.arg1 = 2;
										} else {
											msg.arg1 = 3;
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
			} else if (what == 2 || what == 3) {
				// The first delivery builds the adapter over the shared list. Later deliveries
				// only notify it, because items were appended to that same list. 3 (no data)
				// shows the empty list.
				if (msg.obj != null) {
					mainResource.addAll((List<Zhuanti>) msg.obj);
				}
				// The adapter is null only until the first page arrives.
				if (newListView.getAdapter() == null) {
					newPlugAdapter = new NewZhuantiAdapter(ZhuantiActivity.this,
							mainResource, 1);
					newPlugAdapter.setListView(newListView);
					WorkerPool workerPool = WorkerPool.getInstance();
					newPlugAdapter.setWorkerPool(workerPool);
					newListView.setAdapter(newPlugAdapter);
					firstLoading.setVisibility(View.GONE);
					// The empty view is attached only if that first delivery brought no topics.
					if (mainResource.size() == 0) {
						newListView.setEmptyView(newEmpty);
					}
				} else {
					newPlugAdapter.notifyDataSetChanged();
				}
				// Clearing the flag here lets the scroll listener request the next page.
				isLoadding = false;
				firstLoading.setVisibility(View.GONE);
				newListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list shared with the adapter when the activity goes away.
		mainResource.clear();
	}
}
