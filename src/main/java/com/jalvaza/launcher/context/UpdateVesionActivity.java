/*
 * Shows an update dialog for the resource held in UpdateVesionbrocast.mResource, with the current
 * version, the new version and the description that receiver stored. The fire button starts a
 * SoftDownload thread for that resource at most once and records it in the shared CacheHoder maps
 * under resourceId, then reveals the progress row. Stop toggles pause and resume on that same
 * entry, and cancel removes it. A receiver registered in onCreate and removed in onDestroy updates
 * the progress bar, hides the row on cancel and closes the dialog on the plain download action.
 * Every path reads UpdateVesionbrocast statics, so they must be filled before this screen opens.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.NotifyDownloadListener;
import com.jalvaza.store.downloadutill.SoftDownload;
import com.jalvaza.store.downloadutill.SoftDownloadListener;

/**
 * 检查更新提示框
 *
 */
public class UpdateVesionActivity extends Activity {
	ProgressBar progress_download;

	Button download_stop;
	Button download_cancel;
	Button download_back;
	RelativeLayout option;
	NotificationManager notificationManager;
	public updateBroadcast uBroadcast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_dialog_layout_update);

		notificationManager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

		// Four actions are registered, but onReceive only acts on three of them;
		// "com.jalvaza.download.broadcast" passes through with no effect.
		IntentFilter DownFilter = new IntentFilter();
		DownFilter.addAction("com.jalvaza.download");
		DownFilter.addAction("com.jalvaza.download.cancel");
		DownFilter.addAction("com.jalvaza.download.broadcast");
		DownFilter.addAction("com.jalvaza.download.progress");
		uBroadcast = new updateBroadcast();
		// This registration is paired with unregisterReceiver in onDestroy, so progress updates
		// arrive only while the activity exists.
		registerReceiver(uBroadcast, DownFilter);

		Button feedback_dialog_fire = (Button) this.findViewById(R.id.feedback_dialog_fire);
		Button feedback_dialog_cancle = (Button) findViewById(R.id.feedback_dialog_cancle);
		TextView update_description= (TextView) findViewById(R.id.update_description);
		TextView current_version= (TextView) findViewById(R.id.current_version);
		TextView new_version= (TextView) findViewById(R.id.new_version);
		progress_download  = (ProgressBar) findViewById(R.id.progress_download);
		
		option=(RelativeLayout)findViewById(R.id.opition);
		download_stop=(Button)findViewById(R.id.download_stop);
		download_cancel=(Button)findViewById(R.id.download_cancel);
		download_back=(Button)findViewById(R.id.download_back);
		
		download_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does nothing until the fire button has put a download for this
				// resource into CacheHoder.downloadId.
				if (CacheHoder.downloadId.containsKey(UpdateVesionbrocast.mResource.resourceId)) {
					// When the download is paused, this branch clears the stop flag and runs the
					// same SoftDownload object on a fresh thread to resume it. Otherwise it sets
					// the stop flag on that object. Both branches clear the first flag and swap
					// the button background to show the next action.
					if (CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).isStop()) {
						download_stop.setBackgroundResource(R.drawable.download_stop);
						CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).setStop(false);
						CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).setFirst(false);
						new Thread(CacheHoder.downloadId.get(Integer.valueOf(UpdateVesionbrocast.mResource.resourceId))).start();
					} else {
						download_stop.setBackgroundResource(R.drawable.download_continue);
						CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).setStop(true);
						CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).setFirst(false);
					} 
				}

			}
		});
		download_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar and row are reset unconditionally. Only if the download is
				// still tracked does it get the stop flag, and it is then removed from the map so
				// that fire can start a new one. Any notification whose id equals resourceId is
				// also cancelled.
				progress_download.setProgress(0);
				option.setVisibility(View.GONE);
				if(CacheHoder.downloadId.containsKey(new Integer(UpdateVesionbrocast.mResource.resourceId))){
					CacheHoder.downloadId.get(UpdateVesionbrocast.mResource.resourceId).setStop(true);
					CacheHoder.downloadId.remove(Integer.valueOf(UpdateVesionbrocast.mResource.resourceId));
					notificationManager.cancel(UpdateVesionbrocast.mResource.resourceId);
				}
			}
		});
		

		
		download_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		update_description.setText("更新内容：\n"+UpdateVesionbrocast.mResource.description);
		current_version.setText(getString(R.string.now_version)+UpdateVesionbrocast.currentVersion);
		new_version.setText(getString(R.string.new_version)+UpdateVesionbrocast.new_version);
		
		feedback_dialog_fire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A download starts only when a URL was stored and none is tracked for this id, so
				// repeated taps do not start a second thread.
				if(UpdateVesionbrocast.mResource.downloadUrl!=null && !CacheHoder.downloadId.containsKey(UpdateVesionbrocast.mResource.resourceId)){
					SoftDownloadListener listener=new NotifyDownloadListener(UpdateVesionActivity.this,UpdateVesionbrocast.mResource.resourceName,
							UpdateVesionbrocast.mResource.resourceId,UpdateVesionbrocast.mResource);
					SoftDownload softDownload=new SoftDownload(listener,UpdateVesionbrocast.mResource.downloadUrl,
							UpdateVesionbrocast.mResource.resourceName,UpdateVesionbrocast.mResource.resourceId,1,true);
					// Both maps are filled before the thread starts, so stop and cancel can find
					// the entry immediately.
					CacheHoder.downloadId.put(UpdateVesionbrocast.mResource.resourceId, softDownload);
					CacheHoder.downloadingResource.put(UpdateVesionbrocast.mResource.resourceId, UpdateVesionbrocast.mResource);
					new Thread(softDownload).start();
				}
				// The row shows whenever a download is tracked, including one started by an
				// earlier visit to this dialog.
				if(CacheHoder.downloadId.containsKey(UpdateVesionbrocast.mResource.resourceId)){
					option.setVisibility(View.VISIBLE);
				}
			}
		});

		feedback_dialog_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uBroadcast);
	}

	class updateBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch acts only when the resourceId extra matches. A missing extra reads as 0,
			// which matches only if mResource.resourceId were 0.
			if(intent.getAction().equals("com.jalvaza.download.cancel")){
				int resourceId=intent.getIntExtra("resourceId", 0);
				if(resourceId==UpdateVesionbrocast.mResource.resourceId){
					option.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("com.jalvaza.download.progress")){
				int resourceId=intent.getIntExtra("resourceId", 0);
				if(resourceId==UpdateVesionbrocast.mResource.resourceId){
					int progress=intent.getIntExtra("progress", 0);
					progress_download.setProgress(progress);
				}
			}else if(intent.getAction().equals("com.jalvaza.download")){
				int resourceId=intent.getIntExtra("resourceId", 0);
				if(resourceId==UpdateVesionbrocast.mResource.resourceId){
					finish();
				}
			}
		}

	}
}
