/*
 * Asks for a folder name and lets the user check which apps go in the folder, then reports the
 * result through the static sResult callback. The caller sets sResult, and can set sCurrentList,
 * before launch. onCreate lists sCurrentList first, then the apps from getLeaveApplicationInfos,
 * all unchecked. The adapter keeps each entry's flag and mCheckCount in step with the checkboxes.
 * The complete button needs a non-blank name. Complete and cancel both close the screen and call
 * sResult.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

public class CreateFolder extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Must be non-null when complete or cancel is pressed, since onClick calls it without a check.
	 */
	public static CreateFolderResult sResult;
	/**
	 * Apps to show at the top of the list. It is used once and then set to null, so each launch
	 * needs it set again.
	 */
	public static ArrayList<ApplicationInfo> sCurrentList;
	private EditText mNameEdt;
	private ListView mAppsLsv;
	/**
	 * Starts at 0 because no entry begins checked. It changes by one with each checkbox change.
	 */
	protected int mCheckCount;
	private ArrayList<CheckApplicationInfo> mAppInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_newfolder);

		mNameEdt = (EditText) findViewById(R.id.newFolder_name);
		mAppsLsv = (ListView) findViewById(R.id.newFolder_list);
		findViewById(R.id.newFolder_complete).setOnClickListener(this);
		findViewById(R.id.newFolder_cancel).setOnClickListener(this);

		ArrayList<ApplicationInfo> leaveInfos = Launcher.getModel().getLeaveApplicationInfos();
		if (sCurrentList != null) {
			// sCurrentList goes in front. For example, with leave apps [C, D] and sCurrentList
			// [A], the rows are A, C, D.
			leaveInfos.addAll(0, sCurrentList);
		}
		sCurrentList = null;
		CheckApplicationInfo appInfo;
		ArrayList<CheckApplicationInfo> checkInfos = new ArrayList<CheckApplicationInfo>();
		for (ApplicationInfo info : leaveInfos) {
			appInfo = new CheckApplicationInfo();
			appInfo.itemInfo = info;
			checkInfos.add(appInfo);
		}

		AppAdapter adapter = new AppAdapter(this, checkInfos);
		mAppsLsv.setAdapter(adapter);
		mAppsLsv.setOnItemClickListener(this);
		mAppInfos = checkInfos;
	}

	@Override
	protected void onDestroy() {
		// Cleared so the callback is not kept after the activity closes. sResult must be set again
		// before each launch; a restart for a configuration change keeps it.
		if (!isChangingConfigurations()) {
			sResult = null;
		}
		super.onDestroy();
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
			// Removing the listener before setChecked stops a reused row from changing the
			// previous entry or the count.
			holder.check.setOnCheckedChangeListener(null);
			// The tag links this checkbox to the row's entry, so the listener updates the entry on
			// screen.
			holder.check.setTag(info);
			holder.check.setChecked(info.checked);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckApplicationInfo checkApplicationInfo = (CheckApplicationInfo) buttonView.getTag();
					checkApplicationInfo.checked = isChecked;
					// For example, checking two apps and then unchecking one leaves the count at
					// 1, and the button shows "(1) " before the action text.
					mCheckCount += (isChecked ? 1 : -1);
					((Button) findViewById(R.id.newFolder_complete)).setText("(" + mCheckCount + ") " + getString(R.string.rename_action));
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

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.applist_check);
		// Toggling the checkbox fires the adapter's listener, so a tap on the row counts the same
		// as a tap on the box.
		checkBox.setChecked(!checkBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newFolder_complete:
			// Trimming means a name of only spaces counts as empty, so the toast shows and the
			// screen stays open.
			String name = mNameEdt.getText().toString().trim();
			if (name.length() > 0) {
				// finish() only schedules the close, so the loop and the callback below still run
				// with mAppInfos set.
				finish();
				ArrayList<ApplicationInfo> adds = new ArrayList<ApplicationInfo>();
				for (CheckApplicationInfo appInfo : mAppInfos) {
					if (appInfo.checked) {
						// The cast holds because every entry was built from an ApplicationInfo in
						// onCreate, and the result keeps the same objects in row order.
						adds.add((ApplicationInfo) appInfo.itemInfo);
					}
				}
				sResult.onCreateFolder(Activity.RESULT_OK, name, adds);
			} else {
				Toast.makeText(this, getString(R.string.folder_not_null), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.newFolder_cancel:
			finish();
			// A cancel reports RESULT_CANCELED with a null name and list, so the callback has to
			// handle nulls.
			sResult.onCreateFolder(Activity.RESULT_CANCELED, null, null);
			break;

		default:
			break;
		}
	}

	public interface CreateFolderResult {
		void onCreateFolder(int resultCode, String name, List<ApplicationInfo> list);
	}
}
