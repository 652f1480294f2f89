/*
 * Shows a grid of thumbnail images from ResItemImageAndText items and reports taps by broadcast.
 * getView uses the bitmap already stored on the item, or else starts a new RsImageLoader thread
 * for it. On callback the bitmap is saved on the item. Then, on the main thread, the view tagged
 * with that item is looked up through mLocalResourceView and given the image, so setLoadView must
 * be called before any load completes. setDataList does not notify; callers call
 * notifyDataSetChanged themselves.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.ResItemImageAndText;
import com.jalvaza.launcher.bean.RsImageLoader;
import com.jalvaza.launcher.view.LocalResourceView;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;

/**
 * 图片视图视图适配器
 */
public class GridViewItemAdapter extends BaseAdapter implements RsImageLoader.RsImageLoadListener {

	private Context mContext;
	private ArrayList<ResItemImageAndText> allResItemImageAndText;
	private LocalResourceView mLocalResourceView;
	/**
	 * Main-looper handler that moves view updates from loader callbacks onto the UI thread.
	 */
	private Handler mUiHandler;
	public static final int GetBitmapMethod_image = 1;

	public static final int GetBitmapMethod_video = 2;

	public static final int APP_PAGE_SIZE = 9;

	private static final int PIC = 0;

	private int layout_id;
	private int imageView_id;

	public GridViewItemAdapter(Context context, ArrayList<ResItemImageAndText> allResItemImageAndText,
			int layout_id, int imageView_id, int flag) {
		this.mContext = context;
		this.allResItemImageAndText = allResItemImageAndText;
		this.layout_id = layout_id;
		this.imageView_id = imageView_id;
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	public void setDataList(ArrayList<ResItemImageAndText> allResItemImageAndText) {
		this.allResItemImageAndText = allResItemImageAndText;
	}

	public void setGroupView(View groupView) {

	}

	@Override
	public boolean areAllItemsEnabled() {

		return false;
	}

	private static final String IMAGE_GRIDVIEW_ITEMCLICK = "image_gridview_itemclick";

	@Override
	public int getCount() {
		return allResItemImageAndText.size();
	}

	@Override
	public Object getItem(int position) {
		return allResItemImageAndText.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		Bitmap bm = null;
		ImageView iv = null;

		if (convertView == null) {

			// Inflated with no parent, so the layout params on the layout's root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(layout_id, null);
		}

		iv = (ImageView) convertView.findViewById(imageView_id);
		bm = allResItemImageAndText.get(index).bmp;
		if (allResItemImageAndText.get(index).bmp != null) {
			// 已有缩略图

			bm = allResItemImageAndText.get(index).bmp;

		}
		if (bm == null) {
			iv.setImageDrawable(null);
		} else {
			iv.setImageBitmap(bm);
		}

		// No thumbnail yet: a new thread is started on each such getView, and the loader is kept
		// under the R.id.about key, apart from the plain tag set below.
		if (bm == null) {
			// 新建线程，获取缩略图
			newLoader = new RsImageLoader(mContext, allResItemImageAndText.get(index).image_id,
					allResItemImageAndText.get(index), this, PIC);
			new Thread(newLoader).start();
			convertView.setTag(R.id.about, newLoader);
		}

		// A new listener is set on each bind so the captured index matches this position. A tap
		// broadcasts action image_gridview_itemclick with extra gridItemIndex.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Logger.i("qyj3", "图片点击");
				Intent intent = new Intent();
				intent.putExtra("gridItemIndex", index);
				intent.setAction(IMAGE_GRIDVIEW_ITEMCLICK);
				mContext.sendBroadcast(intent);
			}
		});

		try {
			// The item itself becomes the plain tag, which onImageLoadFinished uses to find this
			// view again.
			convertView.setTag(allResItemImageAndText.get(index));
		} catch (Exception e) {
			e.printStackTrace();
		}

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
		// Storing the bitmap on the item first lets a later getView show it without another load,
		// even if no view is on screen now.
		itemInfo.bmp = bitmap;
		mUiHandler.post(new Runnable() {

			@Override
			public void run() {
				View view = mLocalResourceView.findViewWithTag2(tag);
				if (view != null) {
					ImageView ivCover = (ImageView) view.findViewById(imageView_id);
					// A null bitmap leaves the image cleared, but the loader key is still reset.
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
