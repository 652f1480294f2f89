/*
 * Binds each Zhuanti item to a list row with its icon, name and subTotal count, using the same
 * cache-and-worker scheme as the theme list. A recycled row that showed another item cancels that
 * item's worker, a cache miss shows a placeholder and queues an ImageLoader, and handleMessage
 * caches the result and updates the row whose Integer tag still matches.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.model.Zhuanti;

import java.util.List;

public class NewZhuantiAdapter extends ZhuantiParentAdapter {

	private Context context;
	private int type;

	public NewZhuantiAdapter(Context context, List<Zhuanti> data, int type) {
		super(context, data);
		this.context = context;
		this.type = type;
	}

	/**
	 * Must be set before any icon finishes loading, because handleMessage searches mListView by
	 * tag.
	 */
	public void setListView(AbsListView listview) {
		mListView = listview;
	}

	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		int preId = -1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhuanti_item, null);
		} else {
			Object tag = convertView.getTag();
			if (tag != null) {
				preId = (Integer) tag;
			}
		}
		final Zhuanti resource = (Zhuanti) getItem(position);

		ImageView image = (ImageView) convertView
				.findViewById(R.id.zhuanti_image);
		TextView name = (TextView) convertView.findViewById(R.id.zhuanti_name);
		TextView size = (TextView) convertView.findViewById(R.id.zhuanti_num);

		int id = resource.resourceId;
		// A recycled row rebound to the same item keeps its current icon and worker.
		if (preId != resource.resourceId) {
			if (preId != -1) {
				removeWorker(preId);
			}
			Bitmap bitmap = getBitmap(resource.resourceId);
			if (bitmap != null) {
				image.setImageDrawable(new BitmapDrawable(
						mContext.getResources(), bitmap));
			} else {
				image.setImageResource(R.drawable.zhuanti_load);
				loadImage(resource.resourceId, id, resource.iconUrl, mImageHandler);
			}
		} else {
			int i = resource.resourceId;
		}

		name.setText(resource.name);
		// subTotal is shown in parentheses, so 12 appears as "(12)".
		size.setText("(" + resource.subTotal + ")");
		// The next bind of this view reads this Integer tag as preId, and handleMessage finds the
		// row by it.
		convertView.setTag(resource.resourceId);
		return convertView;
	}

	@Override
	public void handleMessage(Message msg) {
		// a loaded icon is ready
		if (msg.what == 10086) {
			int id = msg.arg1;
			Bitmap bm = (Bitmap) msg.obj;
			addBitmap(id, bm);
			removeWorker(id);
			// If no row carries this id any more, only the cache is updated.
			View v = (View) mListView.findViewWithTag(id);
			if (v != null) {
				ImageView iv = (ImageView) v.findViewById(R.id.zhuanti_image);
				iv.setImageDrawable(new BitmapDrawable(mContext.getResources(),
						bm));
			}
		}
	}

	/**
	 * Workers are keyed by id so removeWorker(preId) can cancel them when a row is recycled.
	 */
	private void loadImage(int id, int resourceId, String url, Handler mHanlder) {
		ImageLoader worker = new ImageLoader(id, resourceId, 0, url,
				mHanlder);
		mWorkers.put(id, worker);
		mWorkerPool.execute(worker);
	}
}
