/*
 * Feeds a fixed grid of 18 cells with subclass names and totals. Positions inside the list show
 * one entry, and later positions are blank, disabled padding. Each cell's background alternates by
 * position parity. Positions 0, 2, 15 and 17 are the corners of 18 cells in rows of three, and
 * they get corner drawables instead.
 */
package com.jalvaza.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.model.ResourceSubclass;

import java.util.List;

public class ClassVolAdapter extends BaseAdapter{
	private Context mContext;
	private List<ResourceSubclass> list;
	private int pos = 0;
	/**
	 * Removes entries whose class id is "50096" from the caller's own list; i-- makes the loop
	 * recheck the index that the next element slid into.
	 */
	public ClassVolAdapter(Context context,List<ResourceSubclass> list){
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getClassId().equals("50096")){
				list.remove(i--);
			}
		}
		this.list = list;
		// Rounds the size up to a multiple of three: 7 gives 7%3=1 and pos 9, 8 also gives 9, and
		// 9 stays 9.
		switch (list.size()%3) {
		case 0:
			pos = list.size();
			break;
		case 1:
			pos = list.size()+2;
			break;
		case 2:
			pos = list.size()+1;
			break;

		default:
			break;
		}
		mContext = context;
	}

	
	/**
	 * 构造方法，参数是上下文
	 */
	public ClassVolAdapter(Context context,List<ResourceSubclass> list,boolean isThemeStore) {
		this.list = list;
		switch (list.size()%3) {
		case 0:
			pos = list.size();
			break;
		case 1:
			pos = list.size()+2;
			break;
		case 2:
			pos = list.size()+1;
			break;

		default:
			break;
		}
		mContext = context;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean bool;
		if(position < list.size())
			bool = true;
		else
			bool = false;
		return bool;
	}

	@Override
	public int getCount() {
		// Always 18 cells whatever the list size, so a list longer than 18 shows only its first 18
		// entries.
		return 18;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vol_item, null);
		}
		TextView className = (TextView) convertView.findViewById(R.id.className);
		TextView numTotal = (TextView) convertView.findViewById(R.id.numTotal);
		if(position < list.size()){
			className.setText(list.get(position).getClassName());
			numTotal.setText("("+list.get(position).getTotal()+")");
		} else {
			className.setText("");
			numTotal.setText("");
		}
		switch (position%2) {
		case 0:
			convertView.setBackgroundResource(R.drawable.vol_item_bg1);
			break;
		case 1:
			convertView.setBackgroundResource(R.drawable.vol_item_bg2);
			break;

		default:
			break;
		}
		// Runs after the parity switch so the corner drawables replace the alternating background.
		switch (position) {
		case 0:
			convertView.setBackgroundResource(R.drawable.vol_item_bg_tleft);
			break;
		case 2:
			convertView.setBackgroundResource(R.drawable.vol_item_bg_tright);
			break;
		case 15:
			convertView.setBackgroundResource(R.drawable.vol_item_bg_bleft);
			break;
		case 17:
			convertView.setBackgroundResource(R.drawable.vol_item_bg_bright);
			break;

		default:
			break;
		}
		return convertView;
	}
}
