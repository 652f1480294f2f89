/*
 * Shows external-storage images at two levels: a grid of MediaStore buckets, each with its image
 * count and its first image as cover, and a grid of the images in the bucket the user picks. A
 * LoadBindData AsyncTask runs getFileFolder or getItemFile off the UI thread. These query
 * MediaStore and pass copies of the gathered items to the adapter lists through runOnUiThread.
 * Picking a bucket stores its name in fileName, swaps the grids and starts the item load; picking
 * an image opens its file in the system viewer. A media broadcast receiver registered at inflation
 * reloads or hides the list until unRegister is called.
 */
package com.jalvaza.launcher.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.GridViewItemAdapter;
import com.jalvaza.launcher.adapter.ImageAndTextAdapter;
import com.jalvaza.launcher.bean.ResItemImageAndText;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片管理器类
 */
public class TabPicLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
	/**
	 * Folder grid, the first level; secondLay and the title click test its visibility to tell
	 * which level is shown.
	 */
	private LocalResourceView mScrollLayout;
	/**
	 * Grid of the images in the bucket named by fileName, shown in place of mScrollLayout.
	 */
	private LocalResourceView mItemScrollLayout;

	private GridViewItemAdapter imageWithNoTextAdapter;

	private ArrayList<ResItemImageAndText> imageWithNoTextList = new ArrayList<ResItemImageAndText>();// 仅仅包括图片的适配数据

	/**
	 * Folder-loading task; getFileFolder sets it back to null when done so loadData can create a
	 * new one, since an AsyncTask can run only once.
	 */
	private LoadBindData mFileFolderLoad = null;
	private LoadBindData mItemFileLoad = null;
	private ArrayList<ResItemImageAndText> imageWithTextList = new ArrayList<ResItemImageAndText>();// 包括名称图标的适配数据
	private ImageAndTextAdapter imageWithTextAdapter;
	/**
	 * Mode values passed to LoadBindData to choose getFileFolder or getItemFile.
	 */
	private static final int FILEFOLDERLOAD = 1;
	private static final int ITEMFILELOAD = 2;
	/**
	 * Batch size for pushing partial results to the UI while images load; see the trace in
	 * getItemFile.
	 */
	private static final int UPDATEUINUM = 4;
	/**
	 * True while the folder level is shown; isFirstLay uses it to choose between going back to
	 * folders and reloading the open folder.
	 */
	private boolean isFirst = true;
	/**
	 * Forces returnToFirstLay to load the folder list on its first call even when mPicChanged is
	 * false.
	 */
	private boolean firstLoad=true;
	/**
	 * Bucket display name of the open folder, set in openPicFolder and used as the selection
	 * argument by getItemFile and onItemClick.
	 */
	private String fileName;
	private String groupfilename;
	private TextView tab_pic_txt;
	private ImageView pic_nofound_img;

	public TabPicLayout(Context context) {
		super(context);
	}

	public TabPicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each inflation registers the media receiver here, before the views are looked up, so
	 * unRegister must be called to balance it.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		registerSDCardListener();
		pic_nofound_img = (ImageView) findViewById(R.id.pic_nofound_img);
		mScrollLayout = (LocalResourceView) findViewById(R.id.pic_ScrollLayout);
		mItemScrollLayout = (LocalResourceView) findViewById(R.id.pic_item_ScrollLayout);
		mScrollLayout.setOnItemClickListener(this);
		mItemScrollLayout.setOnItemClickListener(this);

		tab_pic_txt = (TextView) findViewById(R.id.tab_pic_txt);
		// The title acts as a back button: while the image grid shows, a tap restores the folder
		// grid and its title; at the folder level it does nothing.
		tab_pic_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScrollLayout.getVisibility() == View.GONE) {
					mScrollLayout.setVisibility(View.VISIBLE);
					mItemScrollLayout.setVisibility(View.GONE);
					tab_pic_txt.setText(R.string.pic_name);
				}
			}
		});
		// Both adapters wrap the field lists directly, so those lists are changed only on the UI
		// thread and followed by notifyDataSetChanged, as the loaders do.
		imageWithTextAdapter = new ImageAndTextAdapter(getContext(), imageWithTextList,
				R.layout.imgfilenamegridviewitem, R.id.file_image, R.id.file_name, 1,true);

		imageWithTextAdapter.setLoadView(mScrollLayout);

		mScrollLayout.setAdapter(imageWithTextAdapter);

		imageWithNoTextAdapter = new GridViewItemAdapter(getContext(), imageWithNoTextList, R.layout.imagegrid_item, R.id.item_Image,1);
		imageWithNoTextAdapter.setLoadView(mItemScrollLayout);
		mItemScrollLayout.setAdapter(imageWithNoTextAdapter);

	}

	/**
	 * 读取图片文件夹列表，每个文件夹取第一张图片作为封面
	 **/
	private void getFileFolder() {
		// Built on the background thread; the UI list is only ever replaced with copies of it.
		ArrayList<ResItemImageAndText> loaded = new ArrayList<ResItemImageAndText>();
		((Launcher) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageWithTextList.clear();
				imageWithTextAdapter.notifyDataSetChanged();
			}
		});
		// Only the bucket name is projected. The selection below closes the parenthesis the
		// provider puts around it and appends GROUP BY, with -- turning the trailing parenthesis
		// into a comment, so each row is one distinct bucket name.
		String[] projection = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// 通过在选择条件中拼接 group by 按文件夹分组
		Cursor c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
				projection, "1=1) group by bucket_display_name -- (", null, null);  
		// A null cursor shows the no-picture image instead of the grid.
		if (c != null) {
			while (c.moveToNext()) {
				ResItemImageAndText info = new ResItemImageAndText();
				groupfilename = c.getString(0);
				info.textName = groupfilename;
				String mediaColumns[] = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };
				// A null bucket name skips the row without adding a folder.
				if (groupfilename != null) {
					// A second query per bucket fetches all its images, giving the count and the
					// cover.
					Cursor imagecursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { groupfilename }, null);
					int imgevidoNum = 0;
					if (imagecursor != null) {
						imgevidoNum = imagecursor.getCount();
					}
					info.total = imgevidoNum;
					int number = 0;
					int idIndex = -1;
					// Only the first row is read: its _ID and file path become the cover. A bucket
					// with no rows, or without an _ID column, is not added.
					if (imagecursor != null && imagecursor.moveToNext()) {
						idIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
						if (idIndex != -1) {
							info.image_id = imagecursor.getInt(idIndex);
							info.strPath = imagecursor.getString(imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							loaded.add(info);

							if (++number > UPDATEUINUM) {
								final ArrayList<ResItemImageAndText> snapshot = new ArrayList<ResItemImageAndText>(loaded);
								((Launcher) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imageWithTextList.clear();
										imageWithTextList.addAll(snapshot);
										imageWithTextAdapter.notifyDataSetChanged();
									}
								});
								number = 0;
							}
						}
					}
					// After each bucket the whole list so far is copied and posted, so the grid
					// grows one folder at a time; the copy keeps the UI list apart from later
					// additions on this thread.
					final ArrayList<ResItemImageAndText> snapshot = new ArrayList<ResItemImageAndText>(loaded);
					((Launcher) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageWithTextList.clear();
							imageWithTextList.addAll(snapshot);
							imageWithTextAdapter.notifyDataSetChanged();
						}
					});
					if (imagecursor != null)
						imagecursor.close();
				}
			}
			c.close();
		} else {
			((Launcher) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewGone();
				}
			});
		}
		// These run even when the cursor was null: they tell TabHostLayout the pictures are
		// current and loaded, so returnToFirstLay skips reloading until mPicChanged is set again.
		TabHostLayout.mPicChanged = false;
		TabHostLayout.mPicLoadFinish=true;
		mFileFolderLoad = null;
	}

	/**
	 * 读取文件夹内图片方法
	 */
	private void getItemFile() {
		ArrayList<ResItemImageAndText> loaded = new ArrayList<ResItemImageAndText>();
		((Launcher) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageWithNoTextList.clear();
				imageWithNoTextAdapter.notifyDataSetChanged();
			}
		});
		Cursor cursor = null;
		int idIndex = -1;
		int dataIndex = -1;
		int count = 0;
		String[] mediaColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };
		
		try { 
			String where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?";
			// A null cursor throws NullPointerException at the next line, which the outer catch
			// logs, leaving the grid cleared.
			cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, where, new String[] { fileName }, null);
			idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ResItemImageAndText info = new ResItemImageAndText();
					info.image_id = cursor.getInt(idIndex); 
					info.strPath = cursor.getString(dataIndex);
					loaded.add(info);
					// count++ compares before incrementing, so a copy is posted on every sixth
					// row: rows 1 to 5 compare 0 to 4, and row 6 compares 5 > 4 and resets count.
					// For example, 14 images give partial posts at 6 and 12, then the final post
					// of all 14.
					if (count++ > UPDATEUINUM) {
						count = 0;
						final ArrayList<ResItemImageAndText> snapshot = new ArrayList<ResItemImageAndText>(loaded);
						((Launcher) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageWithNoTextList.clear();
								imageWithNoTextList.addAll(snapshot);
								imageWithNoTextAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				// The final post carries every image, including the rows after the last batch.
				final ArrayList<ResItemImageAndText> snapshot = new ArrayList<ResItemImageAndText>(loaded);
				((Launcher) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageWithNoTextList.clear();
						imageWithNoTextList.addAll(snapshot);
						imageWithNoTextAdapter.notifyDataSetChanged();
					}
				});
				// mPicLoadFinish is set only when the bucket had images.
				TabHostLayout.mPicLoadFinish = true;
			} else {
				((Launcher) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						returnToFirstLay();
					}
				});
			}
			try {
				cursor.close();
			} catch (Exception e) {
			}
		} catch (SQLiteException ex) { 
			ex.printStackTrace();
		} catch (NullPointerException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * 异步加载任务
	 *
	 */
	public class LoadBindData extends AsyncTask<String, String, String> {
		ProgressDialog mProgressDialog = null;
		boolean stop = false;
		Context mContext;
		/**
		 * Holds FILEFOLDERLOAD or ITEMFILELOAD; any other value makes doInBackground do nothing.
		 */
		int mGet;

		public LoadBindData(Context context, int mode) {
			mContext = context;
			mGet = mode;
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
			// The loaders run here on the AsyncTask worker thread, which is why they reach the
			// views only through runOnUiThread.
			if (mGet == FILEFOLDERLOAD) {
				getFileFolder();
			} else if (mGet == ITEMFILELOAD) {
				getItemFile();
			}
			return null;
		}
	}

	/**
	 * Only two of the registered actions do anything. When the scanner finishes, the folder grid
	 * returns and reloads; on unmount, the grid hides and the no-picture image shows. The null
	 * checks cover broadcasts arriving before onFinishInflate has looked up the views.
	 */
	protected BroadcastReceiver sdcardListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				if (null != mItemScrollLayout) {
					mItemScrollLayout.setVisibility(View.GONE);
				}
				if (null != mScrollLayout) {
					mScrollLayout.setVisibility(View.VISIBLE);
				}
				loadData();
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				if (null != mScrollLayout) {
					mScrollLayout.setVisibility(View.GONE);
				}
				if (null != pic_nofound_img) {
					pic_nofound_img.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 注册SD卡事件监听
	 */
	private void registerSDCardListener() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI as data, so without this scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("file");
		getContext().registerReceiver(sdcardListener, intentFilter);
	}

	public void unRegister() {
		getContext().unregisterReceiver(sdcardListener);
	}

	/**
	 * 文件夹列表没有隐藏时返回true
	 */
	public boolean secondLay() {
		// Any state other than GONE counts as shown, INVISIBLE included.
		if (mScrollLayout.getVisibility() != View.GONE) {
			return true;
		}
		return false;
	}

	/**
	 * 设置为第一个页面显示
	 */
	public void returnToFirstLay() {
		mItemScrollLayout.setVisibility(View.GONE);
		mScrollLayout.setVisibility(View.VISIBLE);
		// Reloads only when pictures changed or on the first call; otherwise the existing folder
		// list is shown again.
		if (TabHostLayout.mPicChanged||firstLoad) { 
			firstLoad=false;
			loadData();
		}
		isFirst = true;
		tab_pic_txt.setText(R.string.pic_name);
	}

	/**
	 * 在第一个页面时回到文件夹列表，否则重新加载当前文件夹的图片
	 */
	public void isFirstLay() {
		if (isFirst) {
			returnToFirstLay();
		} else {
			// At the image level each call reloads the open folder with a fresh task; errors from
			// starting it are swallowed.
			try {
				mItemFileLoad = new LoadBindData(getContext(), ITEMFILELOAD);
				mItemFileLoad.execute();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 显示无图片提示并隐藏文件夹列表
	 */
	public void setViewGone() {
		if (null != pic_nofound_img) {
			pic_nofound_img.setVisibility(View.VISIBLE);

		}
		if (null != mScrollLayout) {
			mScrollLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 异步加载数据
	 */
	public void loadData() {
		// Nothing happens unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (null != pic_nofound_img) {
				pic_nofound_img.setVisibility(View.GONE);
			}
			try {
				// A non-null task means a load is still running; executing the same AsyncTask
				// again throws IllegalStateException, which is logged, so no second load starts.
				if (mFileFolderLoad == null) {
					mFileFolderLoad = new LoadBindData(getContext(), FILEFOLDERLOAD);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mScrollLayout) {
			openPicFolder(position);
		} else if (parent == mItemScrollLayout) {
			Cursor cur = null;
			try {
				String where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
				String[] selectArgs = { fileName };
				// Same selection and default order as getItemFile, so a grid position maps to the
				// same cursor row; all columns are fetched to read DATA and MIME_TYPE.
				cur = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, selectArgs, null);
				if (cur.moveToPosition(position)) {
					String mediaUri = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					String type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
					// The path becomes a file: URI, and the row's MIME type lets the system choose
					// a viewer; failures such as no matching activity are caught and logged.
					Uri data = Uri.fromFile(new File(mediaUri));
					Intent intent_image = new Intent();
					intent_image.setAction("android.intent.action.VIEW");//调用系统默认图片查看
					intent_image.setDataAndType(data, type);
					getContext().startActivity(intent_image);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	/**
	 * 打开图片文件夹
	 * 
	 * @param folderIndex
	 */
	private void openPicFolder(int folderIndex) {
		if (null != imageWithNoTextAdapter) {
			((Launcher) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageWithNoTextAdapter.notifyDataSetChanged();
				}
			});
		}
		mScrollLayout.setVisibility(View.GONE);
		mItemScrollLayout.setVisibility(View.VISIBLE);
		// mPicLoadFinish stays false until the item load started below finds images.
		TabHostLayout.mPicLoadFinish=false;
		isFirst = false;
		// The tapped folder's name becomes the query argument for getItemFile and onItemClick.
		fileName = imageWithTextList.get(folderIndex).textName;
		tab_pic_txt.setText(" < " + imageWithTextList.get(folderIndex).textName);
		try {
			mItemFileLoad = new LoadBindData(getContext(), ITEMFILELOAD);
			mItemFileLoad.execute();
		} catch (Exception e) {

		}
	}
}
