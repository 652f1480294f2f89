/*
 * Shows the detail screen for one store item and drives its download, purchase and install
 * actions. onCreate finds the views, registers updateReceiver for package install and removal and
 * for download broadcasts, and fetches the item detail on a background thread. The handler then
 * brings results back to the UI thread: message code 1 fills the screen and starts a comment fetch
 * that answers with code 4, and code 2 shows a retry panel. The button state comes from static
 * collections in CacheHoder: installed package names, downloaded file names, and the map from
 * resource id to active SoftDownload task. The receiver and the click handlers both read and
 * change these collections. mResource stays null until a detail fetch succeeds.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
 * Activity for one resource. It also acts as the CommentPopwindow listener, so a posted comment
 * reloads the comment list through commentSuccess.
 */
public class ResourceDetail extends Activity implements CommentPopwindow.CommentListenr {

	/** 得到本页的mResource对象 **/
	private Resource mResource;

	/**
	 * Pause/resume and cancel buttons inside rlOpition, the panel that replaces btnOperate while a
	 * task for this resource sits in CacheHoder.downloadId.
	 */
	private ImageButton ibDownloadStop, ibDownloadCancel;// 下载暂停
	/**
	 * Download percentage. It is set from the task's stored progress when the screen loads and
	 * from progress broadcasts afterwards.
	 */
	private ProgressBar pbProgress;
	private TextView tvSuggestTheme, tvDowns, tvAuthorName, tvPercent,
			tvUpdateTime, tvResourceTitle, tvPlugName;

	private TextView tvPlugSize, tvMoreSuggest;

	/**
	 * Once the detail loads, btnOperate carries the resource id as its tag. The receiver compares
	 * broadcast ids with that tag to decide whether an event concerns this screen.
	 */
	private Button btnReflash, btnOperate;
	private NotificationManager notificationManager;
	/**
	 * llFalse is the error panel with the retry button, and llLoading the spinner shown until a
	 * detail result arrives. llPreview holds the screenshot row and llSuggestList the inflated
	 * comment rows.
	 */
	private LinearLayout llFalse, llLoading, llMoreIntro, llPreview,
			llSuggestList, llUpdateMore;
	/**
	 * rlReceive holds the whole detail view and stays hidden until message code 1. rlOpition is
	 * the in-progress download panel.
	 */
	private RelativeLayout rlReceive, rlOpition;
	private ImageView ivImage, ivMore;
	private RatingBar rbStar;
	/** 大段内容个动态展示 **/
	private CountLineTextView description;

	private View vShareTheme;

	/**
	 * Line counts reported by CountLineImp: introLine for the description (index 1) and updateLine
	 * for the update notes (index 2).
	 */
	private int introLine, updateLine;

	/**
	 * True while the description is expanded to 1000 lines; false while it is capped at 3 lines.
	 */
	private boolean moreContent;
	private CommentPopwindow commentPopwindow;

	/**
	 * Package manager that getInstallCache uses to list installed packages.
	 */
	public PackageManager pm;

	/** 返回应用的java的集合 **/
	public List<PackageInfo> listAPK = new ArrayList<PackageInfo>();

	/** 接收安装、卸载及下载的广播 **/
	private updateReceiver uReceiver;
	/** 记录标记 **/
	private String type = null;
	/** 异步加载 **/
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/** 放入评论数据的集合 **/
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	/**
	 * requestWindowFeature runs before super.onCreate and setContentView because a window feature
	 * must be requested before any content is added. The views are looked up before any listener
	 * that uses them is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_preview);
		/** 通过context的pm包管理器来得到包管理器 **/
		pm = getPackageManager();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		/** 线性布局 **/
		llSuggestList = (LinearLayout) findViewById(R.id.suggest_list);
		llFalse = (LinearLayout) findViewById(R.id.new_false);
		llPreview = (LinearLayout) findViewById(R.id.show);
		llMoreIntro = (LinearLayout) findViewById(R.id.moreIntro);
		llLoading = (LinearLayout) findViewById(R.id.loading);
		rlReceive = (RelativeLayout) findViewById(R.id.receive_view);
		rlOpition = (RelativeLayout) findViewById(R.id.opition);
		/** textView **/
		tvSuggestTheme = (TextView) findViewById(R.id.suggest_theme);
		tvMoreSuggest = (TextView) findViewById(R.id.more_sugggest);
		tvDowns = (TextView) findViewById(R.id.download_times);
		tvAuthorName = (TextView) findViewById(R.id.author_name);
		tvPercent = (TextView) findViewById(R.id.percent_txt);
		tvResourceTitle = (TextView) findViewById(R.id.resource_title);
		tvUpdateTime = (TextView) findViewById(R.id.update_time);
		tvAuthorName = (TextView) findViewById(R.id.author_name);
		tvPlugName = (TextView) findViewById(R.id.name);
		tvPlugSize = (TextView) findViewById(R.id.size);
		vShareTheme = findViewById(R.id.share_theme);

		ibDownloadStop = (ImageButton) findViewById(R.id.download_stop);
		ibDownloadCancel = (ImageButton) findViewById(R.id.download_cancel);
		pbProgress = (ProgressBar) findViewById(R.id.progress_download);
		btnReflash = (Button) findViewById(R.id.new_reflash);
		btnOperate = (Button) findViewById(R.id.download);
		ivImage = (ImageView) findViewById(R.id.image);
		ivMore = (ImageView) findViewById(R.id.more);
		ivMore.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.content_down));

		rbStar = (RatingBar) findViewById(R.id.star);
		/** 自定义的textView **/
		description = (CountLineTextView) findViewById(R.id.intro);

		rlReceive.setVisibility(View.GONE);
		/** 首先得到传递过来的参数，然后根据参数进行 **/
		Intent intent = getIntent();
		// Only a nonzero extra replaces the shared id. When the extra is missing, the detail fetch
		// uses whatever CacheHoder.cacheResourceId held from an earlier screen.
		if (intent.getIntExtra("cacheResourceId", 0) != 0) {
			CacheHoder.cacheResourceId = intent
					.getIntExtra("cacheResourceId", 0);
		}
		// Fallback directory for APKs when external storage is not mounted. The install handlers
		// build paths as this prefix plus the resource name plus .apk, which is why the trailing
		// slash is added here.
		CacheHoder.appCache = getCacheDir() + "/";/** 存放在data中的缓存 **/
		// type is null when the caller passes no extra. It chooses the title here, the author line
		// in the handler (fixed text versus mResource.authorName) and the screenshot size.
		type = intent.getStringExtra("type");
		if (type != null) {
			// Only the soft type rescans the download directory and the installed packages, so for
			// other types the button state relies on whatever those shared sets already hold. This
			// branch also stores the device id, channel id and version name in MainTheme's static
			// fields.
			if (type.equals("soft")) {
				tvResourceTitle.setText(R.string.boutique_soft);
				/** 得到下载好的资源包名 **/
				addDownLoadCache(this);
				getInstallCache(this);
				MainTheme.sImei = ((TelephonyManager) (this
						.getSystemService(Context.TELEPHONY_SERVICE)))
						.getDeviceId();
				MainTheme.sChannelId = getResources().getString(
						R.string.channel_id);
				MainTheme.sVersion = getResources().getString(
						R.string.versionName);
			} else if (type.equals("game")) {
				tvResourceTitle.setText(R.string.boutique_game);
			} else if (type.equals("plug")) {
				tvResourceTitle.setText(R.string.boutique_plug);
			} else if (type.equals("trends")) {
				tvResourceTitle.setText(R.string.live_wallpaper);
			}
		}

		// Opens the full comment list. The link is only made visible once three or more comments
		// are shown.
		tvMoreSuggest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResourceDetail.this,
						AllCommentsActivity.class);
				startActivity(intent);
			}
		});

		// Toggles the task registered under this resource id. A stopped task is marked running and
		// handed to DownloadPool again; a running task only gets its stop flag set. The icon shows
		// what the next tap will do. Nothing happens if no task is registered.
		ibDownloadStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CacheHoder.downloadId.containsKey(mResource.resourceId)) {
					if (CacheHoder.downloadId.get(mResource.resourceId)
							.isStop()) {
						ibDownloadStop.setImageResource(R.drawable.download_stop);
						/** 得到下载对象 **/
						CacheHoder.downloadId.get(mResource.resourceId)
								.setStop(false);
						CacheHoder.downloadId.get(mResource.resourceId)
								.setFirst(false);
						/** 执行下载 **/
						DownloadPool pool = DownloadPool.getInstance();
						pool.execute(CacheHoder.downloadId.get(mResource.resourceId));
					} else {
						ibDownloadStop
								.setImageResource(R.drawable.download_continue);
						CacheHoder.downloadId.get(mResource.resourceId)
								.setStop(true);
						CacheHoder.downloadId.get(mResource.resourceId)
								.setFirst(false);
					}
				}
			}
		});

		// Resets the progress UI and restores btnOperate. It then stops the task, removes it from
		// downloadId and cancels its notification, whose id is the resource id. This activity's
		// receiver also catches the cancel broadcast, drops the resource from downloadingResource
		// and rebuilds the download button.
		ibDownloadCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 先设置百分比为0 **/
				pbProgress.setProgress(0);
				tvPercent.setText("0%");
				ibDownloadCancel
						.setImageResource(R.drawable.download_cancel);
				btnOperate.setVisibility(View.VISIBLE);
				rlOpition.setVisibility(View.GONE);
				if (CacheHoder.downloadId.containsKey(new Integer(
						mResource.resourceId))) {
					/** 首先讲中值设置为true,然后将当前资源移除map表中 **/
					CacheHoder.downloadId.get(mResource.resourceId).setStop(
							true);
					CacheHoder.downloadId.remove(mResource.resourceId);
					/** 取消掉notification的提醒 **/
					notificationManager.cancel(mResource.resourceId);
				}
				Intent cancleDownIntent = new Intent();
				cancleDownIntent.setAction("com.jalvaza.download.cancel");
				cancleDownIntent.putExtra("resourceId",
						mResource.getResourceId());
				sendBroadcast(cancleDownIntent);
			}
		});

		// Package broadcasts carry a package: URI, so the filter must declare that data scheme or
		// they would not match. Download events arrive on a separate filter with no data scheme.
		// The same receiver object is registered for both filters.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addDataScheme("package");

		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.jalvaza.download");
		downFilter.addAction("com.jalvaza.download.cancel");
		downFilter.addAction("com.jalvaza.downloading");
		downFilter.addAction("com.jalvaza.download.progress");
		uReceiver = new updateReceiver();
		registerReceiver(uReceiver, intentFilter);
		registerReceiver(uReceiver, downFilter);

		// Expands or collapses the description. The cap of 3 lines matches the threshold
		// CountLineImp uses to hide this row, so the row only appears when the collapsed text
		// hides something.
		llMoreIntro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreContent == false) {
					description.setMaxLines(1000);
					ivMore.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.content_up));
					moreContent = true;
				} else {
					description.setMaxLines(3);
					ivMore.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.content_down));
					moreContent = false;
				}
			}
		});
		// Fetches the detail off the UI thread. Code 2 covers both a null result and any exception
		// while parsing or reading the parsed object. Code 1 is sent only after mResource and the
		// shared caches are set, so the handler can read them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String result = PhoneClient.doPostDetail(Constant.mType,
						Constant.mPhoneType, CacheHoder.cacheResourceId);
				if (result == null) // 说明是网络异常
				{
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson(); /** google体统的json解析工具 **/
					try {
						ResourceList mResourceList = gson.fromJson(result,
								ResourceList.class);
						mResource = mResourceList.resourceDetail;
						// Maps the package name to the resource id so that a PACKAGE_ADDED
						// broadcast can be traced back to this resource.
						CacheHoder.cacheMap.put(mResource.packageName,
								mResource.resourceId);
						CacheHoder.cacheResource = mResourceList.resourceDetail;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}

				}
			}
		}).start();
	}

	/** 设置handler 用来刷新界面内容 */
	Handler handler = new Handler() {

		// Runs on the UI thread and branches on arg1: 1 means the detail is ready, 2 means the
		// detail fetch failed, 4 means a comment list is in msg.obj. Code 1 also attaches every
		// listener that needs mResource, because mResource is only known to be set from here.
		@Override
		public void handleMessage(Message msg) {

			int x = msg.arg1;

			if (x == 1) {
				llLoading.setVisibility(View.GONE);
				rlReceive.setVisibility(View.VISIBLE);
				/** 得到图片的地址，进行网络交互获取图片并设置图片 ，设置图片的 **/
				loadImage(mResource.iconUrl, ivImage);
				/** 添加作者，标题，下载次数，升序时间，插件大小，操作按钮 **/
				if (type != null) {
					// When a type was given, the author line shows a fixed string instead of the
					// resource's own author name.
					tvAuthorName.setText(getString(R.string.author_name)
							+ getString(R.string.jalvaza_technology));
				} else {
					tvAuthorName.setText(getString(R.string.author_name)
							+ mResource.authorName);
				}

				tvPlugName.setText(mResource.resourceName);
				tvUpdateTime.setText(getString(R.string.update_date)
						+ mResource.updateAt);
				tvDowns.setText(getString(R.string.load_times)
						+ (mResource.downs + 1000));
				// fileSize is read as an integer count shown in KB. Below 1024 it is printed as
				// is, so "800" shows 800KB. Otherwise "1500" gives 1500/1024 = 1.46484375, which
				// is formatted with at most two fraction digits as 1.46MB.
				if (Integer.parseInt(mResource.fileSize) < 1024) {
					tvPlugSize.setText(getString(R.string.resource_content)
							+ mResource.fileSize + "KB");
				} else {
					float c = Integer.parseInt(mResource.fileSize) / 1024f;
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(2);
					tvPlugSize.setText(getString(R.string.resource_content)
							+ nf.format(c) + "MB");
				}
				// Shares a text message through the system chooser. The lead-in strings depend on
				// whether classOne equals 50054, and both variants end with the same download link
				// built from the resource id.
				vShareTheme.setOnClickListener(new OnClickListener() {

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
													+ "http://wap.appstore.example/store/zhuti/down/id/"
													+ mResource.resourceId
													+ "/mid/" + 13204);
						} else {
							intentshare.putExtra(Intent.EXTRA_TEXT,
									(getString(R.string.share_txt_3)
											+ mResource.resourceName
											+ getString(R.string.share_txt_4) + "http://wap.appstore.example/store/zhuti/down/id/"
											+ mResource.resourceId + "/mid/"
											+ 13204));
						}

						startActivity(Intent.createChooser(intentshare,
								getString(R.string.share_way)));

					}
				});
				rbStar.setRating(mResource.star);
				// Index 1 tells CountLineImp that this view is the description, so once it is laid
				// out the expand row can be hidden for short text.
				CountLineImp countLineImp = new CountLineImp();
				description.setCountListener(countLineImp, 1);
				description.setText(mResource.description);
				// The tag lets the receiver match broadcast ids to the resource on screen.
				btnOperate.setTag(mResource.resourceId);

				// The button state is chosen in priority order. Installed gives a grey, disabled
				// button. A downloaded file with no queued task gives an install button. Any
				// queued task gives the progress panel with the stored percentage and a pause or
				// resume icon. Otherwise the button offers a free download or a purchase.
				// Downloaded files are matched by resourceName, installed apps by packageName.
				if (CacheHoder.AllinstallRes
						.contains(mResource.packageName)) {
					btnOperate.setTextColor(Color.rgb(120, 120, 120));
					btnOperate.setText(R.string.theme_installed);
					btnOperate.setEnabled(false);
				} else if (CacheHoder.Alldownloaded
						.contains(mResource.resourceName)
						&& !CacheHoder.AllinstallRes
								.contains(mResource.packageName))
					if (!CacheHoder.downloadId.containsKey(new Integer(
							mResource.resourceId))) {// 说明没有在下载队列中加载
						btnOperate.setEnabled(true);
						btnOperate.setText(R.string.to_install);
						// When external storage is mounted, the APK directory is chosen from
						// classOne; otherwise the internal cache prefix is used. In every case the
						// file is named resourceName.apk, the same form addDownLoadCache strips
						// back to the name.
						btnOperate.setOnClickListener(new OnClickListener() {
							File f;

							@Override
							public void onClick(View v) {
								/**
								 * 跳转到安装的界面
								 * **/
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
									if (mResource.classOne == 50054) {
										f = new File(
												Constant.PATHTheme,
												mResource.resourceName + ".apk");
									} else if (mResource.classOne == 50058) {
										f = new File(
												Constant.PATHPlug,
												mResource.resourceName + ".apk");
									} else if (mResource.classOne == 50096) {
										f = new File(Constant.PATHBizhi,
												mResource.resourceName + ".apk");
									} else {// 软件
										f = new File(
												Constant.PATHSoft,
												mResource.resourceName + ".apk");
									}
								} else {
									f = new File(CacheHoder.appCache
											+ mResource.resourceName + ".apk");
								}
								// Sets mode 705 on the file, giving others read and execute,
								// before the system installer is asked to open it.
								String[] command = { "chmod", "705",
										f.getAbsolutePath() }; // 添加其所有的读取权限
								CommTool.exec(command);
								Intent intent = new Intent();
								// ACTION_VIEW with the package-archive MIME type opens the system
								// installer for this file.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(f),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						});
					} else {
						// 说明已经下载了资源
						btnOperate.setVisibility(View.GONE);
						// The file exists but a task is still registered, so the progress panel
						// shows the task's last progress. The icon shows resume for a stopped task
						// and pause for a running one.
						rlOpition.setVisibility(View.VISIBLE);
						if (CacheHoder.downloadId.get(mResource.resourceId)
								.isStop()) {
							tvPercent.setText(CacheHoder.downloadId
									.get(
											new Integer(mResource.resourceId))
									.getProgress() + "%");
							pbProgress.setProgress(CacheHoder.downloadId
									.get(
											new Integer(mResource.resourceId))
									.getProgress());
							ibDownloadStop
									.setImageResource(R.drawable.download_continue);
						} else {
							tvPercent.setText(CacheHoder.downloadId
									.get(
											new Integer(mResource.resourceId))
									.getProgress() + "%");
							pbProgress.setProgress(CacheHoder.downloadId
									.get(
											new Integer(mResource.resourceId))
									.getProgress());
							ibDownloadStop
									.setImageResource(R.drawable.download_stop);
						}

					}
				else if (CacheHoder.downloadId.containsKey(mResource.resourceId)) {
					// 传递过来的resourceId属于下载队列之中
					btnOperate.setVisibility(View.GONE);
					rlOpition.setVisibility(View.VISIBLE);
					if (CacheHoder.downloadId.get(mResource.resourceId)
							.isStop()) {
						tvPercent.setText(CacheHoder.downloadId
								.get(
										new Integer(mResource.resourceId))
								.getProgress() + "%");
						pbProgress.setProgress(CacheHoder.downloadId.get(
								new Integer(mResource.resourceId))
								.getProgress());
						ibDownloadStop
								.setImageResource(R.drawable.download_continue);

					} else {
						tvPercent.setText(CacheHoder.downloadId
								.get(
										new Integer(mResource.resourceId))
								.getProgress() + "%");
						pbProgress.setProgress(CacheHoder.downloadId.get(
								new Integer(mResource.resourceId))
								.getProgress());
						ibDownloadStop
								.setImageResource(R.drawable.download_stop);
					}
				} else {
					btnOperate.setEnabled(true);
					// Only the exact string 0.00 counts as free. Any other price text, such as 0
					// or 0.0, takes the purchase path.
					if (mResource.price.equals("0.00")) {
						btnOperate.setText(R.string.free_download);
						btnOperate.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Hides the tapped button and shows the progress panel before the
								// task is even created.
								v.setVisibility(View.GONE);
								rlOpition.setVisibility(View.VISIBLE);
								ibDownloadStop.setImageResource(R.drawable.download_stop);
								/** 添加一个 监听器 **/
								SoftDownloadListener listener = new NotifyDownloadListener(
										ResourceDetail.this,
										mResource.resourceName,
										mResource.resourceId, mResource);
								SoftDownload softDownload = new SoftDownload(
										listener, mResource.downloadUrl,
										mResource.resourceName,
										mResource.resourceId, mResource.classOne, true);
								// The task is registered in downloadId and downloadingResource
								// before it starts, so the pause, cancel and receiver code can
								// find it by resource id. The downloading broadcast announces the
								// start to other listeners.
								CacheHoder.downloadId.put(mResource.resourceId,
										softDownload);
								CacheHoder.downloadingResource.put(
										mResource.resourceId, mResource);
								Intent downloadIntent = new Intent();
								downloadIntent
										.setAction("com.jalvaza.downloading");
								downloadIntent.putExtra("resourceId",
										mResource.getResourceId());
								sendBroadcast(downloadIntent);
								DownloadPool pool = DownloadPool.getInstance();
								pool.execute(softDownload);
							}
						});
					} else {
						btnOperate.setText("￥ " + mResource.price);
						btnOperate.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(final View v) {
								/** 首先判断是否登录 **/
								if (Constant.UID != null && Constant.session != null
										&& Constant.uid != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											ResourceDetail.this);
									builder.setMessage(getString(R.string.current_price)
											+ "￥ " + mResource.price);
									builder.setTitle(getString(R.string.whether_buy));
									builder.setPositiveButton(
											getString(R.string.buy_theme),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// 拿服务端返回的数据
													try {
														// Asks the server whether this user has already
														// paid, then parses the reply into isPay. A parse
														// failure leaves is null, so the outer catch ends
														// the click without starting anything.
														String isPayString = PhoneClient
																.isBuy(
																		mResource.resourceId,
																		Constant.uid);
														Logger.d("kaoy", isPayString);
														Gson gson = new Gson();
														isPay is = null;
														try {
															is = gson.fromJson(isPayString, isPay.class);
														} catch (Exception e) {
															e.printStackTrace();
														}
														// Ispay T means already paid. The download starts at
														// once, and the button is disabled with the loading
														// text.
														if (is.getIspay().equals("T")) {
															/** 已经付款了，直接下载 **/
															SoftDownloadListener listener = new NotifyDownloadListener(
																	ResourceDetail.this,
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
																	.put(mResource.resourceId, softDownload);
															CacheHoder.downloadingResource
																	.put(mResource.resourceId,
																			mResource);
															v.setEnabled(false);
															((Button) v)
																	.setText(R.string.loading_now);
															Intent downloadIntent = new Intent();
															downloadIntent
																	.setAction("com.jalvaza.downloading");
															downloadIntent
																	.putExtra(
																			"resourceId",
																			mResource.getResourceId());
															sendBroadcast(downloadIntent);
															DownloadPool pool = DownloadPool
																	.getInstance();
															pool.execute(softDownload);
														} else {
															/** 还没有付款,开始购买程序 **/
															String resultString = LoadUrl
																	.buyTheme(
																			mResource.price,
																			mResource.resourceId);
															// If the item is not yet paid, LoadUrl.buyTheme
															// attempts the purchase. Replies 1002, 1005 and 1000
															// each show their own error toast and stop. A reply
															// of 1 starts the download. Any other reply leaves
															// the screen unchanged.
															if (resultString
																	.equals("1002")) {
																Toast.makeText(
																		ResourceDetail.this,
																		getString(R.string.user_not_exist),
																		Toast.LENGTH_LONG)
																		.show();
																return;
															} else if (resultString
																	.equals("1005")) {
																Toast.makeText(
																		ResourceDetail.this,
																		getString(R.string.not_sufficient_funds),
																		Toast.LENGTH_LONG)
																		.show();
																return;
															} else if (resultString
																	.equals("1000")) {
																Toast.makeText(
																		ResourceDetail.this,
																		getString(R.string.fail_pay),
																		Toast.LENGTH_LONG)
																		.show();
																return;
															} else if (resultString
																	.equals("1")) {
																SoftDownloadListener listener = new NotifyDownloadListener(
																		ResourceDetail.this,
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
																		.put(mResource.resourceId,
																				softDownload);
																CacheHoder.downloadingResource
																		.put(mResource.resourceId,
																				mResource);
																Intent downloadIntent = new Intent();
																downloadIntent
																		.setAction("com.jalvaza.downloading");
																downloadIntent
																		.putExtra(
																				"resourceId",
																				mResource.getResourceId());
																sendBroadcast(downloadIntent);
																DownloadPool pool = DownloadPool
																		.getInstance();
																pool.execute(softDownload);
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											});
									builder.setNegativeButton(
											getString(R.string.cancel_action),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								} else {
									// Logs only whether a session is set, not its value, then
									// sends the user back with result 110.
									Logger.d("UID", "Constant.UID =" + Constant.UID
											+ "   Constant.session set=" + (Constant.session != null)
											+ "  Constant.uid=" + Constant.uid);
									CacheHoder.isBackLogin = true;
									setResult(110);
									finish();
								}
							}
						});
					}
				}
				// Screenshots are sized in dp and multiplied by density, then truncated to ints.
				// Game items get 180x120 and all others 85x150, so at density 1.5 the 85x150 size
				// becomes 127x225 pixels. A placeholder drawable shows until loadImage delivers
				// the bitmap.
				float density = Utilities.getDensity(ResourceDetail.this);// 得到设备的分辨率
				// With no screenshots, llPreview stays empty.
				if (mResource.smallPic == null || mResource.smallPic.length == 0) {

				} else {
					for (int i = 0; i < mResource.smallPic.length; i++) {
						final int y = i;
						ImageView imageView = new ImageView(ResourceDetail.this);
						LinearLayout.LayoutParams lp = null;
						if (type != null && type.equals("game")) {
							lp = new LinearLayout.LayoutParams(
									(int) (180 * density),
									(int) (120 * density), 1);
							imageView.setImageDrawable(getResources().getDrawable(R.drawable.car));
						} else {
							lp = new LinearLayout.LayoutParams(
									(int) (85 * density),
									(int) (150 * density), 1);
							imageView.setImageDrawable(getResources().getDrawable(R.drawable.theme_loading));
						}
						lp.leftMargin = 3;
						lp.rightMargin = 3;
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ScaleType.FIT_XY);
						loadImage(mResource.smallPic[i], imageView);
						llPreview.addView(imageView);
						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// ImagePreview reads the tapped index and the picture list from
								// these static fields, so they must be set before the activity
								// starts. y is a final copy of the loop index because the listener
								// runs after the loop has finished.
								CacheHoder.clickPreview = y;
								ImagePreview.tempStrings = mResource.multiplePic;

								Intent intent = new Intent(ResourceDetail.this,
										ImagePreview.class);
								startActivity(intent);
							}
						});
					}
				}

				// Opens the comment popup with this activity as its listener.
				tvSuggestTheme.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						commentPopwindow = new CommentPopwindow(ResourceDetail.this, ResourceDetail.this, mResource.resourceId,R.style.MyDialog);
						commentPopwindow.show();
					}
				});
				
				// Loads comments only after the detail, because the request needs
				// mResource.resourceId. A null result sends code 3. A parse error is only logged
				// and sends nothing, so the comment area stays as it was.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						String result = PhoneClient.doGetcomment(
								mResource.resourceId, 1, 3);
						Logger.d("result", "result=" + result);
						if (result == null) // 说明是网络异常
						{
							msg.arg1 = 3;
							handler.sendMessage(msg);
						} else {
							Gson gson = new Gson(); /** google体统的json解析工具 **/
							try {
								CommentList commentList = gson
										.fromJson(
												result,
												CommentList.class);
								if (commentList != null) {
									// Copies the parsed comments into a new list and passes it
									// through the message, so the shared comments list is only
									// changed on the UI thread.
									ArrayList<Comment> loaded = new ArrayList<Comment>();
									for (int i = 0; i < commentList.list
											.size(); i++) {
										loaded.add(commentList.list
												.get(i));
									}
									msg.obj = loaded;
									// 解析交互完成
									msg.arg1 = 4;
									handler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}).start();

			} else if (x == 2) {// 网络异常
				llLoading.setVisibility(View.GONE);
				llFalse.setVisibility(View.VISIBLE);
				// Retry hides the error panel, shows the spinner and repeats the detail fetch with
				// the same message codes as onCreate.
				btnReflash.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llLoading.setVisibility(View.VISIBLE);
						llFalse.setVisibility(View.GONE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = handler.obtainMessage();
								String result = PhoneClient.doPostDetail(
										Constant.mType, Constant.mPhoneType,
										CacheHoder.cacheResourceId);
								Logger.d("result", "result=" + result);
								if (result == null) // 说明是网络异常
								{
									msg.arg1 = 2;
									handler.sendMessage(msg);
								} else {
									Gson gson = new Gson(); /** google体统的json解析工具 **/
									try {
										ResourceList mResourceList = gson
												.fromJson(result,
														ResourceList.class);
										mResource = mResourceList.resourceDetail;
										CacheHoder.cacheResource = mResourceList.resourceDetail;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										msg.arg1 = 2;
										handler.sendMessage(msg);
									}

								}
							}
						}).start();
					}
				});
			} else if (x == 4) {
				// A non-null list replaces the old rows. Because every row is rebuilt from
				// comments below, clearing both first keeps entries from doubling.
				if (msg.obj != null) {
					llSuggestList.removeAllViews();
					comments.clear();
					comments.addAll((ArrayList<Comment>) msg.obj);
				}
				// Three or more loaded comments reveal the link to the full list.
				if (comments.size() >= 3) {
					tvMoreSuggest.setVisibility(View.VISIBLE);
				}
				// Inflates one list_item row per comment with no parent, then adds it to
				// llSuggestList in list order.
				for (int i = 0; i < comments.size(); i++) {
					View view = LayoutInflater.from(ResourceDetail.this)
							.inflate(R.layout.list_item, null);
					Comment c = comments.get(i);
					TextView usernName = (TextView) view
							.findViewById(R.id.user_name);
					TextView time = (TextView) view.findViewById(R.id.time);
					TextView content = (TextView) view
							.findViewById(R.id.content);

					/** 设置数据 **/
					usernName.setText(c.getUserName());
					time.setText(c.getCreateTime());
					content.setText(c.getMessage());
					llSuggestList.addView(view);
				}

			}
		}
	};

	/**
	 * One unregister call removes the receiver from both filters registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uReceiver);
	}

	/**
	 * Returns at once. If the loader already holds the bitmap, it is set here; otherwise
	 * CallBackImpl, bound to the given view, is handed to the loader.
	 */
	public void loadImage(String Url, ImageView imageView) {
		CallBackImpl callBackImpl = new CallBackImpl(imageView, this);
		/** 异步加载技术 **/
		Bitmap cacheImage = asyncImageLoader.loadDrawable(Url, callBackImpl,1,0);
		if (cacheImage != null) {
			imageView.setImageBitmap(cacheImage);
		}
	}

	/**
	 * Clears the current rows right away, then refetches the comments on a background thread. The
	 * result arrives as code 4, like the first load.
	 */
	@Override
	public void commentSuccess() {
		llSuggestList.removeAllViews();
		comments.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String result = PhoneClient.doGetcomment(mResource.resourceId,
						1, 3);
				if (result == null) // 说明是网络异常
				{
					msg.arg1 = 3;
					handler.sendMessage(msg);
				} else {
					Gson gson = new Gson(); /** google体统的json解析工具 **/
					try {
						CommentList commentList = gson.fromJson(result,
								CommentList.class);
						if (commentList != null) {
							ArrayList<Comment> loaded = new ArrayList<Comment>();
							for (int i = 0; i < commentList.list.size(); i++) {
								loaded.add(commentList.list.get(i));
							}
							msg.obj = loaded;
							// 解析交互完成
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
	 * 为了判断是否已经下载当前资源了，把下载目录文件的文件名放在集合中，方便做判断
	 */
	private void addDownLoadCache(Context context) {
		// Rebuilds Alldownloaded from the file names in Constant.PATHSoft. Only names containing
		// .apk after the first character pass the filter, and the text from the last dot on is
		// dropped. For example, Game.apk gives Game, a.b.apk gives a.b, and x.apk.tmp also passes
		// and gives x.apk.
		File file = new File(Constant.PATHSoft);
		File[] f = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return (pathname.getName().indexOf(".apk") > 0);
			}
		});
		// The set is cleared before the null check, so a missing or unreadable directory
		// (listFiles returns null) still leaves it empty.
		CacheHoder.Alldownloaded.clear();
		if (f != null) {
			int length = f.length;
			if (length == 0)
				return;
			int end;
			String name;
			for (int i = 0; i < length; i++) {
				end = f[i].getName().lastIndexOf(".");
				name = f[i].getName().substring(0, end);
				CacheHoder.Alldownloaded.add(name);
			}
		}
	}

	/**
	 * 查看已经安装的插件的信息，传递一个参数，当前上下文环境对象
	 */
	public void getInstallCache(Context context) {
		/** 在获取之前，首先清空集合 **/
		CacheHoder.AllinstallRes.clear();
		// Replaces AllinstallRes with the package names of all installed packages. A flags value
		// of 0 asks for no extra package details.
		listAPK = pm.getInstalledPackages(0);
		for (int i = 0; i < listAPK.size(); i++) {
			CacheHoder.AllinstallRes.add(listAPK.get(i).packageName);
		}
	}
	
	
	/**
	 * 针对于TextView的每行的监听事件
	 */
	class CountLineImp implements CountLineTextView.CountListener {

		/**
		 * Index 1 is the description and index 2 the update notes. Text of three lines or fewer
		 * fits the collapsed height, so its expand row is hidden.
		 */
		public void onCount(TextView tv, int index) {
			if (index == 1) {
				introLine = tv.getLineCount();
				if (introLine <= 3) {
					llMoreIntro.setVisibility(View.GONE);
				}
			} else if (index == 2) {
				updateLine = tv.getLineCount();
				if (updateLine <= 3) {
					llUpdateMore.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 监听应用的安装、卸载及下载状态并更新UI界面
	 */
	class updateReceiver extends BroadcastReceiver {
		/**
		 * Dispatches on the broadcast action. Before changing views, each branch checks through
		 * btnOperate's tag or mResource.resourceId that the event concerns the resource on screen.
		 */
		public void onReceive(Context context, Intent intent) {
			/** 当应用程序安装成功过后，更新btnOperate的文字 **/
			/**
			 * 首先获得一个特殊字符串，这个特殊字符串被修饰为需要被找到的资源的packageName
			 */
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string is package: followed by the package name. Skipping the 8
				// characters of that prefix keeps only the name, so package:a.b.c gives a.b.c.
				String packageName = intent.getDataString().substring(8);
				/** 首先将安装成功的应用添加进入AllinstallRes集合 **/
				CacheHoder.AllinstallRes.add(packageName);
				StoreDB db = new StoreDB();
				Logger.d("packageName", "packageName=" + packageName);
				// StoreDB can return several stored resources for one package. Any resource whose
				// id equals the button tag turns the button grey and disabled and clears that
				// resource's notification.
				List<Resource> list = db.getInstallResources(context,
						packageName);
				
				if(list==null||list.size()==0){
					/** do nothing */
				}else{
					for(int i=0;i<list.size();i++){
						if (btnOperate.getTag() != null && Integer.valueOf(btnOperate
								.getTag().toString()) == list.get(i).resourceId) {
							notificationManager
									.cancel(list.get(i).resourceId);
							btnOperate.setTextColor(Color.rgb(120, 120, 120));
							btnOperate.setText(R.string.theme_installed);
							btnOperate.setEnabled(false);
						}
							
					}
				}
				// Second check that uses the package name to resource id map filled when the
				// detail loaded, compared with the tag as strings.
				if (CacheHoder.cacheMap != null
						&& CacheHoder.cacheMap.containsKey(packageName)) {
					Logger.d("packageName", "packageName=" + packageName);
					if (btnOperate.getTag() != null && btnOperate.getTag().toString().equals(
							CacheHoder.cacheMap.get(packageName).toString())) {
						notificationManager.cancel(mResource.resourceId);
						btnOperate.setTextColor(Color.rgb(120, 120, 120));
						btnOperate.setText(R.string.theme_installed);
						btnOperate.setEnabled(false);
					}
				}

			} else if (intent.getAction().equals(
					"android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString().substring(8);
				// Cancels this screen's notification for any removed package, before checking
				// which package it was.
				if (mResource != null)
					notificationManager.cancel(mResource.resourceId);
				/** 首先将卸载的资源从集合中删除，2. notification 3.手动设置按钮 **/
				if (CacheHoder.AllinstallRes.contains(packageName)) {
					CacheHoder.AllinstallRes.remove(packageName);
				}
				StoreDB db = new StoreDB();
				Logger.d("packageName", "packageName=" + packageName);
				final List<Resource> list = db.getInstallResources(context,
						packageName);
				if (list == null || list.size() == 0) {
					/** do nothing */
				} else {
					for (int i = 0; i < list.size(); i++) {
						final int j = i;
						// When the removed package belongs to this resource, the button goes back
						// to install and reopens the downloaded APK. j is a final copy of i so the
						// listener can read the list entry.
						if (btnOperate.getTag() != null && Integer.valueOf(btnOperate
								.getTag().toString()) == list.get(i).resourceId) {
							btnOperate.setTextColor(Color.rgb(255, 255, 255));
							btnOperate.setText(R.string.to_install);
							btnOperate.setEnabled(true);
							btnOperate
									.setOnClickListener(new OnClickListener() {
										File f;

										@Override
										public void onClick(View v) {
											/**
											 * 跳转到安装的界面
											 * **/
											if (Environment
													.getExternalStorageState()
													.equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
												if (mResource.classOne == 50054) {
													f = new File(
															Constant.PATHTheme,
															list.get(j).resourceName
																	+ ".apk");
												} else if (mResource.classOne == 50058) {
													f = new File(
															Constant.PATHPlug,
															list.get(j).resourceName
																	+ ".apk");
												} else if (mResource.classOne == 50096) {
													f = new File(
															Constant.PATHBizhi,
															mResource.resourceName
																	+ ".apk");
												} else {// 软件
													f = new File(
															Constant.PATHSoft,
															mResource.resourceName
																	+ ".apk");
												}
											} else {
												f = new File(
														CacheHoder.appCache
																+ list.get(j).resourceName
																+ ".apk");
											}
											String[] command = { "chmod",
													"705", f.getAbsolutePath() }; // 添加其所有的读取权限
											CommTool.exec(command);
											Intent intent = new Intent();// 在Activity意外启动安装apk的程序
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(android.content.Intent.ACTION_VIEW);
											intent.setDataAndType(
													Uri.fromFile(f),
													"application/vnd.android.package-archive");
											context.startActivity(intent);
										}
									});

						}
					}
				}

			} else if (intent.getAction().equals("com.jalvaza.download")) {
				// Sent when a download finishes. Names that contain a path separator are ignored,
				// so resourceName is only ever used as a bare file name inside the chosen
				// directory.
				int resourceId = intent.getIntExtra("resourceId", 0);
				final String resourceName = intent
						.getStringExtra("resourceName");
				if (resourceName != null
						&& resourceName.indexOf(File.separatorChar) >= 0) {
					return;
				}
				// If btnOperate has no tag yet because the detail has not loaded, the exception is
				// caught and the broadcast has no effect.
				try {
					if (Integer
							.parseInt(btnOperate
									.getTag().toString()) == resourceId) {
						btnOperate.setVisibility(View.VISIBLE);
						rlOpition.setVisibility(View.GONE);
						btnOperate.setTextColor(Color.rgb(255, 255, 255));

						btnOperate.setEnabled(true);
						btnOperate.setText(R.string.to_install);
						btnOperate.setOnClickListener(new OnClickListener() {
							File f;

							@Override
							public void onClick(View v) {
								/**
								 * 跳转到安装的界面
								 * **/
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {// 判断sdcard是否存在
									if (mResource.classOne == 50054) {
										f = new File(Constant.PATHTheme,
												resourceName + ".apk");
									} else if (mResource.classOne == 50058) {
										f = new File(Constant.PATHPlug,
												resourceName + ".apk");
									} else if (mResource.classOne == 50096) {
										f = new File(Constant.PATHBizhi,
												mResource.resourceName + ".apk");
									} else {// 软件
										f = new File(Constant.PATHSoft,
												mResource.resourceName + ".apk");
									}
								} else {
									f = new File(CacheHoder.appCache
											+ resourceName + ".apk");
								}

								String[] command = { "chmod", "705",
										f.getAbsolutePath() }; // 添加其所有的读取权限
								CommTool.exec(command);
								Intent intent = new Intent();// 在Activity意外启动安装apk的程序
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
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
				int resourceId = intent.getIntExtra("resourceId", 0);
				Logger.d("resourceID", "cancelId =" + resourceId);
				// Only resources still listed as downloading are handled. The entry is removed
				// even when it is not the resource on screen.
				if (CacheHoder.downloadingResource.containsKey(resourceId)) {
					final Resource resource = CacheHoder.downloadingResource
							.get(resourceId);
					CacheHoder.downloadingResource.remove(resourceId);
					if (mResource == null || resourceId != mResource.resourceId)
						return;
					btnOperate.setVisibility(View.VISIBLE);
					rlOpition.setVisibility(View.GONE);
					try {
						btnOperate.setTextColor(Color.rgb(255, 255, 255));
						btnOperate.setEnabled(true);
						if (mResource.price.equals("0.00"))
							btnOperate.setText(R.string.free_download);
						else
							btnOperate.setText("￥ " + resource.price);
						// Restarting after a cancel builds a fresh task from the cached Resource,
						// because the old task was removed from downloadId.
						btnOperate.setOnClickListener(new OnClickListener() {
							/** 点击监听事件 **/

							@Override
							public void onClick(final View v) {
								btnOperate.setVisibility(View.GONE);
								rlOpition.setVisibility(View.VISIBLE);
								tvPercent.setText("0%");
								pbProgress.setProgress(0);
								ibDownloadStop
										.setImageResource(R.drawable.download_stop);
								/** 添加一个 监听器 **/
								SoftDownloadListener listener = new NotifyDownloadListener(
										context, resource.resourceName,
										resource.resourceId, resource);
								SoftDownload softDownload = new SoftDownload(
										listener, resource.downloadUrl,
										resource.resourceName,
										resource.resourceId,
										mResource.classOne, true);
								CacheHoder.downloadId.put(resource.resourceId,
										softDownload);
								CacheHoder.downloadingResource.put(
										resource.resourceId, resource);
								Intent downloadIntent = new Intent();
								downloadIntent.setAction("com.jalvaza.downloading");
								downloadIntent.putExtra("resourceId",
										mResource.getResourceId());
								sendBroadcast(downloadIntent);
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
				// Progress broadcasts move the bar and percentage only for the resource on screen.
				// Missing extras read as 0.
				int resourceId = intent.getIntExtra("resourceId", 0);
				if (mResource != null && resourceId == mResource.resourceId) {
					int progress = intent.getIntExtra("progress", 0);
					pbProgress.setProgress(progress);
					tvPercent.setText(progress + "%");
				}
			} else if (intent.getAction().equals(
					"com.jalvaza.download.broadcast")) {
				Boolean isComplete = intent.getBooleanExtra("complete", false);
				if (!isComplete) {
					int downid = intent.getExtras().getInt("dwnId");
					if (CacheHoder.downloadId.get(downid) != null) {
						if (CacheHoder.downloadId.get(downid).isStop()) {
							ibDownloadStop
									.setImageResource(R.drawable.download_stop);
						} else {
							ibDownloadStop
									.setImageResource(R.drawable.download_continue);
						}
					}
				}
			}
		}
	}
}
