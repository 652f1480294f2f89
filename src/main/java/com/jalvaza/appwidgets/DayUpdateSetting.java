/*
 * Lists the R.array.timeSelect labels, each with a radio button checked when its interval in
 * INTERVALS equals the current setting. Tapping a row stores that entry's interval, sends the
 * broadcast and closes the dialog; the back button closes it without changing anything.
 */
package com.jalvaza.appwidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.LauncherConst;

/**
 * Picks how often the day-news widget refreshes. The choice goes into
 * LauncherConst.sinaday_update and is announced with the sinadayupdate broadcast, on which
 * DayAdver2 restarts its periodic refresh (0 switches it off).
 */
public class DayUpdateSetting extends Dialog {

	/**
	 * One hour in milliseconds; the L suffix makes the arithmetic long.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/** Interval of each R.array.timeSelect entry, in the same order. */
	private static final long[] INTERVALS = { HOUR, 2 * HOUR, 6 * HOUR, 12 * HOUR, 24 * HOUR, 0 };

	public DayUpdateSetting(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayupdate_setting);

		String[] items = getContext().getResources().getStringArray(R.array.timeSelect);
		ListView list = (ListView) findViewById(R.id.daysetting_lv);
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.daysetting_item, R.id.daysetting_text, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((RadioButton) row.findViewById(R.id.daysetting_radiobtn)).setChecked(INTERVALS[position] == LauncherConst.sinaday_update);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The value is set before the broadcast goes out, so whatever the broadcast
				// triggers reads the new interval.
				LauncherConst.sinaday_update = INTERVALS[position];
				getContext().sendBroadcast(new Intent(LauncherConst.sinadayupdate));
				dismiss();
			}
		});

		findViewById(R.id.daysetting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
