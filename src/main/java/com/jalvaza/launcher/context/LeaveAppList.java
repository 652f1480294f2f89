/*
 * Shows the launcher model's leave-application list with a checkbox per app, titled from the
 * static sTitle, and on confirm passes the checked items to the static sResultConfirmListener
 * through onEditApps. The caller sets sTitle, sCheckedList and the listener before starting it.
 * Entries from sCheckedList are listed first and pre-checked. The adapter keeps each row's checked
 * flag and mCheckCount in step and shows the count on the confirm button. Both buttons close the
 * page and reset the static fields.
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

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表页面
 */
public class LeaveAppList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 应用列表事件结果监听接口 */
	public static OnResultConfirmListener sResultConfirmListener;
	/** 应用列表 */
	private ArrayList<CheckApplicationInfo> mCheckApplicationInfos;
	/**
	 * Items already chosen. They are cast to ItemInfo and matched against model entries with
	 * contains, so they rely on ApplicationInfo equality.
	 */
	public static ArrayList<?> sCheckedList;

	/** 顶部标题 */
	public static String sTitle;
	/** 已选项目数 */
	private int mCheckCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_applist);
		// sTitle is read once here, so it must be set before the activity starts.
		setTitle(sTitle);

		// 加载应用信息
		ArrayList<ApplicationInfo> allApps = Launcher.getModel().getLeaveApplicationInfos();

		// 应用列表
		ArrayList<CheckApplicationInfo> checkApps = new ArrayList<CheckApplicationInfo>();
		// The model list is iterated without a null check, so it must already be loaded when this
		// page opens.
		for (ApplicationInfo info : allApps) {
			CheckApplicationInfo checkInfo = new CheckApplicationInfo();
			// Apps already in sCheckedList are skipped here and re-added as checked rows below; 6
			// apps with 1 chosen give 5 unchecked rows plus 1 checked row.
			if (!sCheckedList.contains(info)) {
				checkInfo.itemInfo = info;
				checkApps.add(checkInfo);
			}
		}

		// 已选择列表
		ArrayList<CheckApplicationInfo> checkHideApps = new ArrayList<CheckApplicationInfo>(sCheckedList.size());
		for (Object info : sCheckedList) {
			CheckApplicationInfo checkInfo = new CheckApplicationInfo();
			checkInfo.itemInfo = (ItemInfo) info;
			checkInfo.checked = true;
			checkHideApps.add(checkInfo);
		}

		// Inserting at index 0 puts the pre-checked entries at the top, in sCheckedList order.
		checkApps.addAll(0, checkHideApps);
		mCheckCount = sCheckedList.size();
		((Button) findViewById(R.id.applist_confirm)).setText("(" + mCheckCount + ") 确定");

		ListView appList = (ListView) findViewById(R.id.applist_listview);
		appList.setOnItemClickListener(this);
		AppAdapter appAdapter = new AppAdapter(this, checkApps);
		appList.setAdapter(appAdapter);

		// This is the adapter's own list, so the flags set by the checkboxes are what onClick
		// reads.
		mCheckApplicationInfos = checkApps;

		// 添加按键事件
		findViewById(R.id.applist_confirm).setOnClickListener(this);
		findViewById(R.id.applist_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applist_confirm:
			// finish only asks for the activity to close, so the rest of this case still runs and
			// delivers the result.
			finish();
			// mCheckCount only sets capacity; the content comes from the checked flags and may be
			// empty.
			ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>(mCheckCount);
			for (CheckApplicationInfo appInfo : mCheckApplicationInfos) {
				if (appInfo.checked) {
					appInfos.add(appInfo.itemInfo);
				}
			}
			// With no listener set, confirm just closes the page.
			if (sResultConfirmListener != null) {
				sResultConfirmListener.onEditApps(appInfos);
			}
			// These button paths are the only place sTitle is reset, so the next caller must set
			// all three static fields again.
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
		}
	}

	@Override
	protected void onDestroy() {
		// A restart for a configuration change keeps them for the new instance.
		if (!isChangingConfigurations()) {
			// Cleared on a real finish only; a configuration restart keeps them for the new
			// instance.
			sResultConfirmListener = null;
			sCheckedList = null;
		}
		mCheckApplicationInfos = null;
		mCheckCount = 0;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flipping the box triggers its change listener, so a row tap updates the flag and the
		// count the same way a direct tap does.
		CheckBox check = (CheckBox) view.findViewById(R.id.applist_check);
		check.setChecked(!check.isChecked());
	}

	/**
	 * 应用列表适配器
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

				// Storing the holder in the tag lets recycled rows skip the child lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CheckApplicationInfo info = getItem(position);

			holder.icon.setImageDrawable(info.itemInfo.getIcon());
			holder.title.setText(info.itemInfo.getTitle());
			// Detaching the listener before setChecked keeps a recycled row from changing the flag
			// and count of the item it showed before.
			holder.check.setOnCheckedChangeListener(null);
			// The listener finds its item through this tag, so a recycled box always updates the
			// item it currently shows.
			holder.check.setTag(info);
			holder.check.setChecked(info.checked);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckApplicationInfo appInfo = (CheckApplicationInfo) buttonView.getTag();
					appInfo.checked = isChecked;

					if (isChecked) {
						// For example, 1 pre-checked app plus one new check gives 2, and the
						// button shows "(2) 确定".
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

}
