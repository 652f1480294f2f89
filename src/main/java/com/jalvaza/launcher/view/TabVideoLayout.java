/*
 * Shows external-storage videos from MediaStore in a paged grid and opens a tapped one with
 * ACTION_VIEW. An AsyncTask queries the rows off the UI thread and hands them to postBatch in
 * small batches. postBatch adds each batch to three index-aligned lists (items, file paths, MIME
 * types) on the UI thread. A media broadcast receiver is registered on inflate: a finished scan
 * shows the grid and reloads, and an unmount hides it. The receiver stays registered until
 * unRegister is called.
 */
package com.jalvaza.launcher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.VideoImageAndTextAdapter;
import com.jalvaza.launcher.bean.ResItemImageAndText;

import java.io.File;
import java.util.ArrayList;

public class TabVideoLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 异步处理视频文件
	private LoadBindData mVideoFileLoad;
	private LocalResourceView mScrollLayout;
	private Cursor cursor;
	// 视频文件列表
	private ArrayList<ResItemImageAndText> videoWithNoTextList = new ArrayList<ResItemImageAndText>();
	private VideoImageAndTextAdapter videoWithNoTextAdapter;
	private ImageView video_nofound_img;

	// 加载视频文件的任务类型
	private static final int VIDEOFILELOAD = 0x001;
	/**
	 * Batch threshold. The counter starts at 0 and a batch is sent when it exceeds 4, so six rows
	 * go per batch: rows one to five raise it to 5, and row six sends.
	 */
	private static final int UPDATEUINUM = 4;
	public boolean firstLoad = true;

	/**
	 * uriList and typeList stay index-aligned with videoWithNoTextList, since postBatch appends to
	 * all three together.
	 */
	private ArrayList<String> uriList = new ArrayList<String>();

	private ArrayList<String> typeList = new ArrayList<String>();

	public TabVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideoFileLoad = null;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		registerSDCardListener();
		video_nofound_img = (ImageView) findViewById(R.id.video_nofound_img);
		// 滑动界面，单元格，以及处理UI事件
		mScrollLayout = (LocalResourceView) findViewById(R.id.video_ScrollLayout);
		mScrollLayout.setNumColumns(3);
		mScrollLayout.setNumRows(4);
		mScrollLayout.setOnItemClickListener(this);

		// 设置视频的list
		videoWithNoTextAdapter = new VideoImageAndTextAdapter(getContext(),
				videoWithNoTextList, R.layout.videogrid_item, R.id.item_Video,
				2, true, true);
		videoWithNoTextAdapter.setLoadView(mScrollLayout);
		mScrollLayout.setAdapter(videoWithNoTextAdapter);
	}

	/**
	 * 获取视频数据
	 */
	private void getVideoFile() {
		// An empty batch with clear set runs first. Runnables queued from this background thread
		// run in order, so the old lists are emptied before any new rows arrive.
		postBatch(new ArrayList<ResItemImageAndText>(), new ArrayList<String>(),
				new ArrayList<String>(), true);
		ArrayList<ResItemImageAndText> items = new ArrayList<ResItemImageAndText>();
		ArrayList<String> uris = new ArrayList<String>();
		ArrayList<String> types = new ArrayList<String>();
		final String[] mediaColumns = { MediaColumns.DATA, BaseColumns._ID,
				MediaColumns.TITLE, MediaColumns.MIME_TYPE };
		try {
			cursor = this.getContext().getContentResolver()
					.query(Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
							Media.DATE_ADDED);
			if (cursor != null) {
				int i = 0;
				while (cursor.moveToNext()) {
					ResItemImageAndText mediaItemInfo = new ResItemImageAndText();
					mediaItemInfo.image_id = cursor.getInt(cursor
							.getColumnIndexOrThrow(BaseColumns._ID));

					mediaItemInfo.strPath = cursor.getString(cursor
							.getColumnIndexOrThrow(Media.DATA));

					uris.add(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));

					types.add(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaColumns.MIME_TYPE)));

					items.add(mediaItemInfo);
					if (i > UPDATEUINUM) {
						i = 0;
						postBatch(items, uris, types, false);
						items = new ArrayList<ResItemImageAndText>();
						uris = new ArrayList<String>();
						types = new ArrayList<String>();
					} else {
						++i;
					}
				}
				// Sends the remaining rows; this batch may be empty.
				postBatch(items, uris, types, false);
			} else {
				((Launcher) this.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setViewGone();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		TabHostLayout.mVideoChanged = false;
		TabHostLayout.mViewLoadFinish = true;
		// Cleared here so a later loadData builds a new AsyncTask.
		mVideoFileLoad = null;
	}

	/**
	 * Runs on the UI thread so the adapter never sees the three lists part-way through an update.
	 */
	private void postBatch(final ArrayList<ResItemImageAndText> items,
			final ArrayList<String> uris, final ArrayList<String> types,
			final boolean clear) {
		((Launcher) this.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (clear) {
					videoWithNoTextList.clear();
					uriList.clear();
					typeList.clear();
				}
				videoWithNoTextList.addAll(items);
				uriList.addAll(uris);
				typeList.addAll(types);
				videoWithNoTextAdapter.notifyDataSetChanged();
			}
		});
	}

	public class LoadBindData extends AsyncTask<String, String, String> {
		Context mContext;
		int mGet;

		public LoadBindData(Context context, int i) {
			mContext = context;
			mGet = i;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// Only VIDEOFILELOAD does work; any other value returns without loading.
			switch (mGet) {
			case VIDEOFILELOAD:
				getVideoFile();
				break;
			default:
				break;
			}
			return null;
		}
	}

	protected BroadcastReceiver sdcardListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Of the registered actions, only scanner-finished and unmounted change this view; the
			// others are received but ignored.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				// 文件夹扫描完毕后 该项目生效
				if (mScrollLayout != null) {
					mScrollLayout.setVisibility(View.VISIBLE);
				}
				loadData();
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				if (mScrollLayout != null) {
					mScrollLayout.setVisibility(View.GONE);
				}
				if (video_nofound_img != null) {
					video_nofound_img.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 监听sd卡的变化
	 */
	private void registerSDCardListener() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: data URIs, and a filter without this scheme would not match
		// them.
		intentFilter.addDataScheme("file");
		this.getContext().registerReceiver(sdcardListener, intentFilter);
	}

	public void unRegister() {
		this.getContext().unregisterReceiver(sdcardListener);
	}

	/**
	 * 显示未找到视频的图片，隐藏scrollLayout view
	 */
	public void setViewGone() {
		if (video_nofound_img != null) {
			video_nofound_img.setVisibility(View.VISIBLE);
		}
		if (mScrollLayout != null) {
			mScrollLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * SD卡已挂载时异步获取视频文件
	 */
	public void loadData() {
		// Loads only when external storage is mounted; otherwise the view is left as it is.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (video_nofound_img != null) {
				video_nofound_img.setVisibility(View.GONE);
			}
			try {
				if (mVideoFileLoad == null) {
					mVideoFileLoad = new LoadBindData(getContext(),
							VIDEOFILELOAD);
					mVideoFileLoad.execute();
				} else {
					mVideoFileLoad.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The position indexes the aligned path and type lists; the size check skips taps
			// while the lists are empty.
			if (uriList.size() > 0) {
				String mediaUri = uriList.get(position);
				String type = typeList.get(position);
				
				// The stored path becomes a file URI, and its MIME type lets the system pick a
				// player.
				Uri data = Uri.fromFile(new File(mediaUri));
				Intent intent_video = new Intent(Intent.ACTION_VIEW);
				intent_video.setDataAndType(data, type);
				getContext().startActivity(intent_video);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
