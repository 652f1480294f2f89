/*
 * Binds search results to recycled list rows, showing each Resource's icon, name, rating, a
 * category label chosen by the adapter's type, and an action button driven by the shared
 * CacheHoder caches. Icons come from the inherited bitmap cache or from an ImageLoader on
 * mWorkerPool. The loader's result returns through mImageHandler to handleMessage, which caches
 * the bitmap and repaints the row tagged with the resource ID. Depending on state, the button
 * installs an already downloaded file, shows progress, starts a free download, or for a priced
 * item confirms, checks purchase state, buys and downloads. setListView has to be called before
 * image results arrive, since handleMessage reads mListView.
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
import android.view.LayoutInflater;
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
import java.util.List;

public class SearchNewPlugAdapter extends StoreAdapter{

	/**
	 * Used for inflation, dialogs, toasts and the installer intent; the login branch casts it to
	 * Activity.
	 */
	private Context context;
	/**
	 * Selects which CacheHoder category map names the row: 1 uses themeMap, 2 plugMap, 3 lockMap,
	 * and any other value a fixed label.
	 */
	private int type;
	/**
	 * The label prefix is read once here rather than on every row bind.
	 */
	private String voltxt;
	public SearchNewPlugAdapter(Context context, List<Resource> list,int type) {
		super(context, list);
		this.context = context;
		this.type = type;
		voltxt = context.getString(R.string.vol_txt);
	}
	
	public void setListView(AbsListView lv){
		this.mListView = lv;
	}
	
	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		
		// -1 stands for a freshly inflated view with no resource bound yet.
		int preId = -1;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.plug_item, null);
		}else {
			//取出上次绑定的资源ID
			Object obj = convertView.getTag();
			if(obj != null){
				preId = (Integer) obj; 
			}
		}

		final Resource resource = (Resource) getItem(position);

		ImageView imv = (ImageView) convertView.findViewById(R.id.plug_image);
		TextView plugName = (TextView) convertView.findViewById(R.id.plug_name);
		TextView size = (TextView) convertView.findViewById(R.id.plug_type);
		final Button price = (Button) convertView.findViewById(R.id.plug_price);
		RatingBar star = (RatingBar) convertView.findViewById(R.id.star);
		
		final int id = resource.resourceId;
		// Image work is redone only when the recycled row switches to another resource, after
		// first dropping the loader still registered under the row's previous ID.
		if(preId != resource.resourceId){
			//移除前一个加载线程
			if(preId != -1)
				this.removeWorker(preId);
			
			Bitmap bm = this.getBitmap(resource.resourceId);
			if(bm != null){
				imv.setImageBitmap(bm);
			}else{
				//显示加载图标
				imv.setImageResource(R.drawable.plug_loading);
				// Both ID arguments are the resource ID; the result is delivered to handleMessage.
				this.loadImage(resource.resourceId,id, resource.iconUrl, mImageHandler);
			}	
		}else{
			//不用做什么
			int k = resource.resourceId;
		}
		
		plugName.setText(resource.resourceName);
		
		if (type == 1) {
			// Maps are keyed by classOne as a String, so classOne 12 looks up "12"; when no entry
			// exists, no text is set on this row.
			if (CacheHoder.themeMap.get(resource.classOne+"") != null) {
				size.setText(voltxt+CacheHoder.themeMap.get(resource.classOne+"").getClassName());
			}
			
		}
		else if(type == 2){
			if (CacheHoder.plugMap.get(resource.classOne+"")!=null) {
				size.setText(voltxt+CacheHoder.plugMap.get(resource.classOne+"").getClassName());
			}
			
		}
		else if(type == 3){
			if (CacheHoder.lockMap.get(resource.classOne+"")!=null) {
				size.setText(voltxt+CacheHoder.lockMap.get(resource.classOne+"").getClassName());
			}
			
		}
		else {
			// Any type other than 1, 2 or 3 gets the fixed other label after the prefix.
			size.setText(voltxt+context.getString(R.string.other_txt));
		}
		
		// Reset on each bind since a recycled row may still hold the disabled background.
		price.setBackgroundResource(R.drawable.store_list_button);
		// A String tag such as "42abc" differs from the row's Integer tag 42, so handleMessage's
		// findViewWithTag resolves to the row.
		price.setTag(resource.resourceId+"abc");
		star.setRating(resource.star);
		final String name = resource.resourceName;

		// Checked first, so an installed package takes precedence over any download state.
		if (CacheHoder.AllinstallRes.contains(resource.packageName)) {
  			Logger.d("xu", "yianzhuan=");
			price.setBackgroundResource(R.drawable.store_list_button_disable);
			price.setText(R.string.theme_installed);
			price.setEnabled(false);
		}
		// 已下载
		// 未安装
		else if (CacheHoder.Alldownloaded.contains(resource.resourceName)
				&& !CacheHoder.AllinstallRes.contains(resource.packageName)
				&& !CacheHoder.downloadId.containsKey(new Integer(resource.resourceId))) {
			price.setEnabled(true);
			price.setText(R.string.to_install);
			price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects names with a directory part: "x/y" has getName "y" and fails, so the
					// path cannot leave the chosen folder.
					if (!isPlainFileName(resource.resourceName)) {
						return;
					}
					File f = null;
					// With storage unmounted, the name is concatenated directly onto appCache.
					// When mounted, classOne picks PATHTheme, PATHBizhi or, for every other value,
					// PATHPlug.
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						f = new File(CacheHoder.appCache + resource.resourceName + ".apk");
					} else if (resource.classOne == 50054) {
						f = new File(Constant.PATHTheme, resource.resourceName
								+ ".apk");
					} else if (resource.classOne == 50096) {
						f = new File(Constant.PATHBizhi, resource.resourceName
								+ ".apk");
					} else {
						f = new File(Constant.PATHPlug, resource.resourceName
								+ ".apk");
					}
					// 705 lets other users read and execute the file, so the installer process can
					// open it.
					String[] command = { "chmod", "705", f.getAbsolutePath() };
					CommTool.exec(command);
					Intent intent = new Intent();
					// Needed because context may not be an Activity when launching the installer.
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
			// An entry in downloadId means a download for this resource is already running.
			price.setEnabled(false);
			price.setText(R.string.loading_now);
		} else {
			price.setEnabled(true);
			if (resource.price.equals("0.00")) {
				price.setText(R.string.theme_free);
				price.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts the download directly, with no login or purchase check.
						SoftDownloadListener listener = new NotifyDownloadListener(
								context, name, id, resource);
						SoftDownload softDownload = new SoftDownload(
								listener, resource.downloadUrl, name, id,
								resource.classOne,true);
						// Registered before execute, so a redraw during the download shows the
						// in-progress state.
						CacheHoder.downloadId.put(id, softDownload);
						CacheHoder.downloadingResource.put(id, resource);
						v.setEnabled(false);
						((Button) v).setText(R.string.loading_now);

						DownloadPool pool = DownloadPool.getInstance();
						pool.execute(softDownload);
					}
				});
			} else {
				price.setText("￥ " + resource.price);
				price.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Purchase is offered only with all three login values present; otherwise
						// isBackLogin is set and the activity finishes with result code 110.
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
												// Runs synchronously inside the dialog callback;
												// exceptions are caught and printed at the end,
												// leaving the button as it was.
												String json = PhoneClient.isBuy(resource.resourceId, Constant.uid);
												Logger.d("kaoy", json);
												isPay bean = null;
												Gson gson = new Gson();
												try {
													 bean = gson.fromJson(json, isPay.class);
												} catch (Exception e) {
												}
												// Only the exact value "T" downloads without calling
												// buyTheme.
												if (bean.getIspay().equals("T")) {
													SoftDownloadListener listener = new NotifyDownloadListener(
															context, name, id,
															resource);
													SoftDownload softDownload = new SoftDownload(
															listener,
															resource.downloadUrl,
															name, id,
															resource.classOne,true);
													CacheHoder.downloadId.put(id,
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
												else {
													String result = LoadUrl.buyTheme(resource.price,resource.resourceId);
													Logger.d("bbj", result);
													 // Codes 1002, 1005 and 1000 each show a long toast,
													 // "1" starts the download, and any other result is
													 // ignored.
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
														CacheHoder.downloadId.put(id,
																softDownload);
														CacheHoder.downloadingResource
																.put(id, resource);
														// v is final in the outer onClick so this callback
														// can disable the clicked button.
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
							CacheHoder.isBackLogin = true;
							((Activity) context).setResult(110);
							((Activity) context).finish();
						}
					}
				});
			}
		}
		// Saved for the next recycling bind and for handleMessage's row lookup.
		convertView.setTag(resource.resourceId);
		return convertView;
	}
	
	/**
	 * Builds a confirmation dialog whose two buttons each only dismiss it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.ensure_exit);
		builder.setTitle(R.string.theme_prompt);
		builder.setPositiveButton(R.string.affirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		// Message 10086 carries the bitmap in obj and, in arg1, the ID used as the key for the
		// cache, the worker map and the row tag.
		if(msg.what == 10086){
			int pos = msg.arg1; //位置
			Bitmap bm = (Bitmap) msg.obj;
			//缓存图片
			addBitmap(pos, bm);
			//移除线程
			removeWorker(pos);
			
			//从ListView取出对应Item
			View picview = mListView.findViewWithTag(pos);
			// Null if the row is off screen or now shows another resource; the cached bitmap is
			// used on its next bind.
			if(picview != null){
				//显示图片
				ImageView img = (ImageView) picview.findViewById(R.id.plug_image);
				img.setImageBitmap(bm);
			}
		}
		
	}
	
	private void loadImage(int id,int layerOneid, String url, Handler handler){
		// Stored in mWorkers by resource ID before running, so removeWorker can find it when the
		// row is recycled.
		ImageLoader mImageLoader = new ImageLoader(id,layerOneid,1, url, handler);
		mWorkers.put(id, mImageLoader);
		mWorkerPool.execute(mImageLoader);
	}
	
	private static boolean isPlainFileName(String name) {
		// True only for a bare file name: "plug" passes, "dir/plug" does not.
		return name != null && name.equals(new File(name).getName());
	}
	
}
