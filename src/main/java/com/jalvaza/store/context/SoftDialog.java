/*
 * Acts as an invisible, title-less screen that gets a companion app onto the device, choosing the
 * store app when the "softType" extra is "shuzi" and the reading app for any other value,
 * including a missing extra. If the chosen package is installed it is launched, otherwise an APK
 * already in the download folder is handed to the installer, and otherwise a dialog offers to
 * download it. Confirming queues a DownloadWorker on DownloadPool. Every path, including cancel,
 * back and dismiss, ends by finishing the activity.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.download.App3rdURLRequester;
import com.jalvaza.launcher.download.DownloadHelper;
import com.jalvaza.launcher.download.DownloadWorker;
import com.jalvaza.launcher.download.FolderAppURLRequester;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.utils.CommTool;

import java.io.File;

/**
 * 商城或者阅读安装没有后的提示安装
 * 
 */
public class SoftDialog extends Activity {
	private Intent intent;
	private String softType;
	private String ver;
	private String imei;
	private String chid;
	private String key;
	private String fileName;
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		chid = Launcher.chanleId;
		ver = Launcher.versionName;
		imei = Launcher.imei;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0 makes the activity's own window fully transparent, so only the launched app, the
		// installer or the dialog is seen.
		lp.alpha = 0.0f;
		getWindow().setAttributes(lp);

		intent = getIntent();
		softType = intent.getStringExtra("softType");
		File file = null;
		// Calling equals on the literal works when the extra is absent; a null softType falls
		// through to the reading branch.
		if ("shuzi".equals(softType)) {
			// 下载商城
			key = "store";
			fileName = getString(R.string.app_store);
			packageName = "com.jalvaza.appstore";
			// The expected file name is the localized app name plus ".apk", the same name the
			// download worker is given below, so a finished download is found here on the next
			// launch.
			file = new File(Constant.PATHSoft + fileName + ".apk");
		} else {
			// 下载阅读
			key = "read";
			fileName = getString(R.string.jalvaza_read);
			packageName = "com.jalvaza.booksbox";
			file = new File(Constant.PATHFolder + fileName + ".apk");
		}
		// Installation is checked before the file so an installed app is started rather than
		// installed again.
		boolean check = Utilities.checkPackageExist(this, packageName);
		if (check) {
			// 如果APK已经安装了，执行启动操作
			Utilities.startActivity(this, packageName);
			this.finish();
		} else {
			// 如果没有安装就检查下载的目录是否已经存在了apk文件
			if (file.exists()) {
				CommTool.InstallFile(file, this);
				this.finish();
			} else {
				// 如果还没有下载
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(fileName).setMessage(R.string.prompt_install)
						// 设置对话框的按钮文字及监听
						.setPositiveButton(getString(R.string.download_at_once), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DownloadWorker d = null;
								if ("shuzi".equals(softType)) {
									// The store download asks its URL from the third-party app
									// requester using the key "store", while the reading download
									// below asks by package name.
									d = DownloadHelper.getDownloadWorker(SoftDialog.this, fileName, fileName + ".apk",
									"/jalvaza_download/shangcheng/soft/", App3rdURLRequester.getApp3rdURLRequester(
											imei, chid, ver, key));
								} else {
									d = DownloadHelper.getDownloadWorker(SoftDialog.this, fileName, fileName + ".apk",
											"/jalvaza_download/folderapp/", FolderAppURLRequester
													.getFolderAppApiRequest(imei, chid, ver, packageName));
								}
								// 开始执行下载
								DownloadPool.getInstance().execute(d);
								SoftDialog.this.finish();
							}
						}).setNegativeButton(getString(R.string.consider_again), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								SoftDialog.this.finish();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean flag = false;
								// Only the first event of a back press is acted on (repeat count
								// 0); returning true consumes it so the dialog does not also
								// handle it.
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
									SoftDialog.this.finish();
									flag = true;
								}
								return flag;
							}
						}).show();
				// The listener is attached after show(), so closing the dialog any other way, such
				// as touching outside it, still finishes the transparent activity instead of
				// leaving it open.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						SoftDialog.this.finish();
					}
				});
			}
		}

	}
}
