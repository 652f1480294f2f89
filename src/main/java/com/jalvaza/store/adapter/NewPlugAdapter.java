/*
 * Binds plug resources to list rows: each row shows an icon, a name, a class with formatted size,
 * a star rating and one action button whose state comes from the shared CacheHoder sets. Icons are
 * fetched by ImageLoader tasks on the StoreAdapter worker pool and come back through
 * handleMessage. handleMessage finds the row by its resource-id tag through the list view given to
 * setListView, so that call must come before any icon result. Buttons start SoftDownload tasks in
 * the DownloadPool singleton and record them in CacheHoder, which later binds read to show the
 * loading state.
 */
package com.jalvaza.store.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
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
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

public class NewPlugAdapter extends StoreAdapter {
	private Context context;
	private int type;

	public NewPlugAdapter(Context context, List<Resource> list, int type) {
		super(context, list);
		this.context = context;
		this.type = type;
	}

	public void setListView(AbsListView listView) {
		mListView = listView;
	}

	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		// j holds the resource id the recycled view last showed, read from its tag, or -1 for a
		// fresh view.
		int j = -1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.plug_item, null);
		} else {
			Object tag = convertView.getTag();
			if (tag != null) {
				j = (Integer) tag;
			}
		}
		final Resource resource = (Resource) getItem(position);
		final RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.bglin);
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.plug_image);
		TextView name = (TextView) convertView.findViewById(R.id.plug_name);
		TextView type = (TextView) convertView.findViewById(R.id.plug_type);
		final Button operate = (Button) convertView
				.findViewById(R.id.plug_price);
		RatingBar star = (RatingBar) convertView.findViewById(R.id.star);
		RelativeLayout rlbg = (RelativeLayout) convertView
				.findViewById(R.id.bglin);
		if (position % 2 == 0) {
			rlbg.setBackgroundColor(Color.parseColor("#f8f8f8"));
		} else
			rlbg.setBackgroundColor(Color.parseColor("#e8e8e8"));
		final int id = resource.resourceId;
		// Reloads the icon only when the view now shows a different resource. The previous
		// resource's worker is removed, then the cached bitmap is shown, or a placeholder is shown
		// while a load keyed by resource id is started.
		if (j != resource.resourceId) {
			if (j != -1) {
				removeWorker(j);
			}
			Bitmap image = getBitmap(resource.resourceId);
			if (image != null) {
				imageView.setImageBitmap(image);
			} else {
				int id2 = resource.resourceId;
				imageView.setImageResource(R.drawable.plug_loading);
				loadImage(resource.resourceId, id2, resource.iconUrl,
						mImageHandler);
			}
		} else {
			int id2 = resource.resourceId;

		}

		name.setText(resource.resourceName);

		// fileSize is a count of kilobytes in a string: below 1024 it shows as KB. Otherwise it is
		// divided by 1024 with at most two decimals, so 1536 shows as 1.5MB.
		if (Integer.parseInt(resource.fileSize) < 1024) {
			type.setText(resource.className + " | " + resource.fileSize + "KB");
		} else {
			float c = (float) (Integer.parseInt(resource.fileSize) / 1024f);
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(2);
			type.setText(resource.className + " | "
					+ numberFormat.format(c) + "MB");
		}
		operate.setBackgroundResource(R.drawable.store_list_button);
		// This String tag never equals the Integer row tag, so findViewWithTag in handleMessage
		// cannot return the button.
		operate.setTag(resource.resourceId + "abc");
		star.setRating(resource.star);
		final String name2 = resource.resourceName;
		// States are checked in order: installed package, downloaded file not yet installed or
		// queued, queued download, then free or priced.
		if (CacheHoder.AllinstallRes.contains(resource.packageName)) {
			Logger.d("xu", "yianzhuan=");
			operate.setBackgroundResource(R.drawable.store_list_button_disable);
			operate.setText(R.string.theme_installed);
			operate.setEnabled(false);
		} else if (CacheHoder.Alldownloaded.contains(resource.resourceName)
				&& !CacheHoder.AllinstallRes.contains(resource.packageName)
				&& !CacheHoder.downloadId.containsKey(new Integer(
						resource.resourceId))) {
			operate.setEnabled(true);
			operate.setText(R.string.to_install);
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = null;
					File dir = null;
					// Without mounted external storage the APK is looked for under
					// CacheHoder.appCache, whose directory is the parent of appCache + ".apk".
					// Otherwise resources with classOne 50054 use Constant.PATHTheme and the rest
					// use Constant.PATHPlug.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						file = new File(CacheHoder.appCache
								+ resource.resourceName + ".apk");
						dir = new File(CacheHoder.appCache + ".apk")
								.getAbsoluteFile().getParentFile();
					} else {
						if (resource.classOne == 50054) {
							file = new File(Constant.PATHTheme,
									resource.resourceName + ".apk");
							dir = new File(Constant.PATHTheme);
						} else {
							file = new File(Constant.PATHPlug,
									resource.resourceName + ".apk");
							dir = new File(Constant.PATHPlug);
						}
					}
					// Installs only when the canonical APK path lies inside the chosen directory;
					// a resource name containing ../ would otherwise point outside it.
					if (dir == null || !isInDirectory(file, dir)) {
						return;
					}
					// Sets mode 705 on the APK before handing it to the package installer through
					// an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK lets the context start it even
					// if it is not an activity.
					String command[] = { "chmod", "705",
							file.getAbsolutePath() };
					CommTool.exec(command);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(file);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			});
		} else if (CacheHoder.downloadId.containsKey(new Integer(
				resource.resourceId))) {
			// 现主题是否在列队中
			operate.setEnabled(false);
			operate.setText(R.string.loading_now);
		} else {
			operate.setEnabled(true);
			// Only the exact string "0.00" counts as free; any other price takes the purchase
			// path.
			if (resource.price.equals("0.00")) {
				operate.setText(R.string.theme_free);
				operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CacheHoder.cacheResourceId = resource.resourceId;
						SoftDownloadListener listener = new NotifyDownloadListener(
								context, name2, id, resource);
						SoftDownload softDownload = new SoftDownload(listener,
								resource.downloadUrl, name2, id,
								resource.classOne, true);

						// Recording the task in downloadId and downloadingResource before running
						// it makes later binds of this row show the loading state.
						CacheHoder.downloadId.put(id, softDownload);
						CacheHoder.downloadingResource.put(id, resource);
						// 更改button状态
						v.setEnabled(false);
						((Button) v).setText(R.string.loading_now);

						DownloadPool pool = DownloadPool.getInstance();
						// 开始下载
						pool.execute(softDownload);
					}
				});
			} else {
				operate.setText("￥ " + resource.price);
				operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						CacheHoder.cacheResourceId = resource.resourceId;
						// Purchasing needs Constant.UID, session and uid. Without them isBackLogin
						// is set and the parent TabHost switches to tab 4.
						if (Constant.UID != null && Constant.session != null
								&& Constant.uid != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage(context
									.getString(R.string.current_price)
									+ "￥ " + resource.price);
							builder.setTitle(R.string.whether_buy);
							builder.setPositiveButton(R.string.buy_theme,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Asks the server whether this uid already paid: an
											// isPay of "T" downloads directly, and anything else
											// calls LoadUrl.buyTheme. Any exception in this block
											// is caught and printed.
											try {
												String classtype = PhoneClient
														.isBuy(
																resource.resourceId,
																Constant.uid);

												Logger.d("kaoy", classtype);
												Gson gson = new Gson();
												isPay data = null;
												try {
													data = gson.fromJson(
															classtype,
															isPay.class);
												} catch (Exception e) {
												}
												if (data.getIspay().equals("T")) {
													SoftDownloadListener listener = new NotifyDownloadListener(
															context, name2, id,
															resource);
													SoftDownload softDownload = new SoftDownload(
															listener,
															resource.downloadUrl,
															name2, id,
															resource.classOne,
															true);
													CacheHoder.downloadId.put(
															id, softDownload);
													CacheHoder.downloadingResource
															.put(id, resource);
													// 更改button状态
													v.setEnabled(false);
													((Button) v)
															.setText(R.string.loading_now);

													DownloadPool pool = DownloadPool
															.getInstance();
													// 开始下载
													pool.execute(softDownload);
												} else {
													String result = LoadUrl.buyTheme(
															resource.price,
															resource.resourceId);
													Logger.d("bbj", result);
													// buyTheme results 1002, 1005 and 1000 show the
													// user_not_exist, not_sufficient_funds and fail_pay
													// toasts. A result of 1 starts the same download as
													// an earlier purchase, and other values do nothing.
													if (result.equals("1002")) {
														Toast.makeText(
																context,
																R.string.user_not_exist,
																Toast.LENGTH_LONG)
																.show();
													} else if (result
															.equals("1005")) {
														Toast.makeText(
																context,
																R.string.not_sufficient_funds,
																Toast.LENGTH_LONG)
																.show();
													} else if (result
															.equals("1000")) {
														Toast.makeText(
																context,
																R.string.fail_pay,
																Toast.LENGTH_LONG)
																.show();
													} else if (result
															.equals("1")) {
														SoftDownloadListener listener = new NotifyDownloadListener(
																context, name2,
																id, resource);
														SoftDownload softDownload = new SoftDownload(
																listener,
																resource.downloadUrl,
																name2, id,
																resource.classOne,
																true);
														CacheHoder.downloadId
																.put(id,
																		softDownload);
														CacheHoder.downloadingResource
																.put(id,
																		resource);
														// 更改button状态
														v.setEnabled(false);
														((Button) v)
																.setText(R.string.loading_now);

														DownloadPool pool = DownloadPool
																.getInstance();
														// 开始下载
														pool.execute(softDownload);
													}
												}
											} catch (Exception e) {

												e.printStackTrace();
											}

										}
									});
							builder.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();

						} else {
							CacheHoder.isBackLogin = true;
							((TabHost) ((Activity) context).getParent()
									.findViewById(R.id.Theme_select))
									.setCurrentTab(4);
						}
					}
				});

			}
		}
		// The row's tag is its resource id, which is read back as j on reuse and matched by
		// handleMessage.
		convertView.setTag(resource.resourceId);

		return convertView;
	}

	/**
	 * Shows a confirm dialog whose two buttons both just dismiss it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.ensure_exit);
		builder.setTitle(R.string.theme_prompt);
		builder.setPositiveButton(R.string.affirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	@Override
	public void handleMessage(Message msg) {
		// Handles the ImageLoader result, where arg1 is the resource id that loadImage passed as
		// the position. The bitmap is cached and its worker dropped under that id. The row tagged
		// with that id, if still on screen, gets the image.
		if (msg.what == 10086) {
			int position = msg.arg1;
			Bitmap bm = (Bitmap) msg.obj;
			addBitmap(position, bm);
			removeWorker(position);
			View view = mListView.findViewWithTag(position);
			if (view != null) {
				((ImageView) view.findViewById(R.id.plug_image))
						.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Appending the separator keeps a sibling such as /a/plug2 from passing as inside /a/plug.
	 * Canonical paths resolve .. and symlinks, and an IOException counts as outside.
	 */
	private static boolean isInDirectory(File file, File dir) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Type 1 selects the icon cache. The loader is stored in mWorkers under the position argument,
	 * which callers here pass as the resource id.
	 */
	private void loadImage(int position, int resourceId, String url,
			Handler imageHandler) {
		ImageLoader loader = new ImageLoader(position, resourceId, 1, url,
				imageHandler);
		mWorkers.put(position, loader);
		mWorkerPool.execute(loader);
	}
}
