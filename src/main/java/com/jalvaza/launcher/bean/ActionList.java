/*
 * Singleton holding the bindable launcher actions, built from two parallel resource arrays, and
 * exposing them through a list adapter for picking one. It subscribes to message 20 on the bus set
 * up by its base class, and runAction then maps the action id to opening or closing all apps,
 * editing screens, system settings, launcher settings, the theme screen or the app store. init
 * must run first, because the list, the adapter and every action use the stored launcher.
 */
package com.jalvaza.launcher.bean;

import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.store.context.SoftDialog;
import com.jalvaza.utils.CommTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActionList extends BaseBean {
	private static ActionList sInstance;
	private ArrayList<ActionInfo> mActionList;


    /**
     * The no-argument Handler is bound to the looper of the thread that creates the singleton; a
     * message with arg1 4 must carry a File in obj, which is then installed.
     */
    Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			int type = msg.arg1;
			switch (type) {
			case 4:
				File file = (File) msg.obj;
				CommTool.InstallFile(file, mLauncher);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * The instance is created lazily under the class lock; after release the next call builds a
	 * fresh one.
	 */
	public synchronized static ActionList getInstance() {
		if (sInstance == null) {
			sInstance = new ActionList();
		}
		return sInstance;
	}
	public synchronized static void release(){
		sInstance = null;
	}
	
	private ActionList(){
		// run-action message
		addMessageFilter(20);
	}
	@Override
	public void init(Launcher launcher) {
		super.init(launcher);
	}

	@Override
	protected boolean handleMessage(com.jalvaza.launcher.common.message.Message msg) {
		switch (msg.what) {
		case 20:
			runAction(msg.arg0);
			break;
		default:
			break;
		}
		// Returns false even after running the action.
		return false;
	}

	/**
	 * Built once and cached; the loop length follows the values array, so the entries array must
	 * have at least as many items, paired by index.
	 */
	public ArrayList<ActionInfo> getActionList(){
		if(mActionList == null){
			ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
			Resources res = mLauncher.getResources();
			final String[] entries= res.getStringArray(R.array.action_binding_entries);
			final int[] values = res.getIntArray(R.array.action_binding_values);
			for (int i = 0; i < values.length; i++) {
				ActionInfo info = new ActionInfo();
				info.title = entries[i];
				info.actionId = values[i];
				info.updateIcon();
				actions.add(info);
			}
			mActionList = actions;
		}
		return mActionList;
	}
	
	/**
	 * The adapter ignores data set observers, so views do not refresh by themselves if the cached
	 * list changes.
	 */
	public ListAdapter getSelectActionAdapter() {
		final List<ActionInfo> mActions = getActionList();
		return new ListAdapter(){
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}
			@Override
			public boolean isEmpty() {
				return mActions.isEmpty();
			}
			@Override
			public boolean hasStableIds() {
				return false;
			}
			@Override
			public int getViewTypeCount() {
				return 1;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView and treats the inflated row as a TextView, so the row
				// layout's root must be one.
				if(convertView == null){
					convertView = mLauncher.getLayoutInflater().inflate(R.layout.add_list_item, parent, false);
				}
				ActionInfo act = mActions.get(position);
				TextView textView = (TextView) convertView;
				textView.setText(act.title);
				textView.setCompoundDrawablesWithIntrinsicBounds(act.getIcon(), null, null, null);
				return convertView;
			}
			@Override
			public int getItemViewType(int position) {
				return 0;
			}
			@Override
			public long getItemId(int position) {
				// Ids are plain positions, which is why hasStableIds reports false.
				return position;
			}
			@Override
			public Object getItem(int position) {
				return mActions.get(position);
			}
			@Override
			public int getCount() {
				return mActions.size();
			}
			@Override
			public boolean isEnabled(int position) {
				return true;
			}
			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}
		};
	}
	
	public ActionInfo getActionInfo(int action){
		return null;
	}
	
	private void runAction(int action) {
		switch (action) {
		case 0:
			// toggle all apps
			mLauncher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mLauncher.isAllAppsOpened()) {
						mLauncher.closeAllApps(true);
					} else {
						mLauncher.openAllApps(true);
					}
				}
			});
			break;
		case 1:
			MenuBean.getInstance().editScreens();
			break;
		case 2:
			Intent settingIntent = new Intent("android.settings.SETTINGS");
			mLauncher.startActivity(settingIntent);
			break;
		case 3:
			Intent intent =new Intent();
			intent.setClass(mLauncher, com.jalvaza.launcher.view.MyLauncherSettings.class);
			// The result for request code 15 comes back to the launcher activity.
			mLauncher.startActivityForResult(intent, 15);
			break;
		case 4:
			Utilities.startActivity(mLauncher, ThemeTabActivity.class);
			break;
		case 5:
			startAppStore();
			break;
		default:
			break;
		}
	}


	/**
	 * 启动应用商店
	 */
	private void startAppStore() {
		Intent intent=new Intent(mLauncher,SoftDialog.class);
		intent.putExtra("softType", "shuzi");
		mLauncher.startActivity(intent);
	}

}
