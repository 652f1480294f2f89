/*
 * Fills a grid from two parallel arrays of resource ids: one drawable used as each image view's
 * background and one string for its label. A holder kept in the view's tag means lookups run only
 * on inflation.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ResourceListAdapter extends BaseAdapter{

	private Context mContext;
	private int layout_id,image_id,text_id;
	private int[] mImageList;
	private int[] mTextList;
	public ResourceListAdapter(Context context,int layout_id,int image_id,int text_id,int[] mImageList,int[] mTextList){
		this.mContext=context;
		this.layout_id=layout_id;
		this.image_id=image_id;
		this.text_id=text_id;
		this.mImageList=mImageList;
		this.mTextList=mTextList;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		// The count comes from the image array, so the text array must be at least as long or
		// getView throws for the extra positions.
		return mImageList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, since items have no object beyond their two ids.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout_id, null);
			mHolder = new GridHolder();
			mHolder.res_image = (ImageView) convertView.findViewById(image_id);
			mHolder.res_txt = (TextView) convertView.findViewById(text_id);
			convertView.setTag(mHolder);
		} else {
			mHolder = (GridHolder) convertView.getTag();
		}
		mHolder.res_image.setBackgroundResource(mImageList[position]);
		mHolder.res_txt.setText(mTextList[position]);
		return convertView;
	}

	private class GridHolder {
		private ImageView res_image;
		private TextView res_txt;

	}
}
