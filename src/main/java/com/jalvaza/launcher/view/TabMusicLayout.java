/*
 * A RelativeLayout for a music tab that reads audio from the MediaStore external-content table and
 * shows it at two levels: a grid of albums (mScrollLayout) and a flat song list (mListView).
 * onFinishInflate wires the views and adapters and registers a storage broadcast receiver.
 * loadData starts a LoadBindData task that runs getFileAlbum off the UI thread and posts album
 * rows back through runOnUiThread. Tapping a grid cell runs getItemFile in another task, which
 * fills the song lists and messages mesgHandler to show them; tapping a song opens it with an
 * ACTION_VIEW intent. Load state is shared with TabHostLayout through its static mMusicChanged and
 * mMusicLoadFinish flags, and the context must be a Launcher because it is cast to one.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.MusicImageAndTextAdapter;
import com.jalvaza.launcher.adapter.MusicListAdapter;
import com.jalvaza.launcher.bean.ResItemImageAndText;

import java.io.File;
import java.util.ArrayList;

public class TabMusicLayout extends RelativeLayout implements OnItemClickListener {

	private static final int ALLMUSIC = 0;
	/**
	 * Task kinds for LoadBindData: 1 runs getFileAlbum and 2 runs getItemFile. loadData passes the
	 * literal 1, so FILEFOLDERLOAD must stay 1.
	 */
	private final static int FILEFOLDERLOAD = 1;

	private final static int ITEMFILELOAD = 2;
	private static final int SHOWLISTVIEW = 1;
	private static final int UPDATEUINUM = 4;
	private MusicListAdapter audioListAdapter;
	private MusicImageAndTextAdapter audioWithTextAdapter;
	/**
	 * Backs audioListAdapter for the song list. getItemFile fills it on the worker thread.
	 */
	private ArrayList<ResItemImageAndText> audioWithNoTextList = new ArrayList<ResItemImageAndText>();
	private ListView mListView;

	/**
	 * Backs the album grid and is replaced only on the UI thread. Grid position 0 is the all-songs
	 * cell, so position p maps to index p-1 here.
	 */
	private ArrayList<ResItemImageAndText> audioWithTextList = new ArrayList<ResItemImageAndText>();
	private ImageView music_nofound_img;
	private LocalResourceView mScrollLayout;
	private TextView tab_audio_txt;

	/**
	 * Set to null at the end of getFileAlbum, so the next loadData builds a fresh task; an
	 * AsyncTask can execute only once.
	 */
	private LoadBindData mFileFolderLoad = null;
	private LoadBindData mAllFileLoad = null;
	private LoadBindData mItemFileLoad = null;

	private int mMusicTotal = 0;
	/**
	 * Makes the first returnToFirstLay load albums even when TabHostLayout.mMusicChanged is false.
	 */
	private boolean firstLoad = true;

	public TabMusicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		registerSDCardListener();
		music_nofound_img = (ImageView) findViewById(R.id.music_nofound_img);
		mScrollLayout = (LocalResourceView) findViewById(R.id.ScrollLayoutTest);
		audioListAdapter = new MusicListAdapter(getContext(),
				audioWithNoTextList, R.layout.musiclist, R.id.song, R.id.art);
		mScrollLayout.setOnItemClickListener(this);
		tab_audio_txt = (TextView) findViewById(R.id.tab_video_txt);
		tab_audio_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnToFirstLay();
			}
		});

		audioWithTextAdapter = new MusicImageAndTextAdapter(getContext(),
				audioWithTextList, R.layout.filenamegridviewitem,
				R.id.file_image, R.id.file_name, true);
		audioWithTextAdapter.setLoadView(mScrollLayout);
		mScrollLayout.setAdapter(audioWithTextAdapter);
	}

	/**
	 * Album chosen in the grid. onItemClick sets it before starting the task, and getItemFile
	 * reads it when all is false.
	 */
	private String fileName;

	private String groupfilename;

	/**
	 * 按专辑取出audio
	 */
	private void getFileAlbum() {
		// Built off the UI thread and swapped into audioWithTextList at the end, so the adapter's
		// list is only changed on the UI thread.
		final ArrayList<ResItemImageAndText> albumList = new ArrayList<ResItemImageAndText>();
		mMusicTotal = 0;
		final String[] projection = { Audio.Media.ALBUM };
		// Relies on the provider wrapping the selection in parentheses. The ")" closes that group,
		// "group by album" gives one row per album, and "--" comments out the closing parenthesis.
		Cursor c = getContext().getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, projection, "1=1) group by "
						+ "album" + " -- (", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ResItemImageAndText info = new ResItemImageAndText();
				groupfilename = c.getString(0);
				info.textName = groupfilename;
				final String[] mediaColumns = new String[] { Media.DATA,
						Media._ID, Media.TITLE, Media.ALBUM_ID,
						Media.MIME_TYPE, Media.ARTIST, Media.DISPLAY_NAME };
				// Rows with a null album name add no grid entry.
				if (groupfilename != null) {
					final Cursor audiocursor = getContext()
							.getContentResolver().query(
									Audio.Media.EXTERNAL_CONTENT_URI,
									mediaColumns, Media.ALBUM + "=?",
									new String[] { groupfilename }, null);

					if (audiocursor != null) {
						// info.total is the album's song count, and mMusicTotal is the running sum
						// passed to the adapter. For example, albums of 3 and 5 songs give totals
						// 3 and then 8.
						info.total = audiocursor.getCount();
						mMusicTotal = mMusicTotal + audiocursor.getCount();
					} else {
						info.total = 0;
						mMusicTotal = mMusicTotal + 0;
					}
					this.audioWithTextAdapter.setMusicTotal(mMusicTotal);
					int i = 0;
					// Only the first track of an album supplies the cell's ids, path, title and
					// artist. An album whose cursor is null or empty is not added.
					if (audiocursor != null && audiocursor.moveToNext()) {
						// If a column is missing, the fields read so far are kept and the album is
						// still added.
						try {
							info.song_id = audiocursor
									.getInt(audiocursor
											.getColumnIndexOrThrow(Media._ID));
							info.album_id = audiocursor
									.getInt(audiocursor
											.getColumnIndexOrThrow(Media.ALBUM_ID));
							info.strPath = audiocursor
									.getString(audiocursor
											.getColumnIndexOrThrow(Media.DATA));
							info.songName = audiocursor
									.getString(audiocursor
											.getColumnIndexOrThrow(Media.TITLE));
							info.artName = audiocursor
									.getString(audiocursor
											.getColumnIndexOrThrow(Media.ARTIST));
						} catch (Exception aero) {
						}
						albumList.add(info);
						if (i++ > UPDATEUINUM) {
							((Launcher) getContext()).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TabMusicLayout.this.audioWithTextAdapter
													.notifyDataSetChanged();
										}
							});
						}
					}
					((Launcher)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TabMusicLayout.this.audioWithTextAdapter
									.notifyDataSetChanged();

						}
					});
					if (audiocursor != null)
						audiocursor.close();
				}
			}
			c.close();
		}else{
			((Launcher)getContext()).runOnUiThread( new Runnable() {
				public void run(){
					// A null cursor means the query produced nothing to read, so the not-found
					// image replaces the grid.
					setViewGone();
				}
			});
		}

		((Launcher) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				audioWithTextList.clear();
				audioWithTextList.addAll(albumList);
				audioWithTextAdapter.notifyDataSetChanged();
			}
		});

		// Tells TabHostLayout the album list is current and loading is done.
		TabHostLayout.mMusicChanged = false;
		TabHostLayout.mMusicLoadFinish = true;
		mFileFolderLoad = null;
	}

	private ArrayList<String> uriList = new ArrayList<String>();
	private ArrayList<String> typeList = new ArrayList<String>();

	/**
	 * With all true, every track is listed; otherwise only tracks whose album equals fileName.
	 * uriList and typeList stay index-aligned with audioWithNoTextList, so a list position picks
	 * the path and MIME type.
	 */
	private void getItemFile(boolean all) {
		this.audioWithNoTextList.clear();
		uriList.clear();
		typeList.clear();
		final String[] mediaColumns = new String[] { Media.DATA, Media._ID,
				Media.TITLE, Media.ALBUM_ID, Media.MIME_TYPE, Media.ARTIST,
				Media.DISPLAY_NAME };

		Cursor cursor = getContext().getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, mediaColumns,
				all ? null : Media.ALBUM + "=?", all ? null : new String[]{fileName}, null);

		while (cursor != null && cursor.moveToNext()) {
			ResItemImageAndText info = new ResItemImageAndText();

			info.image_id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
			info.strPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));

			info.songName = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.TITLE));
			info.artName = cursor.getString(cursor
					.getColumnIndexOrThrow(Media.ARTIST));
			uriList.add(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));
			typeList.add(cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE)));
			this.audioWithNoTextList.add(info);
		}
		// The cursor can be null here; the resulting exception is swallowed.
		try {
			cursor.close();
		} catch (Exception e) {
		}
		// mesgHandler runs on the looper of the thread that created this view, so the list is
		// shown on that thread.
		Message msg = new Message();
		msg.what = SHOWLISTVIEW;
		mesgHandler.sendMessage(msg);
	}

	Handler mesgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWLISTVIEW:
				mListView = null;
				// Looked up on each message rather than cached in onFinishInflate.
				mListView = (ListView) findViewById(R.id.listview);
				mListView.setDivider(null);
				mListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						try {
							// Guards against a click when no tracks were found.
							if (uriList.size() > 0) {
								String uri = uriList.get(arg2);
								String type = typeList.get(arg2);

								// Builds a file Uri from the stored path and pairs it with the
								// stored MIME type. A failure to start an activity is caught and
								// logged.
								Uri data = Uri.fromFile(new File(uri));
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(data, type);
								getContext().startActivity(
										intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mListView.setAdapter(audioListAdapter);
				audioListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				// Marks the song list as loaded; onItemClick cleared this flag.
				TabHostLayout.mMusicLoadFinish = true;
				break;
			}

		}
	};

	/**
	 * 开启异步任务加载数据
	 * 
	 */
	public class LoadBindData extends AsyncTask<String, String, String> {

		/**
		 * mGet chooses the loader, and all is forwarded to getItemFile. The loaders deliver
		 * results through fields and posts, not through the return value.
		 */
		Context mContext;
		int mGet;
		boolean all = false;

		public LoadBindData(Context context, int type) {
			mContext = context;
			mGet = type;
		}

		public LoadBindData(Context context, int type, boolean all) {
			mContext = context;
			mGet = type;
			this.all = all;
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
			if (mGet == FILEFOLDERLOAD)
				getFileAlbum();
			else if(mGet == ITEMFILELOAD)
				getItemFile(this.all);
			
			return null;
		}
	}

	/**
	 * When the scanner finishes, the list is hidden, the grid is shown and albums reload. On
	 * unmount, the grid gives way to the not-found image. Other registered actions are ignored.
	 */
	protected BroadcastReceiver sdcardListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handle intents related to external storage
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				if (mListView != null)
					mListView.setVisibility(View.GONE);
				if (music_nofound_img != null)
					music_nofound_img.setVisibility(View.GONE);
				if (mScrollLayout != null) {
					mScrollLayout.setVisibility(View.VISIBLE);
				}
				loadData();

			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				if (mScrollLayout != null)
					mScrollLayout.setVisibility(View.GONE);
				if (music_nofound_img != null)
					music_nofound_img.setVisibility(View.VISIBLE);
			}
		}
	};

	private void registerSDCardListener() {
		final IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, so without this scheme the filter matches none of
		// them.
		intentFilter.addDataScheme("file");

		getContext().registerReceiver(sdcardListener, intentFilter);
	}

	/**
	 * Undoes the registration from onFinishInflate. Android throws IllegalArgumentException if the
	 * receiver is not registered.
	 */
	public void unRegister() {
		getContext().unregisterReceiver(sdcardListener);
	}

	/**
	 * True while the album grid is not GONE.
	 */
	public boolean secondLay() {
		return mScrollLayout.getVisibility() != View.GONE;
	}

	/**
	 * Switches from the song list back to the grid. Albums reload only on the first call or when
	 * TabHostLayout reports a change.
	 */
	public void returnToFirstLay() {
		if(mScrollLayout != null && mListView != null){
			mScrollLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		if (TabHostLayout.mMusicChanged || firstLoad) {
			firstLoad = false;
			loadData();
		}
		tab_audio_txt.setText(R.string.music_name);
	}
	
	public void setViewGone(){
		if(music_nofound_img != null)
			music_nofound_img.setVisibility(View.VISIBLE);
		if(mScrollLayout != null){
			mScrollLayout.setVisibility(View.GONE);
		}
	}
	
	public void loadData() {
		// Nothing loads unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (music_nofound_img != null)
				music_nofound_img.setVisibility(View.GONE);
			try {
				// A non-null task means a load is still running. Executing it again throws
				// IllegalStateException, which is caught, so that request is dropped.
				if (mFileFolderLoad == null) {
					mFileFolderLoad = new LoadBindData(getContext(), 1);
					mFileFolderLoad.execute();
				} else {
					mFileFolderLoad.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only clicks from the album grid are handled. Position 0 lists all songs, and position p
		// lists album p-1.
		if (arg0 == mScrollLayout) {
			this.audioWithNoTextList.clear();
			// Stays false until mesgHandler shows the list.
			TabHostLayout.mMusicLoadFinish = false;
			if (arg2 == 0) {
				tab_audio_txt.setText(" < " + getContext().getString(R.string.music_album));
				try {
					mAllFileLoad = new LoadBindData(getContext(),
							ITEMFILELOAD, true);
					mAllFileLoad.execute();
				} catch (Exception e) {
				}
			}else{
				fileName = this.audioWithTextList.get(arg2-1).textName;
				tab_audio_txt.setText(" < "
						+ audioWithTextList.get(arg2 - 1).textName);
				try {
					mItemFileLoad = new LoadBindData(getContext(),
							ITEMFILELOAD, false);
					mItemFileLoad.execute();
				} catch (Exception e) {
				}
			}
			// The grid is hidden immediately, and the list appears when mesgHandler gets
			// SHOWLISTVIEW.
			mScrollLayout.setVisibility(View.GONE);
		}
	}

}
