/*
 * Abstract adapter that lists Zhuanti items rather than Resource items, while otherwise keeping
 * the same setup as the other parent adapters. Row views come from the subclass's getViewImpl, and
 * loader results come back on mImageHandler, whose handler calls the abstract handleMessage.
 * mPicCache is this class's own static map, shared by all its instances. Each instance keeps a
 * per-instance list of cached ids, with the most recent first, and trims it to 12 entries before
 * each insert.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvaza.store.model.Zhuanti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ZhuantiParentAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<Zhuanti> mResources;
	protected WorkerPool mWorkerPool;
	protected static final int MAX_BITMAP = 12;
	public static HashMap<Integer, Bitmap> mPicCache = new HashMap<Integer, Bitmap>();
	/**
	 * Tied to the Looper of the thread that runs the constructor.
	 */
	protected Handler mImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ZhuantiParentAdapter.this.handleMessage(msg);
		}
	};

	
	protected AbsListView mListView;
	protected Context mContext;
	protected List<Integer> mIconIds;
	/**
	 * Maps an item id to the ImageLoader submitted for it, so that removeWorker can withdraw it.
	 */
	protected HashMap<Integer, ImageLoader> mWorkers;

	public ZhuantiParentAdapter(Context context, List<Zhuanti> resources) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = resources;
		mIconIds = new ArrayList<Integer>();
		mWorkers = new HashMap<Integer, ImageLoader>();
	}
	
	public void setWorkerPool(WorkerPool workerPool) {
		mWorkerPool = workerPool;
	}

	protected Bitmap getBitmap(int id) {
		Integer idInteger = new Integer(id);
		Bitmap bitmap = mPicCache.get(idInteger);
		if (bitmap != null) {
			// Re-inserts the id at index 0 so that a recently drawn picture is the last to be
			// evicted.
			mIconIds.remove(idInteger);
			mIconIds.add(0, idInteger);
		}
		return bitmap;
	}

	protected void addBitmap(int id, Bitmap bitmap) {
		Integer idInteger = new Integer(id);
		int oldSize = mIconIds.size();
		// Eviction only runs once the list exceeds 12. For example, at size 15 the excess is 3,
		// and indices 14, 13 and 12 are removed in that order, which keeps the positions valid.
		if (oldSize > MAX_BITMAP) {
			int excess = oldSize - MAX_BITMAP;
			for (int i = excess - 1; i >= 0; i--) {
				Integer outId = mIconIds.remove(i + MAX_BITMAP);
				mPicCache.remove(outId);
			}
		}
		
		mIconIds.add(0, idInteger);
		mPicCache.put(idInteger, bitmap);
	}

	abstract public View getViewImpl(int position, View convertView, ViewGroup parent);
	abstract public void handleMessage(Message msg);
	
	
	@Override
	public int getCount() {
		// The row count follows mResources, so callers must call notifyDataSetChanged after
		// changing that list.
		return mResources.size();
	}

	@Override
	public Object getItem(int position) {
		return mResources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewImpl(position, convertView, parent);
	}
	
	
	/**
	 * A null mWorkerPool fails here if a loader is registered but setWorkerPool was never called.
	 */
	protected void removeWorker(int id) {
		ImageLoader oldLoader = mWorkers.get(id);
		if (oldLoader != null) {
			mWorkerPool.remove(oldLoader);
			mWorkers.remove(id);
		}
	}

}
