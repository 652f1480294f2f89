/*
 * Shows every application with a checkbox so the user can pick a set of them, then hands the
 * picked set back to whoever launched it. The caller passes input and receives output through the
 * three static fields, which must be set before the activity starts. onCreate builds one
 * CheckApplicationInfo per app, with the already picked ones checked and placed first. The
 * adapter's checkbox listener keeps each entry's flag and mCheckCount in step with the screen.
 * Confirm or cancel then reports the result and clears the static fields.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Items to show as already checked. onCreate reads it with no null check and casts each
	 * element to ItemInfo, so it must be set to a non-null list before launch.
	 */
	public static ArrayList<?> sCheckedList;
	/**
	 * Gets copies of the checked items when the user confirms. It may be null, since onClick
	 * checks it before the call.
	 */
	public static OnResultConfirmListener sResultConfirmListener;
	public static String sTitle;

	private ArrayList<CheckApplicationInfo> mCheckApplicationInfos;
	/**
	 * Number of checked entries, shown on the confirm button. It starts at sCheckedList.size() and
	 * moves by one with each checkbox change.
	 */
	private int mCheckCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_applist);

		setTitle(sTitle);
		ArrayList<ApplicationInfo> infos = Launcher.getModel().getAllApplications();
		if (infos != null) {
			ArrayList<CheckApplicationInfo> checkApplicationInfos = new ArrayList<CheckApplicationInfo>();
			CheckApplicationInfo checkApplicationInfo;
			for (ApplicationInfo info : infos) {
				checkApplicationInfo = new CheckApplicationInfo();
				// Membership uses equals, so apps already in sCheckedList are left out here and
				// are not listed twice.
				if (!sCheckedList.contains(info)) {
					checkApplicationInfo.itemInfo = info;
					checkApplicationInfos.add(checkApplicationInfo);
				}
			}

			ArrayList<CheckApplicationInfo> tmpCheckApplicationInfos = new ArrayList<CheckApplicationInfo>(sCheckedList.size());
			// Every element of sCheckedList is added as checked, even one that is not in the full
			// app list.
			for (Object item : sCheckedList) {
				checkApplicationInfo = new CheckApplicationInfo();
				checkApplicationInfo.itemInfo = (ItemInfo) item;
				checkApplicationInfo.checked = true;
				tmpCheckApplicationInfos.add(checkApplicationInfo);
			}
			// Checked entries go in front. For example, apps A, B, C with sCheckedList [B] give
			// the rows B (checked), A, C.
			checkApplicationInfos.addAll(0, tmpCheckApplicationInfos);

			mCheckCount = sCheckedList.size();
			((Button) findViewById(R.id.applist_confirm)).setText("(" + mCheckCount + ") " + getString(R.string.rename_action));

			ListView listView = (ListView) findViewById(R.id.applist_listview);
			listView.setOnItemClickListener(this);

			AppAdapter appAdapter = new AppAdapter(this, checkApplicationInfos);
			listView.setAdapter(appAdapter);

			mCheckApplicationInfos = checkApplicationInfos;
		} else {
			Toast.makeText(this, R.string.loading_allapps, Toast.LENGTH_SHORT).show();
			// With no app list to show, the activity closes, and the return skips the button
			// listeners below.
			finish();
			return;
		}

		findViewById(R.id.applist_confirm).setOnClickListener(this);
		findViewById(R.id.applist_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applist_confirm:
			// finish() only schedules the close, so mCheckApplicationInfos is still set while the
			// loop below runs.
			finish();
			ArrayList<ItemInfo> checkedList = new ArrayList<ItemInfo>(mCheckCount);
			for (CheckApplicationInfo info : mCheckApplicationInfos) {
				if (info.checked) {
					// The listener gets copies in row order, so items that started out checked
					// come first.
					checkedList.add(info.itemInfo.copy());
				}
			}

			if (sResultConfirmListener != null) {
				sResultConfirmListener.onEditApps(checkedList);
			}
			// The fields are cleared so the next launch has to supply fresh input and a fresh
			// listener.
			sResultConfirmListener = null;
			sCheckedList = null;
			sTitle = null;
			break;
		case R.id.applist_cancel:
			finish();
			sResultConfirmListener = null;
			sCheckedList = null;
			sTitle = null;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The static listener and list are released so they are not kept after the activity goes
		// away. A restart for a configuration change keeps them for the new instance.
		if (!isChangingConfigurations()) {
			sResultConfirmListener = null;
			sCheckedList = null;
		}
		mCheckApplicationInfos = null;
		mCheckCount = 0;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Toggling the row's checkbox fires the adapter's listener, which updates the entry and
		// the count just as a direct tap would.
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.applist_check);
		checkBox.setChecked(!checkBox.isChecked());
	}

	private class AppAdapter extends ArrayAdapter<CheckApplicationInfo> {
		private LayoutInflater mInflater;

		public AppAdapter(Context context, List<CheckApplicationInfo> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_applist, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.applist_icon);
				holder.title = (TextView) convertView.findViewById(R.id.applist_title);
				holder.check = (CheckBox) convertView.findViewById(R.id.applist_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CheckApplicationInfo info = getItem(position);
			holder.icon.setImageDrawable(info.itemInfo.getIcon());
			holder.title.setText(info.itemInfo.getTitle());
			// The old listener is removed first, so setChecked on a reused row does not change the
			// previous entry or mCheckCount.
			holder.check.setOnCheckedChangeListener(null);
			// The tag ties this checkbox to the current row's entry, and the listener reads it
			// back to know which entry to update.
			holder.check.setTag(info);
			holder.check.setChecked(info.checked);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckApplicationInfo checkApplicationInfo = (CheckApplicationInfo) buttonView.getTag();
					checkApplicationInfo.checked = isChecked;
					if (isChecked) {
						mCheckCount++;
					} else {
						mCheckCount--;
					}
					((Button) findViewById(R.id.applist_confirm)).setText("(" + mCheckCount + ") " + getString(R.string.rename_action));
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView title;
			CheckBox check;
		}
	}
}
