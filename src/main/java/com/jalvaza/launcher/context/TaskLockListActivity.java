/*
 * Lists every application with a checkbox that locks or unlocks its package in TaskBean. Rows show
 * the current lock state, and each change is written as soon as the box changes. The caller must
 * set sRunningLayout before starting the activity, since the final onDestroy tells it to refresh
 * its task list and then clears it. If the application list is not loaded yet, a toast is shown
 * and the activity finishes, which still runs that onDestroy.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.view.TabRunningLayout;

import java.util.List;

public class TaskLockListActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Handed in by the caller before launch; read only in onDestroy, which needs it to be
	 * non-null.
	 */
	public static TabRunningLayout sRunningLayout;

	private TaskBean mTaskBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView listView = new ListView(this);

		listView.setSelector(android.R.drawable.list_selector_background);
		listView.setOnItemClickListener(this);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);

		mTaskBean = TaskBean.get();

		setContentView(listView);

		// A null list means the model has not finished loading the applications.
		List<ApplicationInfo> apps = Launcher.getModel().getAllApplications();
		if (apps != null) {
			listView.setAdapter(new LockListAdapter(this, apps));
		} else {
			Toast.makeText(this, R.string.loading_allapps, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Refreshes the running list with the new locks, then drops the static reference so the
		// view is not held. A restart for a configuration change keeps it for the new instance.
		if (!isChangingConfigurations()) {
			sRunningLayout.updateTaskList();
			sRunningLayout = null;
		}
	}

	/**
	 * One row per application. The lock is keyed by the package name of the app's launch intent
	 * component, so apps from the same package share one lock.
	 */
	private class LockListAdapter extends ArrayAdapter<ApplicationInfo> {

		private LayoutInflater mInflater = getLayoutInflater();

		public LockListAdapter(Context context, List<ApplicationInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tasklock, null);

				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.tasklock_icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tasklock_title);
				viewHolder.check = (CheckBox) convertView
						.findViewById(R.id.tasklock_check);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ApplicationInfo info = (ApplicationInfo) getItem(position);
			viewHolder.icon.setImageDrawable(info.getIcon());
			viewHolder.title.setText(info.getTitle());

			// The tag lets onCheckedChanged find which application the box belongs to.
			viewHolder.check.setTag(info);
			// detach the listener so restoring the state doesn't toggle the lock
			viewHolder.check.setOnCheckedChangeListener(null);
			viewHolder.check.setChecked(mTaskBean.isAppLock(info.intent
					.getComponent().getPackageName()));
			viewHolder.check.setOnCheckedChangeListener(TaskLockListActivity.this);

			return convertView;
		}
	}

	private class ViewHolder {
		ImageView icon;
		TextView title;
		CheckBox check;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires only for user changes, from a tap on the box or on the row, because binding
		// detaches this listener while it restores the state.
		ApplicationInfo info = (ApplicationInfo) buttonView.getTag();
		if (isChecked) {
			TaskBean.get().lockApp(info.intent.getComponent().getPackageName());
		} else {
			TaskBean.get().unlockApp(
					info.intent.getComponent().getPackageName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap anywhere on the row flips the box, which fires onCheckedChanged and changes the
		// lock.
		CheckBox box=(CheckBox) view.findViewById(R.id.tasklock_check);
		box.setChecked(!box.isChecked());
	}

}
