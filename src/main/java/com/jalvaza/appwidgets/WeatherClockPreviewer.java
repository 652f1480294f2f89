/*
 * Image view that, when tapped, asks in a dialog whether to download an add-on package. On
 * confirmation it checks the network and toasts if there is none. Otherwise it installs the APK if
 * a copy already exists in the download folder, or builds a download worker and hands it to the
 * shared download pool.
 */
package com.jalvaza.appwidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureLibraries;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.download.DownloadHelper;
import com.jalvaza.launcher.download.DownloadWorker;
import com.jalvaza.launcher.download.RedirectRequest;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.utils.CommTool;

import java.io.File;

public class WeatherClockPreviewer extends ImageView implements View.OnClickListener{
	public WeatherClockPreviewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public WeatherClockPreviewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public WeatherClockPreviewer(Context context) {
		super(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOnClickListener(this);
		GestureLibraries.fromFile("");//解析手势文件
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getContext().getString(R.string.download_tianqitong));
		builder.setPositiveButton(getContext().getString(R.string.down_load),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Context context=getContext();
				// A network status of 0 counts as no connection.
				if (LauncherHttpService.checkNetworkStatus(context)==0) {
					Toast.makeText(context, context.getString(R.string.net_false), Toast.LENGTH_SHORT).show();
				}else {
					startDownload();
				}
			}
			
		});
		builder.setNegativeButton(getContext().getString(R.string.cancel), null);
		builder.show();
	}

	private void startDownload(){
			// The APK name comes from a string resource, the same one the download request below
			// uses; an existing file is installed instead of downloading again.
			File file = new File("/sdcard/jalvaza_download/folderapp/"+getContext().getString(R.string.tianqitong_plug)+".apk");
			if (file.exists()) {
				CommTool.InstallFile(file, getContext());
			}else{
				DownloadWorker worker = DownloadHelper.getDownloadWorker(getContext(), getContext().getString(R.string.download_tianqitong), getContext().getString(R.string.tianqitong_plug)+".apk","/jalvaza_download/folderapp/", new RedirectRequest("http://downloads.example/download/get/tqt"));
				// The worker is handed to the DownloadPool singleton to execute.
				DownloadPool.getInstance().execute(worker);
			}
	}

	
	
}
