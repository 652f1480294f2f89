/*
 * Binds running tasks to checkable icon views, marking each as locked when TaskBean reports its
 * package as app-locked. The delete control shows only in edit mode and only for unlocked tasks.
 * The lock state read on each bind is written back into the TaskInfo's locked field.
 */
package com.jalvaza.launcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.common.widget.CheckIconTextLayout;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.TaskInfo;
import com.jalvaza.launcher.view.Workspace;

import java.util.ArrayList;

public class TaskAdapter extends ArrayAdapter<TaskInfo> implements DragAdapter {

	private final LayoutInflater mInflater;
	private boolean mInEdit;
	
	public TaskAdapter(Context context, ArrayList<TaskInfo> tasks) {
		super(context, 0, tasks);
		// Changes to the list do not refresh the view by themselves, so callers must call
		// notifyDataSetChanged after adding or removing tasks.
		setNotifyOnChange(false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_running2, null);
			((IDeleteView)convertView).setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_delete"));
		}
		
		TaskInfo info = getItem(position);
		CheckIconTextLayout ivt=(CheckIconTextLayout)convertView;
		ivt.setIconDrawable(info.iconDrawable);
		
		boolean isChecked=TaskBean.get().isAppLock(info.componentName.getPackageName());
		ivt.setChecked(isChecked);
		info.locked=isChecked;
		((IDeleteView)convertView).setInEdit(mInEdit && !isChecked);
		ivt.setText(info.title);
		
		ivt.setTextSize(Workspace.drawerTextSize);
		ivt.setTextColor(Workspace.drawerTextColor);
		
		if (!Workspace.hideFucName) {
			ivt.setTextVisiblely(false);
		} else {
			ivt.setText(info.title);
		}
		convertView.setTag(info);
		return convertView;
	}

	@Override
	public void setInEdit(boolean inEdit) {
		this.mInEdit = inEdit;
	}
	
	@Override
	public void setDragInfo(Object dragInfo) {
	}
}
