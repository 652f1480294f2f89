/*
 * Binds a list of songs to rows of two text views, song name and artist name, whose view ids are
 * passed in with the layout id. Rows are reused through a holder stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.bean.ResItemImageAndText;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter{

	private ArrayList<ResItemImageAndText> allResItemImageAndText;
	private int layout_id;
	private int art_id;
	private int song_id;
	public static final  int GetBitmapMethod_image=1;
	public static final  int GetBitmapMethod_video=2; 
	
	public MusicListAdapter(Context context,ArrayList<ResItemImageAndText> allResItemImage,int layout_id,int song_id,int art_id){
		this.allResItemImageAndText=allResItemImage;
		this.layout_id=layout_id;
		this.song_id=song_id;
		this.art_id=art_id;
	}
	
	public void setData(ArrayList<ResItemImageAndText> allRes){
    	allResItemImageAndText=null;
    	allResItemImageAndText=allRes;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		// One row per list item, with no header row; setData swaps the list but does not notify,
		// so the caller must call notifyDataSetChanged.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(LauncherApplication.getInstance()).inflate(layout_id, null);
			mHolder = new GridHolder();
			mHolder.song_name = (TextView) convertView.findViewById(song_id);
			mHolder.art_name = (TextView) convertView.findViewById(art_id);
			convertView.setTag(mHolder);
		} else {
			// A recycled view's tag is always the GridHolder set at inflation, since this adapter
			// sets no other tag.
			mHolder = (GridHolder) convertView.getTag();
		}
		mHolder.song_name.setText(allResItemImageAndText.get(position).songName);
		mHolder.art_name.setText(allResItemImageAndText.get(position).artName);
		return convertView;
	}

	/**
	 * Caches the two text views of one row.
	 */
	private class GridHolder {
		private TextView song_name;
		private TextView art_name;
	}
}
