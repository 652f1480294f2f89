/*
 * Lists every application from the launcher model with a checkbox so the user can pick which ones
 * to hide, and on confirm hands the checked items to the static sHideAppsListener. Callers must
 * set sCheckedList and sHideAppsListener before starting the activity, because onCreate reads the
 * list and onClick calls the listener without null checks. Entries already in sCheckedList come
 * first and pre-checked. The adapter's checkbox listener keeps each row's flag and mCheckCount in
 * step, and the count is shown on the confirm button. If the model has no application list yet, a
 * toast is shown and the activity closes.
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

/**
 * 隐藏软件
 */
public class HideApps extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**隐藏应用事件监听接口*/
	public static OnHideAppsListener sHideAppsListener;
	/**应用列表*/
	private ArrayList<CheckApplicationInfo> mHideApps;
	/**
	 * Items that are already hidden. Elements are cast to ItemInfo and matched against model
	 * entries with contains, so they rely on ApplicationInfo equality.
	 */
	public static ArrayList<?> sCheckedList;

	/**
	 * Number of checked rows. It starts at the size of sCheckedList, moves by one on each checkbox
	 * change, and feeds the confirm label and the result list capacity.
	 */
	private int mCheckCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_applist);

		// 加载应用信息
		ArrayList<ApplicationInfo> allApps = Launcher.getModel().getAllApplications();
		if (allApps != null) {
			//应用列表
			ArrayList<CheckApplicationInfo> checkApps = new ArrayList<CheckApplicationInfo>();
			for (ApplicationInfo info : allApps) {
				CheckApplicationInfo checkInfo = new CheckApplicationInfo();
				// Apps already in sCheckedList are skipped here and added back as checked rows
				// below, so each app shows once; with 5 apps and 2 hidden this gives 3 unchecked
				// rows plus 2 checked rows.
				if (!sCheckedList.contains(info)) {
					checkInfo.itemInfo = info;
					checkApps.add(checkInfo);
				}
			}

			//已选择列表
			ArrayList<CheckApplicationInfo> checkHideApps = new ArrayList<CheckApplicationInfo>(sCheckedList.size());
			for (Object info : sCheckedList) {
				CheckApplicationInfo checkInfo = new CheckApplicationInfo();
				checkInfo.itemInfo = (ItemInfo) info;
				checkInfo.checked = true;
				checkHideApps.add(checkInfo);
			}

			// Inserting at index 0 puts the pre-checked entries at the top, in the order of
			// sCheckedList.
			checkApps.addAll(0, checkHideApps);
			mCheckCount = sCheckedList.size();
			((Button) findViewById(R.id.applist_confirm)).setText("(" + mCheckCount + ") 确定");

			ListView appList = (ListView) findViewById(R.id.applist_listview);
			appList.setOnItemClickListener(this);
			AppAdapter appAdapter = new AppAdapter(this, checkApps);
			appList.setAdapter(appAdapter);

			// This is the same list object that backs the adapter, so flags changed by the
			// checkboxes are exactly what onClick scans.
			mHideApps = checkApps;

			// 添加按键事件
			findViewById(R.id.applist_confirm).setOnClickListener(this);
			findViewById(R.id.applist_cancel).setOnClickListener(this);
		} else {
			Toast.makeText(this, R.string.loading_allapps, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applist_confirm:
			// mCheckCount only sizes the list; the contents come from scanning every row's checked
			// flag, and the list is empty if nothing is checked.
			ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>(mCheckCount);

			for (CheckApplicationInfo appInfo : mHideApps) {
				if (appInfo.checked) {
					appInfos.add(appInfo.itemInfo);
				}
			}
			sHideAppsListener.onHideApps(appInfos);
			finish();
			break;
		case R.id.applist_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A restart for a configuration change keeps them for the new instance.
		if (!isChangingConfigurations()) {
			// Cleared only when the activity really finishes, so each new launch needs fresh
			// values from its caller.
			sHideAppsListener = null;
			sCheckedList = null;
		}
		mHideApps = null;
		mCheckCount = 0;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggling the checkbox fires its change listener set in getView, so a row tap and a
		// direct tap on the box update the flag and the count through the same path.
		CheckBox check = (CheckBox) view.findViewById(R.id.applist_check);
		check.setChecked(!check.isChecked());
	}

	/**
	 * 隐藏应用列表适配器
	 */
	private class AppAdapter extends ArrayAdapter<CheckApplicationInfo> {
		private LayoutInflater mInflater;

		public AppAdapter(Context context, List<CheckApplicationInfo> objects) {
			super(context, 0, objects);
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_applist, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.applist_icon);
				holder.title = (TextView) convertView.findViewById(R.id.applist_title);
				holder.check = (CheckBox) convertView.findViewById(R.id.applist_check);

				// The holder is kept in the view's tag so recycled rows reuse their looked-up
				// children.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CheckApplicationInfo info = getItem(position);

			holder.icon.setImageDrawable(info.itemInfo.getIcon());
			holder.title.setText(info.itemInfo.getTitle());
			// The old listener is removed before setChecked, otherwise binding a recycled row to a
			// new item would fire it and change the flag and count of whatever item the box showed
			// before.
			holder.check.setOnCheckedChangeListener(null);
			// The listener reads the item from the checkbox tag instead of capturing it, so a
			// recycled box always updates the item it currently shows.
			holder.check.setTag(info);
			holder.check.setChecked(info.checked);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckApplicationInfo appInfo = (CheckApplicationInfo) buttonView.getTag();
					appInfo.checked = isChecked;

					if (isChecked) {
						// For example, with 2 pre-checked apps, checking one more gives 3 and the
						// button reads "(3) 确定"; unchecking drops it back to 2.
						mCheckCount++;
					} else {
						mCheckCount--;
					}
					((Button) findViewById(R.id.applist_confirm)).setText("(" + mCheckCount + ") 确定");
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

	/**
	 * 隐藏应用事件监听接口
	 */
	public interface OnHideAppsListener {
		/**
		 * 隐藏应用
		 * 
		 * @param hideApps
		 */
		void onHideApps(ArrayList<ItemInfo> hideApps);
	}
}
