/*
 * A LinearLayout view that shows short headline lists for eight news categories, one at a time,
 * chosen with eight tab buttons. onFinishInflate binds the child views and fills each category
 * list from titles and dates cached in SharedPreferences, then calls update(). update() fetches
 * one JSON document on a background thread, refills all eight lists, and posts message 0 to
 * Day_Handler so the UI thread copies the selected category into the adapter. The boolean flag is
 * false while a fetch runs; it blocks tab switches and further fetches until a handler message or
 * a 60-second timer sets it back. Attaching starts a periodic refresh, a daily 9:10 refresh and a
 * broadcast receiver, and detaching stops all three.
 */
package com.jalvaza.appwidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.cache.CountDB;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.config.LauncherConst;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DayAdver2 extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Selected category, always one of the constants HEADLINE..MILITARY (1..8); it starts on the
	 * headline list. Day_Handler, the title click, item clicks and the preference keys written by
	 * DayAdapter.getView all read it.
	 */
	private int index = 1;

	/**
	 * True when idle and false while a fetch is running. The fetch thread clears it; Day_Handler
	 * messages 0 and 3 and the 60-second TimerTask in update() set it again. Every tab, refresh
	 * and item-click path checks it first.
	 */
	private boolean flag = true;

	/**
	 * btn1..btn8 are the category tabs in the order of the constants below. The selected tab gets
	 * its "2" drawable and the other seven get their "1" drawable.
	 */
	private ImageButton refresh_IB, setting_IB, btn1, btn2, btn3, btn4, btn5,
			btn6, btn7, btn8;
	private ImageButton gengduo_IB;// 更多按钮
	private ListView daylist_LV;
	private TextView title_TV;
	private TextView title_time;
	/**
	 * Holds its own copy of the rows on screen, not one of the category lists. The fetch thread
	 * can therefore clear and refill a category list without changing what the ListView is
	 * showing.
	 */
	private DayAdapter adapter;
	/**
	 * Created in onFinishInflate on the UI thread, so every message sent from the fetch thread or
	 * the timer is handled on the UI thread.
	 */
	private Day_Handler handler;
	/**
	 * Keeps a stored click count per category number, updated by countClickData.
	 */
	private CountDB countDB = new CountDB();
	private int count = 0;

	/**
	 * Web pages opened when the title is tapped, one per category; url_toutiao is also opened by
	 * the gengduo button.
	 */
	private String url_toutiao = "http://news.sina.cn/?sa=t124d13098v84&pos=103&vt=4";
	private String url_guoji = "http://news.sina.cn/?sa=t141d49v68&pos=3&vt=4";
	private String url_shehui = "http://news.sina.cn/?sa=t141d50v68&pos=3&vt=4";
	private String url_tiyu = "http://sports.sina.cn/?nor=1&pos=103&vt=4";
	private String url_yule = "http://ent.sina.cn/?pos=103&vt=4";
	private String url_caijing = "http://finance.sina.cn/?pos=103&vt=4";
	private String url_keji = "http://tech.sina.cn/?pos=103&vt=4";
	private String url_junshi = "http://mil.sina.cn/?pos=103&vt=4";

	private SharedPreferences sharedata;
	/**
	 * Name of the preference file that holds the cached titles ("day" + category + position) and
	 * dates ("time1".."time8").
	 */
	private String DAYADVER = "LAUNCHER_DAYADVER_2";

	/**
	 * One item list per category. At inflation each list holds a cached or default title at
	 * position 0 and up to four more cached titles. A successful fetch replaces the contents with
	 * the items from the JSON array for that category.
	 */
	private List<DayInfo1> guonei_info;
	private List<DayInfo1> guoji_info;
	private List<DayInfo1> shehui_info;
	private List<DayInfo1> tiyu_info;
	private List<DayInfo1> yule_info;
	private List<DayInfo1> caijing_info;
	private List<DayInfo1> keji_info;
	private List<DayInfo1> junshi_info;
	/**
	 * Display date of the newest item per category, formatted "yyyy.MM.dd" and shown in
	 * title_time. It is null until a fetch or a cached value supplies it.
	 */
	private String time_toutiao;
	private String time_guoji;
	private String time_shehui;
	private String time_tiyu;
	private String time_yule;
	private String time_caijing;
	private String time_keji;
	private String time_junshi;
	private Handler handler_update;
	private Handler handler_update_nine;
	/**
	 * Period of the repeating refresh in ms. The default is 24 h = 86,400,000. The sinadayupdate
	 * broadcast replaces it. A value of 0 stops the periodic runnable and makes runnable_nine skip
	 * its fetch.
	 */
	private long time_update = 60 * 60 * 1000 * 24;

	/**
	 * These values are the same numbers that Day_Handler's message-0 switch and countClickData use
	 * for the categories.
	 */
	private static final int HEADLINE = 1, INTERNATION = 2, SOCIETY = 3,
			SPORTS = 4, PLAY = 5, ECONOMICS = 6, TECHNOLOGY = 7, MILITARY = 8;
	private Day_Broadcast broadcast;
	private List<DayInfo1> temp = new ArrayList<DayInfo1>();

	/**
	 * Periodic refresh. It sets LauncherConst.DAYADVER_FLAG so that later hourly broadcasts will
	 * also fetch, fetches only when idle, then reposts itself with the current time_update.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			LauncherConst.DAYADVER_FLAG = true;
			if (flag == true) {
				update();
			}
			handler_update.postDelayed(this, time_update);

		}
	};
	/**
	 * Daily 9:10 refresh. It always reposts itself, even when time_update is 0 and the fetch is
	 * skipped, so the daily schedule keeps running.
	 */
	Runnable runnable_nine = new Runnable() {

		@Override
		public void run() {
			if (time_update == 0) {

			} else {
				LauncherConst.DAYADVER_FLAG = true;
				if (flag == true) {
					update();
				}
			}

			// The same next-9:10 delay as in onAttachedToWindow. For example, at 08:00 calcDelay
			// gives 25 h 10 min, which is more than 24 h, so 24 h is taken off and the run happens
			// at 09:10 today.
			long d = 0;
			// 下次 9:10 刷新的延时，超过一天则减去一天
			if (calcDelay() > (60 * 60 * 1000 * 24)) {
				d = calcDelay() - (60 * 60 * 1000 * 24);
			} else {
				d = calcDelay();
			}
			handler_update_nine.postDelayed(this, d);
		}
	};

	/**
	 * Only calls super. All setup is done in onFinishInflate, so this view is only usable when
	 * inflated from a layout that contains the child ids looked up there.
	 */
	public DayAdver2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Times the inflation work; the elapsed milliseconds are printed at the end of this
		// method.
		Utilities.startTimeStamp();
		long t = System.currentTimeMillis();
		// Each id must exist in the inflated layout. findViewById returns null for a missing id,
		// and the setOnClickListener calls below would then throw.
		refresh_IB = (ImageButton) findViewById(R.id.day_refresh);
		setting_IB = (ImageButton) findViewById(R.id.day_setting);
		btn1 = (ImageButton) findViewById(R.id.btn1);
		btn2 = (ImageButton) findViewById(R.id.btn2);
		btn3 = (ImageButton) findViewById(R.id.btn3);
		btn4 = (ImageButton) findViewById(R.id.btn4);
		btn5 = (ImageButton) findViewById(R.id.btn5);
		btn6 = (ImageButton) findViewById(R.id.btn6);
		btn7 = (ImageButton) findViewById(R.id.btn7);
		btn8 = (ImageButton) findViewById(R.id.btn8);
		daylist_LV = (ListView) findViewById(R.id.daylist);
		title_TV = (TextView) findViewById(R.id.title_day);
		title_time = (TextView) findViewById(R.id.title_time);
		gengduo_IB = (ImageButton) findViewById(R.id.gengduo);

		title_TV.setOnClickListener(this);
		gengduo_IB.setOnClickListener(this);

		daylist_LV.setOnItemClickListener(this);

		refresh_IB.setOnClickListener(this);
		setting_IB.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);

		// Must be created before initEntity() below, because update() sends messages to it.
		handler = new Day_Handler();
		sharedata = getContext().getApplicationContext().getSharedPreferences(
				DAYADVER, Context.MODE_PRIVATE);

		// Cache keys are "day" + category + position, e.g. "day10" is headline position 0 and
		// falls back to R.string.firstNews. Only positions 1..4 are read back, and each one only
		// if present. The link "aaa" marks a row as a cached title with no link, so tapping it
		// starts a refresh.
		guonei_info = new ArrayList<DayInfo1>();
		String day_title1 = sharedata.getString("day10", getContext()
				.getString(R.string.firstNews));
		guonei_info.add(new DayInfo1(day_title1, "aaa", ""));
		String day_title11 = "";
		for (int i = 1; i < 5; i++) {
			day_title11 = sharedata.getString("day1" + i, null);
			if (day_title11 != null) {
				guonei_info.add(new DayInfo1(day_title11, "aaa", ""));
			}
		}

		// International list, from keys "day20".."day24", with R.string.interNews as the default
		// first row.
		guoji_info = new ArrayList<DayInfo1>();
		String day_title2 = sharedata.getString("day20", getContext()
				.getString(R.string.interNews));
		guoji_info.add(new DayInfo1(day_title2, "aaa", ""));
		String day_title22 = "";
		for (int i = 1; i < 5; i++) {
			day_title22 = sharedata.getString("day2" + i, null);
			if (day_title22 != null) {
				guoji_info.add(new DayInfo1(day_title22, "aaa", ""));
			}
		}

		// Society list, from keys "day30".."day34", with R.string.societyNews as the default first
		// row.
		shehui_info = new ArrayList<DayInfo1>();
		String day_title3 = sharedata.getString("day30", getContext()
				.getString(R.string.societyNews));
		shehui_info.add(new DayInfo1(day_title3, "aaa", ""));

		String day_title33 = "";
		for (int i = 1; i < 5; i++) {
			day_title33 = sharedata.getString("day3" + i, null);
			if (day_title33 != null) {
				shehui_info.add(new DayInfo1(day_title33, "aaa", ""));
			}
		}

		// Sports list, from keys "day40".."day44", with R.string.sportNews as the default first
		// row.
		tiyu_info = new ArrayList<DayInfo1>();
		String day_title4 = sharedata.getString("day40", getContext()
				.getString(R.string.sportNews));
		tiyu_info.add(new DayInfo1(day_title4, "aaa", ""));

		String day_title44 = "";
		for (int i = 1; i < 5; i++) {
			day_title44 = sharedata.getString("day4" + i, null);
			if (day_title44 != null) {
				tiyu_info.add(new DayInfo1(day_title44, "aaa", ""));
			}
		}

		// Entertainment list, from keys "day50".."day54", with R.string.recreationNews as the
		// default first row.
		yule_info = new ArrayList<DayInfo1>();
		String day_title5 = sharedata.getString("day50", getContext()
				.getString(R.string.recreationNews));
		yule_info.add(new DayInfo1(day_title5, "aaa", ""));
		String day_title55 = "";
		for (int i = 1; i < 5; i++) {
			day_title55 = sharedata.getString("day5" + i, null);
			if (day_title55 != null) {
				yule_info.add(new DayInfo1(day_title55, "aaa", ""));
			}
		}

		// Economics list, from keys "day60".."day64", with R.string.economicsNews as the default
		// first row.
		caijing_info = new ArrayList<DayInfo1>();
		String day_title6 = sharedata.getString("day60", getContext()
				.getString(R.string.economicsNews));
		caijing_info.add(new DayInfo1(day_title6, "aaa", ""));
		String day_title66 = "";
		for (int i = 1; i < 5; i++) {
			day_title66 = sharedata.getString("day6" + i, null);
			if (day_title66 != null) {
				caijing_info.add(new DayInfo1(day_title66, "aaa", ""));
			}
		}

		// Technology list, from keys "day70".."day74", with R.string.technologyNews as the default
		// first row.
		keji_info = new ArrayList<DayInfo1>();
		String day_title7 = sharedata.getString("day70", getContext()
				.getString(R.string.technologyNews));
		keji_info.add(new DayInfo1(day_title7, "aaa", ""));
		String day_title77 = "";
		for (int i = 1; i < 5; i++) {
			day_title77 = sharedata.getString("day7" + i, null);
			if (day_title77 != null) {
				keji_info.add(new DayInfo1(day_title77, "aaa", ""));
			}
		}

		// Military list, from keys "day80".."day84", with R.string.warNews as the default first
		// row.
		junshi_info = new ArrayList<DayInfo1>();
		String day_title8 = sharedata.getString("day80", getContext()
				.getString(R.string.warNews));
		junshi_info.add(new DayInfo1(day_title8, "aaa", ""));
		String day_title88 = "";
		for (int i = 1; i < 5; i++) {
			day_title88 = sharedata.getString("day8" + i, null);
			if (day_title88 != null) {
				junshi_info.add(new DayInfo1(day_title88, "aaa", ""));
			}
		}

		// A date that was never cached is null here, and title_time then shows no text for that
		// category.
		time_toutiao = sharedata.getString("time1", null);
		time_guoji = sharedata.getString("time2", null);
		time_shehui = sharedata.getString("time3", null);
		time_tiyu = sharedata.getString("time4", null);
		time_yule = sharedata.getString("time5", null);
		time_caijing = sharedata.getString("time6", null);
		time_keji = sharedata.getString("time7", null);
		time_junshi = sharedata.getString("time8", null);
		title_time.setText(time_toutiao);
		// The adapter gets a copy of guonei_info, so adapter.clear() in the tab handlers never
		// empties the category list itself. The DayAdapter constructor reads element 0, which is
		// safe here because position 0 is always added above.
		adapter = new DayAdapter(getContext(),
				new ArrayList<DayInfo1>(guonei_info));
		daylist_LV.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Starts the first fetch right away at inflation, without waiting for a timer.
		initEntity();
		Utilities.endTimeStamp("dayadver");
		System.out.println("DayAdver onFinishInflate elapsedTime : " + (System.currentTimeMillis() - t));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// New handlers are made on each attach and their callbacks are removed on detach. The
		// receiver is registered after handler_update exists because the sinadayupdate branch uses
		// it.
		handler_update = new Handler();
		handler_update.postDelayed(runnable, time_update);
		handler_update_nine = new Handler();
		// Delay until the next 9:10, kept within one day.
		long d = 0;
		// 下次 9:10 刷新的延时，超过一天则减去一天
		if (calcDelay() > (60 * 60 * 1000 * 24)) {
			d = calcDelay() - (60 * 60 * 1000 * 24);
		} else {
			d = calcDelay();
		}
		handler_update_nine.postDelayed(runnable_nine, d);

		broadcast = new Day_Broadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvaza.launcher.action.reflashDate");
		filter.addAction("com.jalvaza.launcher.action.reflashHour");
		filter.addAction("com.jalvaza.launcher.action.sinadayupdate");
		getContext().registerReceiver(broadcast, filter);
	}

	/**
	 * Builds a Date one day ahead with the current seconds and milliseconds, sets its hour and
	 * minute to 9:10 in the local time zone, and returns the difference in ms. For example, at
	 * 10:00:30 the target is tomorrow 09:10:30, which is 23 h 10 min away. The result can exceed
	 * 24 h, so callers take off a day in that case. 60*60*1000*24 is 86,400,000, which fits in an
	 * int.
	 */
	private long calcDelay() {

		long curren = System.currentTimeMillis();
		Date now = new Date(curren);
		Date feture = new Date(60 * 60 * 1000 * 24 + curren);
		feture.setHours(9);
		feture.setMinutes(10);
		return (feture.getTime() - now.getTime());

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler_update.removeCallbacks(runnable);
		handler_update_nine.removeCallbacks(runnable_nine);
		if (broadcast != null) {
			getContext().unregisterReceiver(broadcast);
		}
	}

	/**
	 * Fetches only when no fetch is running.
	 */
	public void initEntity() {

		if (flag == true) {
			update();
		}

	}

	/**
	 * With no network (status 0) it only sends message 3: a retry toast, flag restored and refresh
	 * icon reset. Otherwise it starts a 60-second watchdog and a fetch thread. The watchdog sets
	 * flag back to idle if the fetch has not finished by then.
	 */
	public void update() {

		if (LauncherHttpService.checkNetworkStatus(getContext()) != 0) {
			TimerTask task = new TimerTask() {
				public void run() {
					if (!flag) {
						flag = true;
						handler.sendEmptyMessage(2);
					}
				}
			};

			// Each call to update() creates a new Timer for its own one-shot task.
			Timer t = new Timer();
			t.schedule(task, 60000);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Marks the view busy, then message 1 switches the refresh icon to its busy
					// image.
					flag = false;
					handler.sendEmptyMessage(1);
					LauncherHttpService cs = new LauncherHttpService();
					String str_sina = cs
							.doGet("http://apitest.newsfeed.example/themes/resource/sinanews");
					// A null body brings up the retry toast through message 3. A non-null body
					// clears LauncherConst.DAYADVER_FLAG, so hourly broadcasts skip fetching until
					// a date broadcast or a timed run sets it again.
					if (str_sina == null) {
						handler.sendEmptyMessage(3);
					} else {
						LauncherConst.DAYADVER_FLAG = false;
					}
					// Each category is parsed in its own try block, so a missing key or bad item
					// only affects that category. getJSONArray throws before clear(), so a missing
					// array keeps the old list. A failure inside the loop leaves only the items
					// added so far.
					if (str_sina != null) {
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("topnews");
							int N = arr.length();
							guonei_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);
								// Only the headline date is read as epoch seconds through getday2.
								// A non-numeric pubDate makes parseLong throw, and the headline
								// parsing stops there.
								if (i == 0 && iObj.getString("pubDate") != null) {
									time_toutiao = getday2(Long
											.parseLong(iObj
													.getString("pubDate")));
									setSharedPreferences("time1", time_toutiao);
								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								guonei_info.add(js);
							}
						} catch (Exception e) {

						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("international");
							int N = arr.length();
							guoji_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								// The other categories parse pubDate as a date string through
								// getday. It throws on an unreadable value, which ends that
								// category's loop.
								if (i == 0 && iObj.getString("pubDate") != null) {
									time_guoji = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time2", time_guoji);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								guoji_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("society");
							int N = arr.length();
							shehui_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_shehui = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time3", time_shehui);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								shehui_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("sports");
							int N = arr.length();
							tiyu_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_tiyu = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time4", time_tiyu);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								tiyu_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("recreation");
							int N = arr.length();
							yule_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_yule = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time5", time_yule);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								yule_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("finance");
							int N = arr.length();
							caijing_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_caijing = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time6", time_caijing);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								caijing_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("science");
							int N = arr.length();
							keji_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_keji = getday(iObj.getString("pubDate"));
									setSharedPreferences("time7", time_keji);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								keji_info.add(js);
							}

						} catch (Exception e) {
						}
						try {
							JSONObject json = new JSONObject(str_sina);
							JSONArray arr = json.getJSONArray("military");
							int N = arr.length();
							junshi_info.clear();
							for (int i = 0; i < N; i++) {
								JSONObject iObj = arr.getJSONObject(i);

								if (i == 0 && iObj.getString("pubDate") != null) {
									time_junshi = getday(iObj
											.getString("pubDate"));
									setSharedPreferences("time8", time_junshi);

								}

								DayInfo1 js = new DayInfo1(iObj
										.getString("title"), iObj
										.getString("link"), iObj
										.getString("pubDate"));
								junshi_info.add(js);
							}

						} catch (Exception e) {
						}

					}
					// Sent whether or not the fetch succeeded. Message 0 copies the current
					// category list into the adapter and sets flag to idle, even after message 3
					// has already done so.
					handler.sendEmptyMessage(0);
				}
			}).start();
		} else {

			handler.sendEmptyMessage(3);
		}
	}


	/**
	 * Runs a blocking GET and returns the body only on HTTP 200. It returns null for any other
	 * status or on any exception. The connection manager is shut down in finally in every case, so
	 * each call uses a fresh client.
	 */
	public static String doGet(String url) {
		String result = null;
		HttpGet mHttpGet = new HttpGet(url);
		HttpClient mHttpClient = new DefaultHttpClient();
		try {
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {

				result = PhoneClient.parseStringFromEntity(mHttpResponse
						.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Turns epoch seconds into "yyyy.MM.dd" in the default time zone.
	 */
	private String getday2(long str) {

		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(str * 1000); // pubDate 以秒为单位，乘 1000 转为毫秒
		String time3 = dateformat1.format(date);
		return time3;

	}

	/**
	 * Parses the text with the Date(String) constructor, which throws IllegalArgumentException on
	 * text it cannot read, and formats it as "yyyy.MM.dd".
	 */
	private String getday(String str) {

		Date date = new Date(str);
		Long l = date.getTime();
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy.MM.dd");
		Date date2 = new Date(l + 0);
		String time3 = dateformat1.format(date2);
		return time3;
	}

	/**
	 * The refresh and tab cases act only when idle and otherwise show a wait toast. The tab cases
	 * are blocked during a fetch because the fetch thread is clearing and refilling the category
	 * lists at that time.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Uri uri = null;
		switch (v.getId()) {
		case R.id.day_refresh:
			if (flag == true) {
				update();
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.day_setting:
			DayUpdateSetting daysetting = new DayUpdateSetting(getContext(),
					R.style.SwitcheDialog);
			daysetting.show();
			break;
		// Opens the headline page. If no activity can be started, the exception is swallowed and
		// nothing happens.
		case R.id.gengduo:
			try {
				uri = Uri.parse(url_toutiao);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			} catch (Exception e) {

			}
			break;
		// Every tab case follows the same steps: count the click, highlight this tab, copy the
		// category list into the adapter, show its date and set index. Because DayAdapter turns
		// off notify-on-change, notifyDataSetChanged must be called after the add loop.
		case R.id.btn1:

			if (flag == true) {
				countClickData(1);
				btn1.setBackgroundResource(R.drawable.toutiao2);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);

				Log.d("mxt", "guonei_info:" + guonei_info.size());
				adapter.clear();
				for (int i = 0; i < guonei_info.size(); i++) {

					adapter.add(guonei_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_toutiao);
				index = HEADLINE;
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn2:
			if (flag == true) {
				countClickData(2);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji2);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);
				adapter.clear();
				for (int i = 0; i < guoji_info.size(); i++) {

					adapter.add(guoji_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_guoji);
				index = INTERNATION;
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn3:
			if (flag == true) {
				countClickData(3);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui2);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);
				index = SOCIETY;
				adapter.clear();
				for (int i = 0; i < shehui_info.size(); i++) {

					adapter.add(shehui_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_shehui);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn4:
			if (flag == true) {
				countClickData(4);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu2);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);
				index = SPORTS;
				adapter.clear();
				for (int i = 0; i < tiyu_info.size(); i++) {

					adapter.add(tiyu_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_tiyu);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn5:
			if (flag == true) {
				countClickData(5);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule2);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);
				index = PLAY;
				adapter.clear();
				for (int i = 0; i < yule_info.size(); i++) {

					adapter.add(yule_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_yule);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn6:
			if (flag == true) {
				countClickData(6);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing2);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi1);
				index = ECONOMICS;
				adapter.clear();
				for (int i = 0; i < caijing_info.size(); i++) {

					adapter.add(caijing_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_caijing);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn7:
			if (flag == true) {
				countClickData(7);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji2);
				btn8.setBackgroundResource(R.drawable.junshi1);
				index = TECHNOLOGY;
				adapter.clear();
				for (int i = 0; i < keji_info.size(); i++) {

					adapter.add(keji_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_keji);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn8:
			if (flag == true) {
				countClickData(8);
				btn1.setBackgroundResource(R.drawable.toutiao1);
				btn2.setBackgroundResource(R.drawable.guoji1);
				btn3.setBackgroundResource(R.drawable.shehui1);
				btn4.setBackgroundResource(R.drawable.tiyu1);
				btn5.setBackgroundResource(R.drawable.yule1);
				btn6.setBackgroundResource(R.drawable.caijing1);
				btn7.setBackgroundResource(R.drawable.keji1);
				btn8.setBackgroundResource(R.drawable.junshi2);
				index = MILITARY;
				adapter.clear();
				for (int i = 0; i < junshi_info.size(); i++) {

					adapter.add(junshi_info.get(i));
				}
				adapter.notifyDataSetChanged();
				title_time.setText(time_junshi);
			} else {
				Toast.makeText(getContext(),
						getContext().getString(R.string.refresh_wait_change),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Opens the page for the current category. The default branch is used only if index is
		// outside 1..8.
		case R.id.title_day:
			String url = "";
			switch (index) {
			case HEADLINE:
				url = url_toutiao;
				break;
			case INTERNATION:
				url = url_guoji;
				break;
			case SOCIETY:
				url = url_shehui;
				break;
			case SPORTS:
				url = url_tiyu;
				break;
			case PLAY:
				url = url_yule;
				break;
			case ECONOMICS:
				url = url_caijing;
				break;
			case TECHNOLOGY:
				url = url_keji;
				break;
			case MILITARY:
				url = url_junshi;
				break;
			default:
				url = url_guoji;
				break;
			}
			try {
				uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Reads the stored count for category 1..8, adds one and writes it back. The count field keeps
	 * the last value written.
	 */
	private void countClickData(int index) {
		count = countDB.getOneClickCountResources(getContext(), index) + 1;
		countDB.updateClickCountResources(getContext(), index, count);
	}

	/**
	 * Runs on the UI thread. Message 0 shows the refreshed list for the selected category and ends
	 * the busy state. Message 1 shows the busy icon and message 2 the idle icon. Message 3 shows
	 * the no-network toast and ends the busy state. After every message the list is redrawn.
	 */
	class Day_Handler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// The inner cases 1..8 are the category constants. Message 2 is sent to the queue,
				// so the refresh icon resets after this message has been handled.
				switch (index) {
				case 1:
					adapter.clear();
					for (int i = 0; i < guonei_info.size(); i++) {

						adapter.add(guonei_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_toutiao);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 2:
					adapter.clear();
					for (int i = 0; i < guoji_info.size(); i++) {

						adapter.add(guoji_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_guoji);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 3:
					adapter.clear();
					for (int i = 0; i < shehui_info.size(); i++) {

						adapter.add(shehui_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_shehui);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 4:
					adapter.clear();
					for (int i = 0; i < tiyu_info.size(); i++) {

						adapter.add(tiyu_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_tiyu);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 5:
					adapter.clear();
					for (int i = 0; i < yule_info.size(); i++) {

						adapter.add(yule_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_yule);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 6:
					adapter.clear();
					for (int i = 0; i < caijing_info.size(); i++) {

						adapter.add(caijing_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_caijing);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 7:
					adapter.clear();
					for (int i = 0; i < keji_info.size(); i++) {

						adapter.add(keji_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_keji);
					flag = true;
					handler.sendEmptyMessage(2);
					break;
				case 8:
					adapter.clear();
					for (int i = 0; i < junshi_info.size(); i++) {

						adapter.add(junshi_info.get(i));
					}
					adapter.notifyDataSetChanged();
					title_time.setText(time_junshi);
					flag = true;
					handler.sendEmptyMessage(2);
					break;

				}

				adapter.notifyDataSetChanged();
				break;
			case 1:
				refresh_IB.setBackgroundResource(R.drawable.dayadverstop2);
				break;
			case 2:
				refresh_IB.setBackgroundResource(R.drawable.refresh_widget2);
				break;
			case 3:
				Toast.makeText(getContext(),
						getContext().getString(R.string.network_tryAgain),
						Toast.LENGTH_SHORT).show(); // 无网络时提示稍后重试
				flag = true;
				handler.sendEmptyMessage(2);
				break;
			}
			daylist_LV.postInvalidate();
		}
	}

	/**
	 * Turns off automatic notification, so a clear() followed by a loop of add() calls does not
	 * redraw after each change. The callers call notifyDataSetChanged once at the end. The
	 * constructor reads list.get(0), so the list must not be empty.
	 */
	private class DayAdapter extends ArrayAdapter<DayInfo1> {

		private LayoutInflater mInflater;

		public DayAdapter(Context context, List<DayInfo1> list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
			Log.i("rrr", "list.size=" + list.size());
			Log.d("mxt", "temp_adapter:" + list.get(0).getTitle().toString());

			this.setNotifyOnChange(false);
		}

		/**
		 * Reuses recycled rows through the Holder tag. A title longer than 20 characters is cut to
		 * its first 19 plus "...": a 25-character title becomes 22 characters, and one of exactly
		 * 20 is kept whole. The shown text is then saved under "day" + index + position, e.g.
		 * "day32", each time the row is bound, including during scrolling. On any exception the
		 * row keeps its previous text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.day_sinadate_item,
						null);
				holder = new Holder();
				holder.date_TV = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			try {
				Logger.d("sina",
						"长度：" + getItem(position).getTitle().length());
				String date_news = "";
				if (getItem(position).getTitle().length() > 20) {
					date_news = getItem(position).getTitle().substring(0, 19)
							+ "...";
				} else {
					date_news = getItem(position).getTitle();
				}
				holder.date_TV.setText(date_news);
				setSharedPreferences("day" + index + position, date_news);
			} catch (Exception e) {

			}

			return convertView;
		}

	}

	/**
	 * All eight categories behave the same way. A row whose link is "aaa" came from the cache, so
	 * tapping it starts a refresh when idle and otherwise shows a wait toast. Any other link opens
	 * in a viewer activity, and start failures are swallowed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		Uri uri = null;
		// The row is read from the adapter, which holds what is shown; the fetch thread may be
		// refilling the category's own list meanwhile.
		switch (index) {
		case HEADLINE:

			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
			break;
		case INTERNATION:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
			break;
		case SOCIETY:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
			break;
		case SPORTS:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
			break;
		case PLAY:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}

			}
			break;
		case ECONOMICS:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}

			}
			break;
		case TECHNOLOGY:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
			break;
		case MILITARY:
			if ((adapter.getItem(position).getLink()).equals("aaa")) {
				Logger.d("mxt", "刷新过期");
				if (flag == true) {
					update();
				} else {
					Toast.makeText(getContext(),
							getContext().getString(R.string.refresh_wait),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				try {
					uri = Uri.parse(adapter.getItem(position).getLink());
					intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
				} catch (Exception e) {

				}

			}
			break;
		}

	}

	/**
	 * Opens the same preference file as sharedata and writes one string with commit(), which
	 * writes synchronously on the calling thread. It is called from the fetch thread for dates and
	 * from getView on the UI thread for titles.
	 */
	public void setSharedPreferences(String date_time, String data) {
		SharedPreferences mySharedPreferences = getContext()
				.getApplicationContext().getSharedPreferences(DAYADVER,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(date_time, data).commit();
	}

	/**
	 * Caches the row's TextView in the view tag so getView does not look it up again for a
	 * recycled row.
	 */
	private static class Holder {
		TextView date_TV;
	}

	/**
	 * Handles the actions registered in onAttachedToWindow. reflashDate always arms
	 * LauncherConst.DAYADVER_FLAG and fetches if idle. reflashHour fetches only while
	 * DAYADVER_FLAG is still set, which a successful response clears. sinadayupdate replaces the
	 * refresh period.
	 */
	class Day_Broadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.jalvaza.launcher.action.reflashDate")) {
				LauncherConst.DAYADVER_FLAG = true;
				if (flag == true) {
					update();
				}
			} else if (intent.getAction().equals(
					"com.jalvaza.launcher.action.reflashHour")) {
				if (LauncherConst.DAYADVER_FLAG == true && flag == true) {
					update();
				}
			} else if (intent.getAction().equals(
					"com.jalvaza.launcher.action.sinadayupdate")) {

				// Cancels the pending periodic run and reposts it with the new period only when
				// the period is non-zero. A period of 0 stops periodic refreshes until another
				// sinadayupdate broadcast gives a non-zero period.
				time_update = LauncherConst.sinaday_update;
				handler_update.removeCallbacks(runnable);
				if (time_update != 0) {
					handler_update.postDelayed(runnable, time_update);
				}
			}
		}

	}

}
