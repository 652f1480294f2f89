/*
 * Shows one row per entry of the parallel NAMES and ICONS tables, reusing row views through a
 * Holder kept in each view's tag. Rows alternate between two background shades by position. Every
 * row's button carries the same add label, and pressing it shows a long toast and finishes the
 * hosting activity, so nothing is added from this list.
 */
package com.jalvaza.appwidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;

/**
 * First page of the widget manager: the launcher's built-in widgets (the ones
 * CustomWidgetInfo.makeWidget builds). They are placed from the desktop's add menu, so the
 * button returns to the desktop with a hint saying so.
 */
public class BRWidgetAdapter extends BaseAdapter {

	/**
	 * NAMES and ICONS are parallel: the entry at an index names and pictures the same row, so both
	 * need the same length and order; getCount reads only NAMES.
	 */
	private static final int[] NAMES = { R.string.add_search, R.string.oneKey_clear, R.string.oneKey_switch,
			R.string.dayInfo, R.string.oclockPlug };
	private static final int[] ICONS = { R.drawable.ic_search_widget, R.drawable.ic_brwidget_cacheclean,
			R.drawable.ic_brwidget_switcher, R.drawable.ic_badver, R.drawable.ic_weather };

	private Context mContext;
	private Activity mActivity;

	public BRWidgetAdapter(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item, since no model object backs a row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// With a null root the XML root's layout attributes are not applied to the inflated
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.widgetitem_layout, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_widgetname);
			holder.btn = (Button) convertView.findViewById(R.id.btn_usewidget);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_widgeticon);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.widgetitem_layout);
			// The holder in the tag lets a recycled row skip the four findViewById lookups in the
			// else branch.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Parity picks the shade: positions 0, 2 and 4 get the first colour, 1 and 3 the second.
		if ((position % 2) == 0) {
			holder.bg.setBackgroundColor(Color.parseColor("#EFEEE9"));
		} else {
			holder.bg.setBackgroundColor(Color.parseColor("#E3E0DB"));
		}
		holder.name.setText(NAMES[position]);
		holder.icon.setBackgroundResource(ICONS[position]);
		holder.btn.setText(R.string.usewidget_add);
		// A new listener is set on every bind, so a recycled row's button does not keep an earlier
		// row's listener.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, R.string.menu_add_hit, Toast.LENGTH_LONG).show();
				mActivity.finish();
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView name;
		Button btn;
		ImageView icon;
		RelativeLayout bg;
	}
}
