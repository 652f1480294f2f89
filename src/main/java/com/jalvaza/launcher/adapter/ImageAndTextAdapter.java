/*
 * Shows image, music or video items as thumbnails with an optional name label, loading missing
 * thumbnails on new threads. getView uses a bitmap already cached on the item, or else starts an
 * RsImageLoader chosen by mType: song and album ids for MUSIC, the image id otherwise. The
 * loader's callback saves the bitmap on the item. Through a main-looper handler it then finds the
 * view tagged with that item in mLocalResourceView and sets the image, so setLoadView must be
 * called first. Neither setData nor setDataList calls notifyDataSetChanged.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.ResItemImageAndText;
import com.jalvaza.launcher.bean.RsImageLoader;
import com.jalvaza.launcher.view.LocalResourceView;

import java.util.ArrayList;

/**
 * 图片、音频、视频的适配器
 */
public class ImageAndTextAdapter extends BaseAdapter implements RsImageLoader.RsImageLoadListener {
	private LocalResourceView mLocalResourceView;
	private boolean hasText = true;
	private int layout_id;
	private int imageView_id;
	private int textView_id;
	private Handler mUiHandler;
	// 缩略图获取的标识
	public static final int GetBitmapMethod_image = 1;

	public static final int GetBitmapMethod_video = 2;

	/**
	 * Public and read directly by getCount, getItem and getView, so it must be non-null before the
	 * adapter is attached.
	 */
	public ArrayList<ResItemImageAndText> allResItemImageAndText;

	/*************************** Declare ***************************/
	public static final int APP_PAGE_SIZE = 9;
	public static final int VIDEO_PAGE_SIZE = 12;

	private static final int PIC = 0;
	private static final int MUSIC = 1;

	/**
	 * Selects the loader constructor in getView; both constructors set it to PIC.
	 */
	private int mType;

	/**
	 * 带文字的适配器
	 * 
	 * @param context
	 * @param allResItemImageAndText
	 * @param layout_id
	 * @param imageView_id
	 * @param textView_id
	 * @param flag
	 */
	public ImageAndTextAdapter(Context context,
			ArrayList<ResItemImageAndText> allResItemImageAndText, int layout_id, int imageView_id,
			int textView_id, int flag, boolean hasText) {
		// Views are later inflated with the application instance from LauncherApplication, not
		// with the context passed here.
		this.allResItemImageAndText = allResItemImageAndText;
		this.layout_id = layout_id;
		this.imageView_id = imageView_id;
		this.textView_id = textView_id;
		mUiHandler = new Handler(Looper.getMainLooper());
		this.hasText = hasText;
		mType = PIC;
	}

	/**
	 * 不带文字的适配器
	 * 
	 * @param context
	 * @param allResItemImage
	 * @param layout_id
	 * @param imageView_id
	 * @param flag
	 */
	public ImageAndTextAdapter(Context context, ArrayList<ResItemImageAndText> allResItemImage,
			int layout_id, int imageView_id, int flag) {

		this.allResItemImageAndText = allResItemImage;
		this.layout_id = layout_id;
		this.imageView_id = imageView_id;
		// With hasText false the label branch in getView is skipped, so textView_id is left at its
		// default.
		this.hasText = false;
		mType = PIC;
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	public void setData(ArrayList<ResItemImageAndText> allResItemImageAndText) {

		this.allResItemImageAndText = null;
		this.allResItemImageAndText = allResItemImageAndText;
	}

	public void setDataList(ArrayList<ResItemImageAndText> allResItemImageAndText) {
		this.allResItemImageAndText = allResItemImageAndText;
	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	public int getCount() {

		return allResItemImageAndText.size();
	}

	public Object getItem(int position) {

		return allResItemImageAndText.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		Bitmap bm = null;
		ImageView iv = null;
		TextView file_name = null;
		if (convertView == null) {
			// Inflated with the application context and no parent, so the layout params on the
			// layout's root are not applied.
			convertView = LayoutInflater.from(LauncherApplication.getInstance()).inflate(layout_id,
					null);
		}
		iv = (ImageView) convertView.findViewById(imageView_id);
		file_name = (TextView) convertView.findViewById(textView_id);

		if (allResItemImageAndText.get(index).bmp != null) {
			// 已有缩略图
			bm = allResItemImageAndText.get(index).bmp;
		}
		if (bm == null) {
			iv.setImageDrawable(null);
		} else {
			iv.setImageBitmap(bm);
		}

		// No thumbnail yet: a thread is started on each such getView, and the loader is kept under
		// the R.id.about key, separate from the plain tag.
		if (bm == null) {

			// 新建线程，获取缩略图
			if (mType == MUSIC) {
				newLoader = new RsImageLoader(LauncherApplication.getInstance(),
						allResItemImageAndText.get(index).song_id,
						allResItemImageAndText.get(index).album_id,
						allResItemImageAndText.get(index), this);
			} else {
				newLoader = new RsImageLoader(LauncherApplication.getInstance(),
						allResItemImageAndText.get(index).image_id,
						allResItemImageAndText.get(index), this, mType);
			}

			new Thread(newLoader).start();
			convertView.setTag(R.id.about, newLoader);

		}

		if (hasText) {
			// Names longer than 3 characters keep their first 2 and add an ellipsis before the
			// total: "Camera" with total 12 gives "Ca...(12)", while "Mus" with total 5 gives
			// "Mus(5)". textName must be non-null here.
			if (allResItemImageAndText.get(index).textName.length() > 3) {
				file_name.setText(allResItemImageAndText.get(index).textName.substring(0, 2) + "..."
						+ "(" + allResItemImageAndText.get(index).total + ")");
			} else {
				file_name.setText(allResItemImageAndText.get(index).textName + "("
						+ allResItemImageAndText.get(index).total + ")");
			}
		}

		// The item is the plain tag that onImageLoadFinished uses to find this view again.
		convertView.setTag(allResItemImageAndText.get(index));

		return convertView;
	}

	/**
	 * Holds only the most recently started loader.
	 */
	RsImageLoader newLoader;

	@Override
	public void onImageLoadStart(Object tag) {
	}

	@Override
	public void onImageLoadFinished(final Object tag, final Bitmap bitmap) {
		ResItemImageAndText itemInfo = (ResItemImageAndText) tag;
		// Saving the bitmap on the item first lets a later getView show it without starting
		// another load.
		itemInfo.bmp = bitmap;
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				// When no view carries this item's tag, nothing on screen changes and only the
				// item keeps the bitmap.
				View view = mLocalResourceView.findViewWithTag2(tag);
				if (view != null) {
					ImageView ivCover = (ImageView) view.findViewById(imageView_id);
					// A null bitmap leaves the image cleared, yet the loader key is still reset.
					if (bitmap != null) {
						ivCover.setImageBitmap(bitmap);
					}
					view.setTag(R.id.about, null);
				}
			}
		});
	}

	public void setLoadView(LocalResourceView local_resource_grid_view) {
		this.mLocalResourceView = local_resource_grid_view;
	}

}
