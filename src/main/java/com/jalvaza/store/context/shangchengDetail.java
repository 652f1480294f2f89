/*
 * Shows the details of one store resource and runs its download, purchase and install from a
 * single screen. onCreate wires the views and scans the download folder into
 * CacheHoder.Alldownloaded. It then starts a background fetch that posts arg1 codes to handler,
 * which fills the views on the main thread, picks the state of the operate button and starts a
 * second fetch for comments. Progress, pause state, cancels and package installs arrive as
 * broadcasts to updateBroadcast, which matches them to the shown resource through the Integer tag
 * on operate. Running downloads live in the static CacheHoder maps keyed by resourceId, so they
 * outlive this activity.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.store.Utile.CountLineTextView;
import com.jalvaza.store.Utile.CountLineTextView.CountListener;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.downloadutill.AsyncImageLoader;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.CallBackImpl;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;
import com.jalvaza.store.model.Comment;
import com.jalvaza.store.model.CommentList;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.ResourceList;
import com.jalvaza.store.model.UrlBack;
import com.jalvaza.store.model.isPay;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CommentPopwindow.CommentListenr so the comment dialog, which gets this activity as
 * its listener, can call commentSuccess to redraw the comment rows.
 */
public class shangchengDetail extends Activity implements CommentPopwindow.CommentListenr {
	/**
	 * Name of the private SharedPreferences file opened by getLauncherProfile; sp and editor are
	 * both taken from it in onCreate.
	 */
	public static final String LAUNCHER_PROFILE = "launcher_profile";
	private ImageView image; // 图标

	private TextView plugName; // 名字
	private TextView updateTime, vesion;
	private TextView author_name;// 作者
	private TextView plugSize; // 大小

	private RatingBar star; // 星级

	private CountLineTextView description; // 描述

	private LinearLayout preview; // 预览图片
	private RelativeLayout receiveView;
	/**
	 * Comments currently drawn in suggest_list; a code-4 message carrying a list replaces the
	 * whole contents, and commentSuccess empties it before asking the server again.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	CommentPopwindow commentPopwindow;
	private Button operate; // 操作按钮
	private Resource mResource;
	/**
	 * True while the description is expanded to 1000 lines, false while it is held to 3; each tap
	 * on moreIntro flips it and swaps the arrow drawable.
	 */
	public boolean moreContent;
	public boolean moreUpContent = false;
	// 更多描述按钮
	public ImageView more;
	public LinearLayout moreIntro;
	ImageButton download_stop;
	ImageButton download_cancel;
	RelativeLayout opition;

	/**
	 * Shared by loadImage for the icon and every preview thumbnail, so all of them go through one
	 * loader.
	 */
	public AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Line count of the description reported by CountLineImp for type 1; a value of 3 or less
	 * hides the expand control.
	 */
	public int introLine;
	SharedPreferences sp;
	Editor editor;
	ProgressBar progress;
	private TextView percentTxt;

	TextView resource_title;
	// 加载框ID
	private LinearLayout loadingView;

	Notification notification;
	NotificationManager notificationManager;

	LinearLayout new_false;
	Button new_reflash;
	TextView suggest_theme;

	View share_theme;
	LinearLayout suggest_list;
	TextView more_sugggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resource_preview);

		// Ends with a slash because install paths are built by plain concatenation: cache dir +
		// "Foo" + ".apk" gives ".../Foo.apk" when no external storage is mounted.
		CacheHoder.appCache = this.getCacheDir() + "/";

		sp = getLauncherProfile();
		editor = sp.edit();

		suggest_theme = (TextView) findViewById(R.id.suggest_theme);
		share_theme = (View) findViewById(R.id.share_theme);
		suggest_list = (LinearLayout) findViewById(R.id.suggest_list);
		more_sugggest = (TextView) findViewById(R.id.more_sugggest);
		author_name = (TextView) findViewById(R.id.author_name);
		author_name.setVisibility(View.GONE);
		more_sugggest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(shangchengDetail.this,
						AllCommentsActivity.class);
				startActivity(intent);
			}
		});
		// Used by the cancel button, which removes the notification whose id equals the
		// resourceId.
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		new_false = (LinearLayout) findViewById(R.id.new_false);
		opition = (RelativeLayout) findViewById(R.id.opition);
		download_stop = (ImageButton) findViewById(R.id.download_stop);
		resource_title = (TextView) findViewById(R.id.resource_title);
		download_cancel = (ImageButton) findViewById(R.id.download_cancel);
		progress = (ProgressBar) findViewById(R.id.progress_download);
		percentTxt = (TextView) findViewById(R.id.percent_txt);
		resource_title.setText(R.string.jalvaza_client);
		// Runs before the detail fetch starts, so Alldownloaded already holds the names of the
		// local .apk files when handler picks the button state.
		addDownLoadCache(shangchengDetail.this);
		// Toggles the shared SoftDownload for this resource, if one exists. A stopped task gets
		// its stop flag cleared and runs again on a new Thread, with the download_stop icon. A
		// running task gets its stop flag set, with the download_continue icon. Both paths clear
		// the first flag.
		download_stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CacheHoder.downloadId.containsKey(mResource.resourceId)) {
					if (CacheHoder.downloadId.get(mResource.resourceId)
							.isStop()) {
						Logger.d("huhu",
								"downid55=  " + mResource.resourceId
										+ getString(R.string.load_continue));
						download_stop
								.setImageResource(R.drawable.download_stop);
						CacheHoder.downloadId.get(mResource.resourceId).setStop(false);
						CacheHoder.downloadId.get(mResource.resourceId).setFirst(false);
						// The same SoftDownload object is run again on a fresh Thread rather than
						// being resubmitted to DownloadPool.
						new Thread(CacheHoder.downloadId.get(mResource.resourceId)).start();
					} else {
						download_stop
								.setImageResource(R.drawable.download_continue);
						CacheHoder.downloadId.get(mResource.resourceId).setStop(true);
						CacheHoder.downloadId.get(mResource.resourceId).setFirst(false);
					}
				}

			}
		});
		// Resets the bar to 0% and brings operate back in place of the pause/cancel controls. If a
		// task exists, its stop flag is set before it is removed from downloadId, because the flag
		// is the only signal the running task gets. The notification whose id is the resourceId is
		// then cancelled.
		download_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.setProgress(0);
				percentTxt.setText("0%");
				operate.setVisibility(View.VISIBLE);
				opition.setVisibility(View.GONE);
				if (CacheHoder.downloadId
						.containsKey(new Integer(mResource.resourceId))) {
					CacheHoder.downloadId.get(mResource.resourceId).setStop(
							true);
					CacheHoder.downloadId.remove(mResource.resourceId);
					notificationManager.cancel(mResource.resourceId);
				}
			}
		});
		new_reflash = (Button) findViewById(R.id.new_reflash);
		Intent i = getIntent();
		// Only a non-zero extra overwrites CacheHoder.cacheResourceId, so a missing extra keeps
		// the value set by an earlier screen.
		if (i.getIntExtra("cacheResourceId", 0) != 0) {
			CacheHoder.cacheResourceId = i.getIntExtra("cacheResourceId", 0);
		}
		// Two filters are registered for the one receiver because a filter with the package data
		// scheme matches only intents that carry package: data, and the download actions carry
		// none. The single unregisterReceiver call in onDestroy removes both registrations.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");
		IntentFilter DownFilter = new IntentFilter();
		DownFilter.addAction("com.jalvaza.download");
		DownFilter.addAction("com.jalvaza.download.cancel");
		DownFilter.addAction("com.jalvaza.download.broadcast");
		DownFilter.addAction("com.jalvaza.download.progress");
		uBroadcast = new updateBroadcast();
		registerReceiver(uBroadcast, intentFilter);
		registerReceiver(uBroadcast, DownFilter);
		moreIntro = (LinearLayout) findViewById(R.id.moreIntro);
		receiveView = (RelativeLayout) findViewById(R.id.receive_view);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		updateTime = (TextView) findViewById(R.id.update_time);
		image = (ImageView) findViewById(R.id.image);
		plugName = (TextView) findViewById(R.id.name);
		plugSize = (TextView) findViewById(R.id.size);
		star = (RatingBar) findViewById(R.id.star);
		description = (CountLineTextView) findViewById(R.id.intro);

		preview = (LinearLayout) findViewById(R.id.show);
		operate = (Button) findViewById(R.id.download);
		more = (ImageView) findViewById(R.id.more);
		more.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.content_down));
		moreIntro.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 1000 lines acts as no limit. The collapsed value of 3 is the same threshold
				// CountLineImp uses to hide this control.
				if (!moreContent) {
					description.setMaxLines(1000);
					more.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.content_up));
					moreContent = true;
				} else {
					description.setMaxLines(3);
					more.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.content_down));
					moreContent = false;
				}

			}
		});

		// 隐藏界面
		receiveView.setVisibility(View.GONE);
		// Fetches the details off the main thread; the request takes only Constant.mType and
		// Constant.mPhoneType, and cacheResourceId is only logged. A null reply posts code 2.
		// Otherwise the JSON becomes mResource, a second request supplies its downloadUrl, and
		// code 1 is posted. A parse failure posts 2, including a null second reply, which Gson
		// turns into a null object; code 2 shows the retry view.
		new Thread(new Runnable() {

			public void run() {
				try {

					Message msg = handler.obtainMessage();
					Logger.d("koko", "CacheHoder.cacheResourceId="
							+ CacheHoder.cacheResourceId);
					String result = PhoneClient.doPostAppStoreDetail(
							Constant.mType, Constant.mPhoneType);
					Logger.d("koko", "result=" + result);
					if (result == null) {
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Gson gson = new Gson();
						try {
							ResourceList mResourceList = gson.fromJson(result,
									ResourceList.class);

							// mResource and CacheHoder.cacheResource refer to the same object, so
							// the downloadUrl written below is visible through both.
							mResource = mResourceList.resourceDetail;
							CacheHoder.cacheResource = mResourceList.resourceDetail;
							String result2 = PhoneClient.doGetUrl("store",
									shangchengDetail.this);
							// 通过接口获取
							Logger.d("mxt", "锁屏返回：" + result);
							Gson gson1 = new Gson();
							UrlBack bb = gson1.fromJson(result2, UrlBack.class);
							mResource.downloadUrl = bb.downloadURL;
							Logger.d("sch", mResource.downloadUrl);
							CacheHoder.cacheResource.downloadUrl = bb.downloadURL;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							msg.arg1 = 2;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	public SharedPreferences getLauncherProfile() {
		return getSharedPreferences(LAUNCHER_PROFILE, Context.MODE_PRIVATE);
	}

	/**
	 * Created by the field initializer on the main thread, so every message posted by the worker
	 * threads runs here on the UI thread. Code 1 fills the detail view, 2 shows the retry view and
	 * 4 draws the comments. Code 3 is posted when the comment request returns null; it matches no
	 * branch, so the screen stays as it was.
	 */
	Handler handler = new Handler() {
		// 应用详细

		@Override
		public void handleMessage(Message msg) {

			int x = msg.arg1;
			if (1 == x) { // fill the view
				loadingView.setVisibility(View.GONE);

				receiveView.setVisibility(View.VISIBLE);
				// 获取图片

				loadImage(mResource.iconUrl, image);
				plugName.setText(mResource.resourceName);
				updateTime.setText(getString(R.string.update_date)
						+ mResource.updateAt);
				// Keeps the shared id in step with the resource actually shown.
				CacheHoder.cacheResourceId = mResource.resourceId;
				// fileSize is a string of kilobytes parsed as an int. 512 gives "512KB"; 2560
				// gives 2560/1024 = 2.5, shown as "2.5MB"; 1500 gives 1.46484375, shown as
				// "1.46MB" because at most two fraction digits are kept.
				if (Integer.parseInt(mResource.fileSize) < 1024) {
					plugSize.setText(getString(R.string.resource_content)
							+ mResource.fileSize + "KB");
				} else {
					float c = Integer.parseInt(mResource.fileSize) / 1024f;
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setMaximumFractionDigits(2);
					plugSize.setText(getString(R.string.resource_content)
							+ numberFormat.format(c) + "MB");
				}
				// Sends plain text through the system chooser. The subject is the resource name,
				// and the body puts two string resources around that name, followed by a link
				// ending in the resourceId. A classOne of 50054 selects share_txt_1/2 and any
				// other value selects share_txt_3/4; the link is the same in both cases.
				share_theme.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentshare = new Intent(Intent.ACTION_SEND);
						intentshare.setType("text/plain");
						intentshare.putExtra(Intent.EXTRA_SUBJECT,
								mResource.resourceName);

						if (mResource.classOne == 50054) {
							intentshare
									.putExtra(
											Intent.EXTRA_TEXT,
											getString(R.string.share_txt_1)
													+ mResource.resourceName
													+ getString(R.string.share_txt_2)
													+ "http://wap.store.example/store/zhuti/down/id/"
													+ mResource.resourceId
													+ "/mid/13204");
						} else {
							intentshare
									.putExtra(
											Intent.EXTRA_TEXT,
											getString(R.string.share_txt_3)
													+ mResource.resourceName
													+ getString(R.string.share_txt_4)
													+ "http://wap.store.example/store/zhuti/down/id/"
													+ mResource.resourceId
													+ "/mid/13204");

						}
						startActivity(Intent.createChooser(intentshare,
								getString(R.string.share_way)));
					}
				});
				star.setRating(mResource.star);
				// 设置字数的监听

				CountLineImp countLineImp = new CountLineImp();
				// Type 1 tells CountLineImp the count belongs to the description, so it decides
				// whether moreIntro stays visible.
				description.setCountListener(countLineImp, 1);
				description.setText(mResource.description);

				// 按钮状态设置
				operate.setTag(mResource.resourceId);
				// For a task already in downloadId, this restores its percent text and the pause
				// icon: a stopped task shows download_continue and a running one shows
				// download_stop.
				if (CacheHoder.downloadId.containsKey(mResource.resourceId)) {
					if (CacheHoder.downloadId.get(mResource.resourceId)
							.isStop()) {
						percentTxt.setText(CacheHoder.downloadId
								.get(mResource.resourceId).getProgress() + "%");
						Logger.d("huhu",
								"downid55=  " + mResource.resourceId
										+ getString(R.string.load_continue));
						download_stop
								.setImageResource(R.drawable.download_continue);
					} else {
						percentTxt.setText(CacheHoder.downloadId
								.get(mResource.resourceId).getProgress() + "%");
						Logger.d("huhu",
								"downid55=     " + mResource.resourceId
										+ getString(R.string.load_pause));
						download_stop
								.setImageResource(R.drawable.download_stop);
					}
				}

				// The button state is chosen in order: an installed package wins, then a local
				// .apk with no active task offers install, then an active task gets the
				// pause/cancel controls, and otherwise a fresh download or purchase is offered.
				// For example, a resource whose .apk is on disk and whose package is also
				// installed shows "installed", because that test comes first.
				if (CacheHoder.AllinstallRes
						.contains(mResource.packageName)) {
					Logger.d("xu", "yianzhuan=");
					operate.setBackgroundResource(R.drawable.store_list_button_disable);
					operate.setText(getString(R.string.theme_installed));
					operate.setEnabled(false);

				} else if (CacheHoder.Alldownloaded
						.contains(mResource.resourceName)
						&& (!CacheHoder.AllinstallRes
								.contains(mResource.packageName))
						&& (!CacheHoder.downloadId.containsKey(new Integer(
								mResource.resourceId)))) {
					operate.setEnabled(true);
					operate.setText(getString(R.string.to_install));
					operate.setOnClickListener(new OnClickListener() {

						// Uses the app cache folder when external storage is not mounted and
						// Constant.PATHSoft otherwise, with the file name resourceName.apk. It
						// runs chmod 705 through CommTool.exec, giving the owner full rights and
						// others read and execute. It then opens the file with the package-archive
						// MIME type in a new task.
						public void onClick(View v) {

							// 文件
							File temp = null;
							// 判断SD卡
							if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								temp = new File(CacheHoder.appCache
										+ mResource.resourceName + ".apk");
							} else {
								temp = new File(Constant.PATHSoft,
										mResource.resourceName + ".apk");
							}

							String[] args = { "chmod", "705",
									temp.getAbsolutePath() };
							CommTool.exec(args);
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(temp),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}
					});

				} else if (CacheHoder.downloadId
						.containsKey(new Integer(mResource.resourceId))) {

					// The listeners are attached as for a fresh start, but operate is hidden at
					// the end of this branch. They are reached only once operate is shown again,
					// for example by the local cancel button, which does not replace them.
					operate.setEnabled(true);
					// 判断是否免费
					if (mResource.price.equals("0.00")) {
						operate.setText(getString(R.string.free_download));
						// 设置按钮状态为下载
						operate
								.setOnClickListener(new View.OnClickListener() {
									// Hides operate in favour of the pause/cancel controls, then
									// puts the new SoftDownload and the resource into the
									// CacheHoder maps under resourceId before queueing the task on
									// DownloadPool. Putting them in the maps first lets the pause,
									// cancel and broadcast handlers find the task as soon as it
									// runs.
									public void onClick(View v) {

										v.setVisibility(View.GONE);
										opition.setVisibility(View.VISIBLE);
										// 下载广播
										SoftDownloadListener listener = null;
										listener = new NotifyDownloadListener(
												shangchengDetail.this,
												mResource.resourceName,
												mResource.resourceId, mResource);

										Logger.d("sch", "mResource.downloadUrl="+mResource.downloadUrl);
										SoftDownload softDownload = new SoftDownload(
												listener,
												mResource.downloadUrl,
												mResource.resourceName,
												mResource.resourceId,
												mResource.classOne, true);
										CacheHoder.downloadId
												.put(mResource.resourceId,
														softDownload);
										CacheHoder.downloadingResource.put(
												mResource.resourceId, mResource);
										DownloadPool pool = DownloadPool
												.getInstance();
										pool.execute(softDownload);
									}
								});

					} else {

						// Paid resources show the price after a ￥ sign, exactly as the server
						// string gives it.
						operate.setText("￥ " + mResource.price);
						// 设置按钮状态为下载
						operate
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										// All three login globals must be set; if any one is null,
										// the login prompt toast appears and no dialog opens.
										if (Constant.UID == null
												|| Constant.session == null
												|| Constant.uid == null) {
											Toast
													.makeText(
															shangchengDetail.this,
															getString(R.string.login_prompt),
															Toast.LENGTH_LONG)
													.show();
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													shangchengDetail.this);
											builder
													.setMessage(
															getString(R.string.current_price)
																	+ "￥ "
																	+ mResource.price);
											builder
													.setTitle(getString(R.string.whether_buy));
											builder
													.setPositiveButton(
															getString(R.string.buy_theme),
															new DialogInterface.OnClickListener() {
																// Asks the server whether this user already owns the
																// resource. A reply of "T" downloads at once through
																// DownloadPool and disables the button with
																// loading_now. Any other reply calls buyTheme, whose
																// reply code picks the result: "1002", "1005" and
																// "1000" each show their own toast, "1" starts the
																// download, and any other reply does nothing.
																// Exceptions anywhere in this flow are caught and
																// dropped without any message to the user.
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.dismiss();
																	try {
																		String isPayString = PhoneClient
																				.isBuy(
																						mResource.resourceId,
																						Constant.uid);
																		Logger
																				.d(
																						"kaoy",
																						isPayString);
																		Gson gson = new Gson();
																		isPay is = null;
																		try {
																			is = gson
																					.fromJson(
																							isPayString,
																							isPay.class);
																		} catch (Exception e) {
																		}
																		if (is
																				.getIspay()
																				.equals(
																						"T")) {
																			// 下载
																			SoftDownloadListener listener = null;
																			listener = new NotifyDownloadListener(
																					shangchengDetail.this,
																					mResource.resourceName,
																					mResource.resourceId,
																					mResource);
																			SoftDownload softDownload = new SoftDownload(
																					listener,
																					mResource.downloadUrl,
																					mResource.resourceName,
																					mResource.resourceId,
																					mResource.classOne,
																					true);
																			CacheHoder.downloadId
																					.put(
																							mResource.resourceId,
																							softDownload);
																			CacheHoder.downloadingResource
																					.put(
																							mResource.resourceId,
																							mResource);

																			v
																					.setEnabled(false);
																			((Button) v)
																					.setText(R.string.loading_now);
																			DownloadPool pool = DownloadPool
																					.getInstance();

																			pool
																					.execute(softDownload);

																		} else {

																			String resultString = LoadUrl
																					.buyTheme(
																							mResource.price,
																							mResource.resourceId);
																			Logger
																					.d(
																							"bbj",
																							resultString);
																			if (resultString
																					.equals("1002")) {
																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.user_not_exist),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1005")) {
																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.not_sufficient_funds),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1000")) {

																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.fail_pay),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1")) {

																				SoftDownloadListener listener = null;
																				listener = new NotifyDownloadListener(
																						shangchengDetail.this,
																						mResource.resourceName,
																						mResource.resourceId,
																						mResource);
																				SoftDownload softDownload = new SoftDownload(
																						listener,
																						mResource.downloadUrl,
																						mResource.resourceName,
																						mResource.resourceId,
																						mResource.classOne,
																						true);
																				CacheHoder.downloadId
																						.put(
																								mResource.resourceId,
																								softDownload);
																				CacheHoder.downloadingResource
																						.put(
																								mResource.resourceId,
																								mResource);

																				// After a successful purchase the task runs on a
																				// plain Thread instead of DownloadPool, and the
																				// button text is left unchanged.
																				new Thread(
																						softDownload)
																						.start();

																			}
																		}
																	} catch (Exception e) {

																	}

																}
															});
											builder
													.setNegativeButton(
															getString(R.string.cancel_action),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.dismiss();

																}
															});
											builder.create().show();
										}

									}
								});

					}
					// Leaves the pause/cancel controls showing, since a task for this resource
					// already exists.
					operate.setVisibility(View.GONE);
					opition.setVisibility(View.VISIBLE);
				} else {
					// Attaches the same free and paid listeners as the active-task branch, but
					// operate stays visible here, so the first tap starts the task.
					operate.setEnabled(true);
					// 判断是否免费
					if (mResource.price.equals("0.00")) {
						operate.setText(getString(R.string.free_download));
						// 设置按钮状态为下载
						operate
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										v.setVisibility(View.GONE);
										opition.setVisibility(View.VISIBLE);
										// 下载广播
										SoftDownloadListener listener = null;
										listener = new NotifyDownloadListener(
												shangchengDetail.this,
												mResource.resourceName,
												mResource.resourceId, mResource);

										SoftDownload softDownload = new SoftDownload(
												listener,
												mResource.downloadUrl,
												mResource.resourceName,
												mResource.resourceId,
												mResource.classOne, true);
										CacheHoder.downloadId
												.put(mResource.resourceId,
														softDownload);
										CacheHoder.downloadingResource.put(
												mResource.resourceId, mResource);

										DownloadPool pool = DownloadPool
												.getInstance();
										pool.execute(softDownload);

									}
								});

					} else {

						operate.setText("￥ " + mResource.price);
						// 设置按钮状态为下载
						operate
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Same login check and purchase dialog as the active-task
										// branch; only the visibility of operate after setup
										// differs.
										if (Constant.UID == null
												|| Constant.session == null
												|| Constant.uid == null) {
											Toast
													.makeText(
															shangchengDetail.this,
															getString(R.string.login_prompt),
															Toast.LENGTH_LONG)
													.show();
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													shangchengDetail.this);
											builder
													.setMessage(
															getString(R.string.current_price)
																	+ "￥ "
																	+ mResource.price);
											builder
													.setTitle(getString(R.string.whether_buy));
											builder
													.setPositiveButton(
															getString(R.string.buy_theme),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.dismiss();
																	try {
																		String isPayString = PhoneClient
																				.isBuy(
																						mResource.resourceId,
																						Constant.uid);
																		Logger
																				.d(
																						"kaoy",
																						isPayString);
																		Gson gson = new Gson();
																		isPay is = null;
																		try {
																			is = gson
																					.fromJson(
																							isPayString,
																							isPay.class);
																		} catch (Exception e) {
																		}
																		if (is
																				.getIspay()
																				.equals(
																						"T")) {
																			// 下载
																			SoftDownloadListener listener = null;
																			listener = new NotifyDownloadListener(
																					shangchengDetail.this,
																					mResource.resourceName,
																					mResource.resourceId,
																					mResource);
																			SoftDownload softDownload = new SoftDownload(
																					listener,
																					mResource.downloadUrl,
																					mResource.resourceName,
																					mResource.resourceId,
																					mResource.classOne,
																					true);
																			CacheHoder.downloadId
																					.put(
																							mResource.resourceId,
																							softDownload);
																			CacheHoder.downloadingResource
																					.put(
																							mResource.resourceId,
																							mResource);

																			v
																					.setEnabled(false);
																			((Button) v)
																					.setText(R.string.loading_now);
																			DownloadPool pool = DownloadPool
																					.getInstance();

																			pool
																					.execute(softDownload);

																		} else {

																			String resultString = LoadUrl
																					.buyTheme(
																							mResource.price,
																							mResource.resourceId);
																			Logger
																					.d(
																							"bbj",
																							resultString);
																			if (resultString
																					.equals("1002")) {
																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.user_not_exist),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1005")) {
																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.not_sufficient_funds),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1000")) {

																				Toast
																						.makeText(
																								shangchengDetail.this,
																								getString(R.string.fail_pay),
																								Toast.LENGTH_LONG)
																						.show();
																			} else if (resultString
																					.equals("1")) {

																				SoftDownloadListener listener = null;
																				listener = new NotifyDownloadListener(
																						shangchengDetail.this,
																						mResource.resourceName,
																						mResource.resourceId,
																						mResource);
																				SoftDownload softDownload = new SoftDownload(
																						listener,
																						mResource.downloadUrl,
																						mResource.resourceName,
																						mResource.resourceId,
																						mResource.classOne,
																						true);
																				CacheHoder.downloadId
																						.put(
																								mResource.resourceId,
																								softDownload);
																				CacheHoder.downloadingResource
																						.put(
																								mResource.resourceId,
																								mResource);

																				new Thread(
																						softDownload)
																						.start();

																			}
																		}
																	} catch (Exception e) {

																	}

																}
															});
											builder
													.setNegativeButton(
															getString(R.string.cancel_action),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.dismiss();

																}
															});
											builder.create().show();
										}

									}
								});

					}

				}

				// fill the image
				float density = Utilities.getDensity(shangchengDetail.this);
				// With no small pictures the preview strip stays empty and no click handlers are
				// set.
				if (mResource.smallPic == null
						|| mResource.smallPic.length == 0) {
					// no preview images to show

				} else {

					// Each thumbnail is 85 by 150 density-independent units (170 by 300 pixels at
					// density 2), with weight 1 and 3-pixel side margins. theme_loading shows
					// until loadImage supplies the picture.
					for (int i = 0; i < mResource.smallPic.length; i++) {
						// y captures the loop index for the click listener. The listener stores it
						// in CacheHoder.clickPreview and passes multiplePic through the static
						// ImagePreview.tempStrings, because the Intent itself carries no extras.
						final int y = i;
						ImageView imageView = new ImageView(
								shangchengDetail.this);

						final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								(int) (85 * density), (int) (150 * density), 1);
						lp.leftMargin = 3;
						lp.rightMargin = 3;
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setImageDrawable(getResources().getDrawable(
								R.drawable.theme_loading));
						loadImage(mResource.smallPic[i], imageView);
						preview.addView(imageView);
						imageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								CacheHoder.clickPreview = y;
								Logger.d("po", "CacheHoder.clickPreview="
										+ CacheHoder.clickPreview);
								ImagePreview.tempStrings = mResource.multiplePic;
								Intent intent = new Intent(
										shangchengDetail.this,
										ImagePreview.class);
								startActivity(intent);
							}
						});
					}
				}

				// Opens CommentPopwindow for this resource, with this activity as its listener.
				suggest_theme.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						commentPopwindow = new CommentPopwindow(
								shangchengDetail.this, shangchengDetail.this,
								mResource.resourceId, R.style.MyDialog);
						commentPopwindow.show();
					}
				});
				// Loads comments, with arguments 1 and 3, once the details are shown. A parsed
				// list is copied into a new ArrayList and sent as code 4 in msg.obj, and a null
				// reply is sent as code 3. A parse failure sends nothing at all.
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						Logger.d("koko", "CacheHoder.cacheResourceId="
								+ CacheHoder.cacheResourceId);
						String result = PhoneClient.doGetcomment(
								mResource.resourceId, 1, 3);
						Logger.d("yiju", "result=" + result);
						if (result == null) {
							msg.arg1 = 3;
							handler.sendMessage(msg);
						} else {
							Gson gson = new Gson();
							try {
								CommentList commentList = gson.fromJson(
										result, CommentList.class);
								if (commentList != null) {
									ArrayList<Comment> loaded = new ArrayList<Comment>();
									for (int i = 0; i < commentList.list.size(); i++) {
										loaded.add(commentList.list.get(i));
									}
									msg.obj = loaded;
									msg.arg1 = 4;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

			} else if (2 == x) {
				// 显示错误界面
				loadingView.setVisibility(View.GONE);

				// The retry button shows the loading view again and repeats the same two-request
				// fetch as onCreate; a further failure comes back here as code 2.
				new_false.setVisibility(View.VISIBLE);
				new_reflash.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingView.setVisibility(View.VISIBLE);

						new_false.setVisibility(View.GONE);
						new Thread(new Runnable() {

							public void run() {
								try {

									Message msg = handler.obtainMessage();
									Logger.d("koko",
											"CacheHoder.cacheResourceId="
													+ CacheHoder.cacheResourceId);
									String result = PhoneClient
											.doPostAppStoreDetail(
													Constant.mType,
													Constant.mPhoneType);
									Logger.d("koko", "result=" + result);
									if (result == null) {
										msg.arg1 = 2;
										handler.sendMessage(msg);
									} else {
										Gson gson = new Gson();
										try {
											ResourceList mResourceList = gson
													.fromJson(result,
															ResourceList.class);

											mResource = mResourceList.resourceDetail;
											CacheHoder.cacheResource = mResourceList.resourceDetail;
											String result2 = PhoneClient
													.doGetUrl("store",
															shangchengDetail.this);
											// 通过接口获取
											Logger.d("mxt", "锁屏返回：" + result);
											Gson gson1 = new Gson();
											UrlBack bb = gson1.fromJson(
													result2, UrlBack.class);
											mResource.downloadUrl = bb.downloadURL;

											CacheHoder.cacheResource.downloadUrl = bb.downloadURL;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
											msg.arg1 = 2;
											handler.sendMessage(msg);
										}
									}
								} catch (Exception e) {

								}
							}
						}).start();
					}
				});

			} else if (x == 4) {
				// The shown senders always put a list in obj. When one is present, the old rows
				// and entries are removed before the new ones are added, so a refresh does not
				// duplicate rows.
				if (msg.obj != null) {
					suggest_list.removeAllViews();
					comments.clear();
					comments.addAll((ArrayList<Comment>) msg.obj);
				}
				// Three or more comments show more_sugggest; nothing in this method hides it
				// again.
				if (comments.size() >= 3) {
					more_sugggest.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < comments.size(); i++) {

					// Each comment inflates its own list_item row, filled with user name, creation
					// time and message.
					View view = LayoutInflater.from(shangchengDetail.this)
							.inflate(R.layout.list_item, null);
					Comment c = comments.get(i);
					TextView user_name = (TextView) view
							.findViewById(R.id.user_name);
					TextView time = (TextView) view.findViewById(R.id.time);
					TextView content=(TextView) view.findViewById(R.id.content);
					user_name.setText(c.getUserName());
					time.setText(c.getCreateTime());
					content.setText(c.getMessage());
					
					suggest_list.addView(view);
				}

			}
		}

	};
	/**
	 * Hidden by CountLineImp when a type 2 count is 3 lines or fewer.
	 */
	public LinearLayout updateMore;
	/**
	 * Registered under both filters in onCreate and unregistered once in onDestroy.
	 */
	public updateBroadcast uBroadcast;
	public int updateLine;

	/**
	 * Receives line counts from CountLineTextView. Type 1 is the description and updates introLine
	 * and moreIntro; type 2 updates updateLine and updateMore. A count of 3 or fewer hides the
	 * matching expand control, since 3 is the collapsed height used by the toggle.
	 */
	class CountLineImp implements CountListener {

		public void onCount(TextView tv, int type) {

			if (type == 1) {

				introLine = tv.getLineCount();
				Logger.d("gygy", "introLine=" + introLine);
				if (introLine <= 3) {
					moreIntro.setVisibility(View.GONE);
				}
			} else if (type == 2) {
				updateLine = tv.getLineCount();
				Logger.d("gygy", "updateLine=" + updateLine);
				if (updateLine <= 3) {
					updateMore.setVisibility(View.GONE);
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Clears the installed and downloaded name sets, and addDownLoadCache refills
		// Alldownloaded on the next onCreate. downloadId and downloadingResource are left alone,
		// so running downloads continue after the screen closes.
		this.unregisterReceiver(uBroadcast);

		CacheHoder.downloaded.clear();
		CacheHoder.AllinstallRes.clear();

		CacheHoder.Alldownloaded.clear();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * A bitmap that loadDrawable already has is shown at once. A null return leaves the current
	 * drawable until CallBackImpl, which holds the view, receives the image.
	 */
	public void loadImage(String Url, ImageView imageView) {
		CallBackImpl callBackImpl = new CallBackImpl(imageView, this);
		Bitmap cacheImage = asyncImageLoader.loadDrawable(Url, callBackImpl, 1,
				0);
		if (cacheImage != null) {
			imageView.setImageBitmap(cacheImage);
		}
	}

	/**
	 * Clears the rows at once, so the old comments vanish while the same comment request used
	 * after loading runs again and posts code 4 or 3.
	 */
	public void commentSuccess() {
		suggest_list.removeAllViews();
		comments.clear();
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				Logger.d("koko", "CacheHoder.cacheResourceId="
						+ CacheHoder.cacheResourceId);
				String result = PhoneClient.doGetcomment(
						mResource.resourceId, 1, 3);
				Logger.d("yiju", "result=" + result);
				if (result == null) {
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson();
					try {
						CommentList commentList = gson.fromJson(
								result, CommentList.class);
						if (commentList != null) {
							ArrayList<Comment> loaded = new ArrayList<Comment>();
							for (int i = 0; i < commentList.list.size(); i++) {
								loaded.add(commentList.list.get(i));
							}
							msg.obj = loaded;
							msg.arg1 = 4;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Dispatches on the action. Package add and remove keep AllinstallRes current, and update
	 * operate when a StoreDB row for that package has the shown resourceId. The download actions
	 * carry a resourceId extra that is compared with operate's tag, so broadcasts for other
	 * resources change nothing.
	 */
	class updateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.d("bii", "ii");
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				// The data string is "package:" followed by the name, so dropping the first 8
				// characters leaves the name: "package:com.example.app" gives "com.example.app".
				String packageName = intent.getDataString().substring(8);
				CacheHoder.AllinstallRes.add(packageName);
				StoreDB db = new StoreDB();
				Logger.d("bii", "packageName=" + packageName);
				List<Resource> list = db.getInstallResources(context,
						packageName);
				if (list != null && list.size() != 0) {

					for (int i = 0; i < list.size(); i++) {

						// The tag is null until details load; the null check stops the unboxing
						// from throwing.
						if (operate.getTag() != null && (Integer) operate.getTag() == list.get(i).resourceId) {

							operate.setTextColor(Color.rgb(120, 120, 120));
							operate.setText(getString(R.string.theme_installed));
							operate.setEnabled(false);
						}
					}
				}

			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

				// A removed package makes the button offer install again for the .apk named by the
				// matching StoreDB row. j captures the row index for the listener, and the path
				// rule is the same as in the handler's install branch.
				String packageName = intent.getDataString().substring(8);
				if (CacheHoder.AllinstallRes.contains(packageName)) {
					CacheHoder.AllinstallRes.remove(packageName);
				}
				StoreDB db = new StoreDB();
				Logger.d("bii", "packageName=" + packageName);
				final List<Resource> list = db.getInstallResources(context,
						packageName);
				if (list != null && list.size() != 0) {

					for (int i = 0; i < list.size(); i++) {
						final int j = i;
						if (operate.getTag() != null && (Integer) operate.getTag() == list.get(i).resourceId) {
							operate
									.setBackgroundResource(R.drawable.store_list_button);
							operate.setText(getString(R.string.to_install));
							operate.setEnabled(true);

							operate.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {

									// 文件
									File temp = null;
									// 判断SD卡
									if (!Environment
											.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										temp = new File(CacheHoder.appCache
												+ list.get(j).resourceName
												+ ".apk");
									} else {
										temp = new File(Constant.PATHSoft,
												list.get(j).resourceName
												+ ".apk");
									}

									String[] args = { "chmod", "705",
											temp.getAbsolutePath() };
									CommTool.exec(args);
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent
											.setDataAndType(
													Uri.fromFile(temp),
													"application/vnd.android.package-archive");
									context.startActivity(intent);
								}
							});
						}
					}
				}

			} else if (intent.getAction().equals("com.jalvaza.download")) {
				// A missing extra gives 0. Unboxing a tag that is still null throws, and the catch
				// below absorbs it.
				int resourceId = intent.getIntExtra("resourceId", 0);

				try {
					if ((Integer) operate.getTag() == resourceId) {
						// Copied into a final local so the install listener can use the name.
						final String resourceName = mResource.resourceName;
						operate.setVisibility(View.VISIBLE);
						opition.setVisibility(View.GONE);
						operate.setEnabled(true);

						operate.setText(getString(R.string.to_install));
						operate.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								// 文件
								File temp = null;
								// 判断SD卡
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									temp = new File(CacheHoder.appCache
											+ resourceName + ".apk");
								} else {
									temp = new File(Constant.PATHSoft,
											resourceName + ".apk");
								}

								String[] args = { "chmod", "705",
										temp.getAbsolutePath() };
								CommTool.exec(args);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								intent
										.setDataAndType(Uri.fromFile(temp),
												"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equals(
					"com.jalvaza.download.cancel")) {
				int cancelId = intent.getIntExtra("resourceId", 0);
				Logger.d("ppp", "cancelId =" + cancelId);
				// Acts only when the cancelled task's resource is still in downloadingResource and
				// is the one shown. The stored Resource supplies the name, id, url and price text
				// for the restart listener.
				if (CacheHoder.downloadingResource.containsKey(cancelId)
						&& Integer.valueOf(cancelId).equals(operate.getTag())) {

					final Resource resource = CacheHoder.downloadingResource
							.get(cancelId);

					operate.setVisibility(View.VISIBLE);
					opition.setVisibility(View.GONE);
					try {
						operate
								.setBackgroundResource(R.drawable.store_list_button);
						operate.setEnabled(true);

						if (mResource.price.equals("0.00")) {
							operate.setText(getString(R.string.free_download));
						} else {
							operate.setText("￥ " + resource.price);
						}
						operate.setOnClickListener(new View.OnClickListener() {
							// Restarting creates a new SoftDownload, replaces the entries in both
							// CacheHoder maps, and queues it on DownloadPool.
							public void onClick(View v) {
								operate.setVisibility(View.GONE);
								opition.setVisibility(View.VISIBLE);
								SoftDownloadListener listener = null;
								listener = new NotifyDownloadListener(context,
										resource.resourceName,
										resource.resourceId, resource);

								SoftDownload softDownload;

								softDownload = new SoftDownload(listener,
										resource.downloadUrl,
										resource.resourceName,
										resource.resourceId, mResource.classOne,
										true);

								CacheHoder.downloadId.put(resource.resourceId,
										softDownload);
								CacheHoder.downloadingResource.put(
										resource.resourceId, resource);

								DownloadPool pool = DownloadPool.getInstance();

								pool.execute(softDownload);

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (intent.getAction()
					.equals("com.jalvaza.download.progress")) {
				// Both extras default to 0. Integer.valueOf(...).equals returns false for a null
				// tag, so no separate null check is needed.
				int progressId = intent.getIntExtra("resourceId", 0);
				int progress_shuzi = intent.getIntExtra("progress", 0);
				if (Integer.valueOf(progressId).equals(operate.getTag())) {
					progress.setProgress(progress_shuzi);
					percentTxt.setText(progress_shuzi + "%");
				}

			} else if (intent.getAction().equals(
					"com.jalvaza.download.broadcast")) {

				// Only incomplete updates are handled: dwnId selects the task, and its stop flag
				// sets the icon, download_stop when stopped and download_continue when running. A
				// complete update, or an id not in downloadId, changes nothing.
				boolean isComplete;
				isComplete = intent.getBooleanExtra("complete", false);

				if (!isComplete) {

					final int downid = intent.getExtras().getInt("dwnId");

					if (CacheHoder.downloadId.get(downid) != null) {
						if (CacheHoder.downloadId.get(downid).isStop()) {

							download_stop
									.setImageResource(R.drawable.download_stop);

						} else {

							download_stop
									.setImageResource(R.drawable.download_continue);
						}
					}
				}

			}
		}
	}
	/**
	 * Lists Constant.PATHSoft for files whose name contains ".apk" after the first character, and
	 * adds each name without its last extension to Alldownloaded. For example, "Foo.apk" gives
	 * "Foo", "a.apk.tmp" gives "a.apk", and ".apk" alone is skipped because indexOf returns 0.
	 * listFiles returns null when the folder is missing or unreadable, which ends the method with
	 * nothing added.
	 */
	private void addDownLoadCache(Context context) {
		File file = new File(Constant.PATHSoft);
		File[] f=file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().indexOf(".apk") > 0) {
					return true;
				}
				return false;
			}
		});
		int length;
		if(f==null || (length = f.length) == 0){
			return;
		}
		for (int i = 0; i < length; i++) {
			int end = f[i].getName().lastIndexOf(".");
			String name = f[i].getName().substring(0, end);
			CacheHoder.Alldownloaded.add(name);
			Logger.d("已下载", "name=" + name);
		}
	}
}
