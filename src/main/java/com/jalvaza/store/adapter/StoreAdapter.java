/*
 * Base list adapter that serves rows from a list of Resource items and leaves building each row to
 * subclasses through getViewImpl. It also keeps a capped most-recently-used bitmap cache. The map
 * is static, so every StoreAdapter instance reads the same bitmaps, while each instance keeps its
 * own recency order in mIconIds. Results from background loaders reach subclasses through
 * mImageHandler, which forwards each message to the abstract handleMessage.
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

import com.jalvaza.store.model.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StoreAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<Resource> mResources;
	protected WorkerPool mWorkerPool;
	protected static final int MAX_BITMAP = 12;
	public static HashMap<Integer, Bitmap> mIconCache = new HashMap<Integer, Bitmap>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
	 * construct it on the main thread for handleMessage to run there.
	 */
	protected Handler mImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			StoreAdapter.this.handleMessage(msg);
		}
	};

	
	protected AbsListView mListView;
	protected Context mContext;
	protected List<Integer> mIconIds;
	protected HashMap<Integer, ImageLoader> mWorkers;

	public StoreAdapter(Context context, List<Resource> resources) {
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
		Bitmap bitmap = mIconCache.get(idInteger);
		if (bitmap != null) {
			// The argument is a boxed Integer, so remove(Object) is chosen and the id moves to the
			// front rather than an index being removed.
			mIconIds.remove(idInteger);
			mIconIds.add(0, idInteger);
		}
		return bitmap;
	}

	protected void addBitmap(int id, Bitmap bitmap) {
		Integer idInteger = new Integer(id);
		int oldSize = mIconIds.size();
		// The order list is newest first, and ids at index 12 and beyond are evicted. For example,
		// with 14 ids the excess is 2, so index 13 and then index 12 are removed, back to front,
		// so that indices are not shifted.
		if (oldSize > MAX_BITMAP) {
			int excess = oldSize - MAX_BITMAP;
			for (int i = excess - 1; i >= 0; i--) {
				Integer outId = mIconIds.remove(i + MAX_BITMAP);
				mIconCache.remove(outId);
			}
		}
		
		mIconIds.add(0, idInteger);
		mIconCache.put(idInteger, bitmap);
	}

	abstract public View getViewImpl(int position, View convertView, ViewGroup parent);
	abstract public void handleMessage(Message msg);
	
	
	@Override
	public int getCount() {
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
	 * Needs setWorkerPool first. An id with no registered loader is ignored.
	 */
	protected void removeWorker(int id) {
		ImageLoader oldLoader = mWorkers.get(id);
		if (oldLoader != null) {
			mWorkerPool.remove(oldLoader);
			mWorkers.remove(id);
		}
	}

}
