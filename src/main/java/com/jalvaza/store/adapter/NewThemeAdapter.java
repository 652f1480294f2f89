/*
 * Binds each theme Resource to a list row: a preview image fetched through the parent adapter's
 * bitmap cache and worker pool, the name, the size in KB or MB, the rating, and one action button.
 * The button's state and click action come from the shared CacheHoder sets and maps, checked in
 * the order installed, downloaded, downloading, then free or paid. A click that starts a download
 * puts the SoftDownload into CacheHoder.downloadId and downloadingResource and runs it on
 * DownloadPool, so later rebinds show the row as loading. Background image loads report back
 * through handleMessage, which caches the bitmap and updates the row still tagged with that
 * resource id.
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
import java.text.NumberFormat;
import java.util.List;

public class NewThemeAdapter extends ThemeParentAdapter {

	/**
	 * Used to start the installer, build dialogs and toasts, and create download listeners; it is
	 * also cast to Activity when switching to the login tab.
	 */
	private Context context;

	public NewThemeAdapter(Context context, List<Resource> data) {
		super(context, data);
		this.context = context;
	}

	/**
	 * handleMessage reads mListView, so this must be set before any image load completes.
	 */
	public void setListView(AbsListView listview) {
		mListView = listview;
	}

	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		// -1 means the row carries no earlier resource id, as with a freshly inflated view.
		int preId = -1;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.theme_item, null);
		} else {
			Object tag = convertView.getTag();
			if (tag != null) {
				// The tag is the Integer resource id set at the end of the previous bind of this
				// view.
				preId = (Integer) tag;
			}
		}
		final Resource resource = (Resource) getItem(position);

		ImageView image = (ImageView) convertView
				.findViewById(R.id.theme_image);
		TextView name = (TextView) convertView.findViewById(R.id.theme_name);
		TextView size = (TextView) convertView.findViewById(R.id.theme_size);
		final Button operate = (Button) convertView
				.findViewById(R.id.theme_price);
		RatingBar star = (RatingBar) convertView.findViewById(R.id.theme_star);

		final int id = resource.resourceId;

		// A recycled row that showed another resource cancels that resource's pending image
		// worker; a row rebound to the same resource keeps its current image and worker.
		if (preId != resource.resourceId) {
			if (preId != -1) {
				removeWorker(preId);
			}
			// A cache hit shows the bitmap at once; otherwise a placeholder shows until
			// handleMessage replaces it.
			Bitmap bitmap = getBitmap(resource.resourceId);

			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.theme_loading);
				loadImage(resource.resourceId, id, resource.pic, mImageHandler);
			}
		} else {
			int i = resource.resourceId;
		}

		name.setText(resource.resourceName);
		// fileSize is a string of kilobytes and must parse as an int. For example, "512" shows
		// "(512KB)", while "2560" gives 2560 / 1024 = 2.5 and shows "(2.5MB)", with at most two
		// fraction digits.
		if (Integer.parseInt(resource.fileSize) < 1024) {

			size.setText("(" + resource.fileSize + "KB)");
		} else {

			float f;
			f = Integer.parseInt(resource.fileSize) / 1024.0f;

			NumberFormat fmt = NumberFormat.getInstance();

			fmt.setMaximumFractionDigits(2);

			size.setText("(" + fmt.format(f) + "MB)");
		}
		operate.setBackgroundResource(R.drawable.store_list_button);
		// The button's String tag never equals an Integer row tag, so findViewWithTag(id) in
		// handleMessage cannot match the button.
		operate.setTag(resource.resourceId + "abc");
		star.setRating(resource.star);
		final String name1 = resource.resourceName;
		// Installed state is checked by package name and downloaded state by resource name; an
		// installed resource gets a disabled button.
		if (CacheHoder.AllinstallRes.contains(resource.packageName)) {
			Logger.d("xu", "yianzhuan=");
			operate.setBackgroundResource(R.drawable.store_list_button_disable);
			operate.setText(R.string.theme_installed);
			operate.setEnabled(false);
		} else if (CacheHoder.Alldownloaded.contains(resource.resourceName)
				&& !CacheHoder.AllinstallRes.contains(resource.packageName)
				&& !CacheHoder.downloadId.containsKey(new Integer(
						resource.resourceId))) {

			// Reached when the file is downloaded, the package is not installed and no download is
			// registered for this id; a click opens the system installer on the local APK.
			operate.setEnabled(true);
			operate.setText(R.string.to_install);
			operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is joined into a file path, so a name that is null or holds a
					// separator or NUL character is ignored and nothing is installed.
					if (!isPlainFileName(resource.resourceName)) {
						return;
					}
					File file;
					// Without mounted external storage the APK is looked up in the app cache;
					// otherwise a classOne of 50096 selects Constant.PATHBizhi and any other value
					// selects Constant.PATHTheme.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						file = new File(CacheHoder.appCache
								+ resource.resourceName + ".apk");
					} else {
						if(resource.getClassOne()==50096)
							file = new File(Constant.PATHBizhi,
									resource.resourceName + ".apk");
						else
							file = new File(Constant.PATHTheme,
									resource.resourceName + ".apk");
					}

					// make the downloaded package readable by the installer
					String chmodArgs[] = { "chmod", "705", file.getAbsolutePath() };
					CommTool.exec(chmodArgs);
					Intent intent = new Intent();
					// Starting an activity from a context that may not be an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("android.intent.action.VIEW");
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			});
		} else if (CacheHoder.downloadId.containsKey(new Integer(
				resource.resourceId))) {
			// A download for this id is already registered, so the button stays disabled while the
			// entry remains in CacheHoder.downloadId.
			operate.setEnabled(false);
			operate.setText(R.string.loading_now);
		} else {
			operate.setEnabled(true);
			// Free is matched as the exact string "0.00"; any other text takes the paid branch.
			if (resource.price.equals("0.00")) {
				operate.setText(R.string.theme_free);
				operate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The registry entries are written before the download starts, so a rebind
						// during the download lands in the loading branch; disabling the button at
						// once blocks a second click.
						CacheHoder.cacheResourceId = resource.resourceId;
						SoftDownloadListener listener = new NotifyDownloadListener(
								context, name1, id, resource);
						SoftDownload download = new SoftDownload(listener,
								resource.downloadUrl, name1, id,
								resource.classOne, true);
						CacheHoder.downloadId.put(id, download);
						CacheHoder.downloadingResource.put(id, resource);
						v.setEnabled(false);
						((Button) v).setText(R.string.loading_now);
						DownloadPool pool = DownloadPool.getInstance();
						pool.execute(download);
					}
				});
			} else {
				operate.setEnabled(true);
				if (resource.price.equals("0.00")) {
					operate.setText(R.string.theme_free);
					operate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CacheHoder.cacheResourceId = resource.resourceId;
							SoftDownloadListener listener = new NotifyDownloadListener(
									context, name1, id, resource);
							SoftDownload download = new SoftDownload(listener,
									resource.downloadUrl, name1, id,
									resource.classOne, true);
							CacheHoder.downloadId.put(id, download);
							CacheHoder.downloadingResource.put(id, resource);
							v.setEnabled(false);
							((Button) v).setText(R.string.loading_now);
							DownloadPool pool = DownloadPool.getInstance();
							pool.execute(download);
						}
					});
				} else {
					// For a paid resource the button shows the price, and a click requires a
					// logged-in user.
					operate.setText("￥ " + resource.price);
					operate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							CacheHoder.cacheResourceId = resource.resourceId;
							// If any of the three login values is missing, the user is sent to the
							// login tab instead of buying.
							if (Constant.UID == null
									|| Constant.session == null
									|| Constant.uid == null) {
								Logger.d("ngg", "Constant.UID=" + Constant.UID);
								Logger.d("ngg", "Constant.session="
										+ (Constant.session == null ? "null" : "set"));
								Logger.d("ngg", "Constant.uid=" + Constant.uid);
								// The flag is set before the tab switch; the cast requires context
								// to be an Activity whose parent holds the Theme_select TabHost.
								CacheHoder.isBackLogin = true;
								// switch the parent tab host to the login tab
								((TabHost) ((Activity) context).getParent()
										.findViewById(R.id.Theme_select))
										.setCurrentTab(4);
							} else {
								// The confirmation dialog shows the price; only its positive
								// button contacts the server.
								final AlertDialog.Builder buildera = new AlertDialog.Builder(context);
								buildera.setMessage(context
										.getString(R.string.current_price)
										+ "￥ " + resource.price);
								buildera.setTitle(R.string.whether_buy);
								buildera.setPositiveButton(R.string.buy_theme,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												try {
													// PhoneClient.isBuy runs inside this click handler,
													// and Gson reads its JSON reply into isPay;
													// getIspay() equal to "T" starts the download
													// without calling buyTheme.
													String result = PhoneClient
															.isBuy(
																	resource.resourceId,
																	Constant.uid);
													Logger.d("kaoy", result);
													Gson gson = new Gson();
													isPay payInfo = null;
													try {
														payInfo = gson.fromJson(result,
																isPay.class);
													} catch (Exception ex) {

													}
													if (payInfo.getIspay().equals(
															"T")) {
														SoftDownloadListener listener = new NotifyDownloadListener(
																context, name1,
																id, resource);
														SoftDownload download = new SoftDownload(
																listener,
																resource.downloadUrl,
																name1, id,
																resource.classOne,
																true);
														CacheHoder.downloadId
																.put(id,
																		download);
														CacheHoder.downloadingResource
																.put(id,
																		resource);
														v.setEnabled(false);
														((Button) v)
																.setText(R.string.loading_now);
														DownloadPool pool = DownloadPool
																.getInstance();
														pool.execute(download);
													} else {
														// Otherwise LoadUrl.buyTheme attempts the purchase
														// and returns a code string: "1002", "1005" and
														// "1000" each show their own toast, "1" starts the
														// download, and any other value does nothing.
														String result2 = LoadUrl
																.buyTheme(
																		resource.price,
																		resource.resourceId);
														Logger.d("bbj", result2);
														if (result2
																.equals("1002"))
															Toast
																	.makeText(
																			context,
																			R.string.user_not_exist,
																			Toast.LENGTH_LONG)
																	.show();
														else if (result2
																.equals("1005"))
															Toast
																	.makeText(
																			context,
																			R.string.not_sufficient_funds,
																			Toast.LENGTH_LONG)
																	.show();
														else if (result2
																.equals("1000"))
															Toast
																	.makeText(
																			context,
																			R.string.fail_pay,
																			Toast.LENGTH_LONG)
																	.show();
														else if (result2
																.equals("1")) {
															SoftDownloadListener listener = new NotifyDownloadListener(
																	context,
																	name1, id,
																	resource);
															SoftDownload download = new SoftDownload(
																	listener,
																	resource.downloadUrl,
																	name1, id,
																	resource.classOne,
																	true);
															CacheHoder.downloadId
																	.put(
																			id,
																			download);
															CacheHoder.downloadingResource
																	.put(
																			id,
																			resource);
															v.setEnabled(false);
															((Button) v)
																	.setText(R.string.loading_now);
															DownloadPool pool = DownloadPool
																	.getInstance();
															pool.execute(download);
														}
													}
												} catch (Exception e) {
													// Any exception from the server calls or parsing in
													// this handler is only printed, and the button keeps
													// its state.
													e.printStackTrace();
												}
											}
										});

								buildera
										.setNegativeButton(
												R.string.cancel,
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
								// Cancel only dismisses the dialog; nothing is registered or
								// charged.
								buildera.create().show();
							}
						}
					});
				}
			}
		}

		convertView.setTag(resource.resourceId);

		return convertView;
	}

	@Override
	public void handleMessage(Message msg) {
		// a loaded preview image is ready
		if (msg.what == 10086) {
			// arg1 carries the id that was given to loadImage, and obj carries the loaded Bitmap.
			int id = msg.arg1;

			Bitmap bm = (Bitmap) msg.obj;

			// The bitmap is cached and its worker removed even if the row is gone, so the next
			// bind of this resource finds it through getBitmap.
			addBitmap(id, bm);

			removeWorker(id);

			// id is boxed to Integer to match the tag set in getViewImpl; a null result means no
			// attached row shows this resource any more, because recycled rows are retagged.
			View v = (View) mListView.findViewWithTag(id);
			if (v != null) {
				ImageView iv = (ImageView) v.findViewById(R.id.theme_image);
				iv.setImageBitmap(bm);
			}
		}
	}

	private static boolean isPlainFileName(String name) {
		return name != null && name.indexOf('/') < 0
				&& name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * Workers are keyed by index so removeWorker can cancel them by resource id; getViewImpl
	 * passes the resource id as both index and resourceId.
	 */
	private void loadImage(int index, int resourceId, String url, Handler mHanlder) {
		ImageLoader worker = new ImageLoader(index, resourceId, 2, url,
				mHanlder);
		mWorkers.put(index, worker);
		mWorkerPool.execute(worker);
	}

}
