/*
 * Binds each theme Resource to a recycled list row, showing its icon, name, size and rating, plus
 * an action button whose state comes from the shared CacheHoder download and install caches. Icons
 * come from the parent's per-resource bitmap cache. When a bitmap is missing, an ImageLoader runs
 * on the worker pool and reports back through mImageHandler to handleMessage, which caches the
 * bitmap and repaints the row found by its resource-ID tag. Depending on state, the button opens
 * the package installer for a downloaded file, shows progress, or starts a free download. For a
 * priced item it asks for confirmation, checks purchase state, buys and then downloads.
 * setListView must be called before any image message arrives, since handleMessage looks rows up
 * in mListView.
 */
package com.jalvaza.store.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.store.context.LoadUrl;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.isPay;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class NewZhuantiThemeAdapter extends ThemeParentAdapter {

	/**
	 * Used for dialogs, toasts and startActivity; the login branch casts it to Activity, so that
	 * path needs an Activity context.
	 */
	private Context context;

	public NewZhuantiThemeAdapter(Context context, List<Resource> resources) {
		super(context, resources);

		this.context = context;
	}

	/**
	 * Must be set before image results come back, because handleMessage dereferences mListView to
	 * find the row to repaint.
	 */
	public void setListView(AbsListView lv) {
		this.mListView = lv;
	}

	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		// -1 means the view has no earlier binding; otherwise it holds the Integer resource ID
		// that the end of this method stored as the row tag.
		int preId = -1;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.theme_item, null);
		} else {
			// 取出上次绑定的资源ID
			Object obj = convertView.getTag();
			if (obj != null) {
				preId = ((Integer) obj).intValue();
			}
		}
		final Resource resource = (Resource) getItem(position);
		ImageView picImg = (ImageView) convertView
				.findViewById(R.id.theme_image);
		TextView themeName = (TextView) convertView.findViewById(R.id.theme_name);
		TextView themeSize = (TextView) convertView.findViewById(R.id.theme_size);
		final Button themePrice = (Button) convertView
				.findViewById(R.id.theme_price);
		RatingBar star = (RatingBar) convertView.findViewById(R.id.theme_star);
		final int id = resource.resourceId;
		// Image work is redone only when a recycled row now shows a different resource: the loader
		// registered for the old ID is dropped first. Rebinding the same resource leaves the
		// current picture and loader alone.
		if (preId != resource.resourceId) {
			// 移除前一个加载线程
			if (preId != -1)
				this.removeWorker(preId);

			Bitmap bm = this.getBitmap(resource.resourceId);
			if (bm != null) {
				picImg.setImageBitmap(bm);
			} else {
				// 显示加载图标
				picImg.setImageResource(R.drawable.theme_loading);
				// Both ID arguments are the same resource ID; the loader's result reaches
				// handleMessage through mImageHandler.
				this.loadImage(resource.resourceId, id, resource.pic, mImageHandler);
			}
		} else {
			// 不用做什么
			int i = resource.resourceId;
		}

		themeName.setText(resource.resourceName);
		// 格式化文件大小,小于1MB说明单位换成KB
		if (Integer.parseInt(resource.fileSize) < 1024) {
			// fileSize is a numeric string in KB, and parseInt throws on non-numeric text; for
			// example "500" shows as (500KB).
			themeSize
					.setText("(" +
							resource.fileSize
							+ "KB" + ")");
		} else {
			// Sizes of 1024 KB and up become MB: "1536" gives 1536/1024f = 1.5 and shows as
			// (1.5MB).
			float fileSize = Integer
					.parseInt(resource.fileSize) / 1024f;
			NumberFormat lFormat = NumberFormat.getInstance();
			// Caps output at two decimals, so 1100 KB (1.07421875) displays as 1.07, with the
			// default locale's separator.
			lFormat.setMaximumFractionDigits(2);
			themeSize.setText("(" + lFormat.format(fileSize)
					+ "MB" + ")");
		}
		// Reset on every bind because a recycled row may still carry the disabled background set
		// by the installed branch.
		themePrice.setBackgroundResource(R.drawable.store_list_button);
		// The button's tag is a String such as "42abc" while the row's tag is the Integer 42, so
		// findViewWithTag(42) in handleMessage resolves to the row, not the button.
		themePrice.setTag(resource.resourceId + "abc");
		star.setRating(resource.star);
		final String name = resource.resourceName;

		// Branch order sets precedence: installed first, then downloaded but neither installed nor
		// downloading, then downloading, then available to get.
		if (CacheHoder.AllinstallRes.contains(resource.packageName)) {
  			Logger.d("xu", "yianzhuan=");
			themePrice.setBackgroundResource(R.drawable.store_list_button_disable);
			themePrice.setText(R.string.theme_installed);
			themePrice.setEnabled(false);
		}
		// 已下载
		// 未安装
		else if (CacheHoder.Alldownloaded.contains(resource.resourceName)
				&& !CacheHoder.AllinstallRes.contains(resource.packageName)
				&& !CacheHoder.downloadId.containsKey(new Integer(resource.resourceId))) {
			themePrice.setEnabled(true);
			themePrice.setText(R.string.to_install);
			themePrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops unless the name has no directory part; "a/b" yields getName "b" and is
					// rejected, so the built path stays inside the chosen folder.
					if (!isPlainFileName(resource.resourceName)) {
						return;
					}
					File f = null;
					// With external storage unmounted, the file is taken from the app cache, with
					// the name concatenated directly onto appCache. Otherwise classOne picks the
					// folder, and any value not listed falls back to PATHSoft.
					int classOne = resource.classOne;
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						f = new File(CacheHoder.appCache + resource.resourceName + ".apk");
					} else if (classOne == 50054) {
						f = new File(Constant.PATHTheme, resource.resourceName
								+ ".apk");
					}
					else if (classOne == 50096) {
						f = new File(Constant.PATHBizhi, resource.resourceName
								+ ".apk");
					} else if (classOne == 50058) {
						f = new File(Constant.PATHPlug, resource.resourceName
								+ ".apk");
					} else {
						f = new File(Constant.PATHSoft, resource.resourceName
								+ ".apk");
					}
					// Mode 705 gives other users read and execute access, so the separate
					// installer process can open the file.
					String[] command = { "chmod", "705", f.getAbsolutePath() };
					CommTool.exec(command);
					Intent intent = new Intent();
					// Required because context is not guaranteed to be an Activity when launching
					// the installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);

					intent.setDataAndType(Uri.fromFile(f),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			});
		}
		// 正在下载
		else if (CacheHoder.downloadId.containsKey(new Integer(
				resource.resourceId))) {
			// An entry in CacheHoder.downloadId for this resource means a download is running, so
			// the button stays disabled.
			themePrice.setEnabled(false);
			themePrice.setText(R.string.loading_now);
		} else {
			themePrice.setEnabled(true);
			if (resource.price.equals("0.00")) {
				themePrice.setText(R.string.theme_free);
				themePrice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts a download without any payment or login check.
						CacheHoder.cacheResourceId = resource.resourceId;
						SoftDownloadListener listener = new NotifyDownloadListener(
								context, name, id, resource);
						SoftDownload softDownload = new SoftDownload(
								listener, resource.downloadUrl, name, id,
								resource.classOne,true);
						// Entries are registered before execute, so any redraw during the download
						// lands in the downloading branch above.
						CacheHoder.downloadId.put(id, softDownload);
						CacheHoder.downloadingResource.put(id, resource);
						v.setEnabled(false);
						((Button) v).setText(R.string.loading_now);

						DownloadPool pool = DownloadPool.getInstance();
						pool.execute(softDownload);
					}
				});
			} else {
				
				themePrice.setEnabled(true);
				
				if (resource.price.equals("0.00")) {
					themePrice.setText(R.string.theme_free);
					themePrice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CacheHoder.cacheResourceId = resource.resourceId;
							SoftDownloadListener listener = new NotifyDownloadListener(
									context, name, id, resource);
							SoftDownload softDownload = new SoftDownload(
									listener, resource.downloadUrl, name, id,
									resource.classOne,true);
							CacheHoder.downloadId.put(id, softDownload);
							CacheHoder.downloadingResource.put(id, resource);

							v.setEnabled(false);
							((Button) v).setText(R.string.loading_now);

							DownloadPool pool = DownloadPool.getInstance();
							pool.execute(softDownload);
						}
					});
				} else {

					// A priced item shows its price; clicking it requires the three login values
					// checked below.
					themePrice.setText("￥ " + resource.price);
					themePrice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							CacheHoder.cacheResourceId = resource.resourceId;
							// Purchase is offered only when UID, session and uid are all non-null.
							if (Constant.UID != null && Constant.session != null && Constant.uid != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(context
										.getString(R.string.current_price)
										+ "￥ " + resource.price);
								builder.setTitle(R.string.whether_buy);
								builder.setPositiveButton(
										R.string.buy_theme,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												try {
												// Runs synchronously inside the dialog callback; any
												// exception from here on is caught and printed at
												// the end, leaving the button unchanged.
												String json = PhoneClient.isBuy(resource.resourceId, Constant.uid);
												Logger.d("kaoy", json);
												isPay bean = null;
												Gson gson = new Gson();
												try {
													 bean = gson.fromJson(json, isPay.class);
												} catch (Exception e) {
												}
												// Only the exact string "T" skips buyTheme and
												// downloads directly.
												if (bean.getIspay().equals("T")) {
													// 已购买，马上下载
													SoftDownloadListener listener = new NotifyDownloadListener(
															context, name, id,
															resource);
													SoftDownload softDownload = new SoftDownload(
															listener,
															resource.downloadUrl,
															name, id,
															resource.classOne,true);
													CacheHoder.downloadId.put(
															id,
															softDownload);
													CacheHoder.downloadingResource
															.put(id, resource);
													// v was declared final in the outer onClick so this
													// nested callback can disable the clicked button.
													v.setEnabled(false);
													((Button) v)
															.setText(R.string.loading_now);

													DownloadPool pool = DownloadPool
															.getInstance();
													pool.execute(softDownload);
												}
												else {
													// The returned string is matched against fixed
													// codes: 1002, 1005 and 1000 each show a long toast,
													// "1" starts the download, and any other value does
													// nothing.
													String result = LoadUrl.buyTheme(resource.price,resource.resourceId);
													Logger.d("bbj", result);
													 if (result.equals("1002")) {
														Toast.makeText(context, R.string.user_not_exist, Toast.LENGTH_LONG).show();
													}else if (result.equals("1005")) {
														Toast.makeText(context, R.string.not_sufficient_funds, Toast.LENGTH_LONG).show();
													}else if(result.equals("1000")){
														Toast.makeText(context, R.string.fail_pay, Toast.LENGTH_LONG).show();
													}
													else if(result.equals("1")){
														SoftDownloadListener listener = new NotifyDownloadListener(
																context, name, id,
																resource);
														SoftDownload softDownload = new SoftDownload(
																listener,
																resource.downloadUrl,
																name, id,
																resource.classOne,true);
														CacheHoder.downloadId.put(
																id,
																softDownload);
														CacheHoder.downloadingResource
																.put(id, resource);
														v.setEnabled(false);
														((Button) v)
																.setText(R.string.loading_now);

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
								// Cancel only dismisses the dialog; no state is changed.
								builder.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							} else {
								// Without login data, the flag is set and the hosting Activity
								// finishes with result code 111, leaving the caller to act on it.
								CacheHoder.isBackLogin = true;
								((Activity) context).setResult(111);
								((Activity) context).finish();
							}
						}
					});
				}
			}
		}
		// Stored last so the next bind of this recycled view can compare it as preId, and so
		// handleMessage can find the row.
		convertView.setTag(resource.resourceId);
		return convertView;
	}

	@Override
	public void handleMessage(Message msg) {

		// 10086 is the only code handled; arg1 is used as the resource ID, the same key as the
		// bitmap cache, the worker map and the row tag.
		if (msg.what == 10086) {
			int pos = msg.arg1; // 位置
			Bitmap bm = (Bitmap) msg.obj;
			// 缓存图片
			addBitmap(pos, bm);
			// 移除线程
			removeWorker(pos);

			// 从ListView取出对应Item
			View picview = mListView.findViewWithTag(pos);
			// Null when the row has scrolled away or now shows another resource; the cached bitmap
			// is then picked up by getBitmap on the next bind.
			if (picview != null) {
				// 显示图片
				ImageView img = (ImageView) picview
						.findViewById(R.id.theme_image);
				img.setImageBitmap(bm);
			}
		}

	}

	private void loadImage(int id, int layerOneid, String url, Handler handler) {
		// Put in mWorkers under the resource ID before running, so removeWorker can find it when
		// the row is recycled.
		ImageLoader mImageLoader = new ImageLoader(id, layerOneid,
				2, url, handler);
		mWorkers.put(id, mImageLoader);
		mWorkerPool.execute(mImageLoader);
	}

	private static boolean isPlainFileName(String name) {
		// True only for a bare file name: "theme1" passes, "../theme1" does not.
		return name != null && name.equals(new File(name).getName());
	}

}
