/*
 * Tab whose Drawer is built the same way as the recent tab's, bound to a TaskAdapter over
 * mRunningTasks. Becoming visible drops any previous TaskRunnable and starts a new thread whose
 * run posts message 0 to Handle. Handle was created in onFinishInflate, so it handles the message
 * on that thread's looper and sets the text view. Hiding the tab flags the runnable as stopped and
 * takes the launcher out of edit mode.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.adapter.TaskAdapter;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.model.TaskInfo;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;

public class TabRequisite extends TabLayout implements View.OnClickListener {
	private Drawer mRecentDrawer;
	private ProgressBar mProgressBar;
	private static final int[] mDrawerStyles = { R.layout.old_drawer,
			R.layout.new_drawer };
	TextView text;
	Handle handle;
	private TaskRunnable mTaskRunnable;
	/**
	 * Shared with mAdapter, which receives this list when it is constructed.
	 */
	private ArrayList<TaskInfo> mRunningTasks = new ArrayList<TaskInfo>();
	private TaskAdapter mAdapter;

	public TabRequisite(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		Logger.d("mxt", "读onFinishInflate");
		text = (TextView) findViewById(R.id.text_requisite);
		handle = new Handle();

		final ViewStub tmp = (ViewStub) findViewById(R.id.tab_requisite_stub);

		int drawerStyle = AlmostNexusSettingsHelper.getDrawerStyle(getContext());
		// Same clamp as the recent tab: any style above 1 uses the new drawer layout.
		tmp.setLayoutResource(mDrawerStyles[Math.min(drawerStyle, 1)]);
		View view = tmp.inflate();
		if (drawerStyle > 0) {
			mRecentDrawer = (Drawer) view.findViewById(R.id.drawer_slidingView);
			PreviewPager pager = (PreviewPager) view
					.findViewById(R.id.newDrawer_indicator);
			mRecentDrawer.setPreviewPager(pager);
		} else {
			mRecentDrawer = (Drawer) view;
		}

		mRecentDrawer.setTextFilterEnabled(false);
		mRecentDrawer.setLauncher((Launcher) getContext());
		mAdapter = new TaskAdapter(getContext(), mRunningTasks);
		mRecentDrawer.setLauncher((Launcher) getContext());
		mRecentDrawer.setAdapter(mAdapter);
		TaskBean.get().init(getContext());
	}

	public void setDragController(DragLayer controller) {
		mRecentDrawer.setDragger(controller);
	}

	public void clearCacheView() {
		if (mRecentDrawer.getAdapter() != null) {
			((ApplicationsAdapter) mRecentDrawer.getAdapter()).clearViews();
			mRecentDrawer.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Each call makes a new runnable on a new thread; only the handler message reaches the view.
	 */
	private void startTaskLoad() {
		mTaskRunnable = new TaskRunnable();
		new Thread(mTaskRunnable).start();
	}

	private void stopTaskLoad() {
		// Acts only on a runnable not yet flagged; dropping the reference lets startTaskLoad
		// replace it.
		if (mTaskRunnable != null && !mTaskRunnable.stop) {
			mTaskRunnable.stop = true;
			mTaskRunnable = null;
		}
	}

	public void setNumColumns(int numColumns) {
		mRecentDrawer.setNumColumns(numColumns);
	}

	public void setNumRows(int numRows) {
		mRecentDrawer.setNumRows(numRows);
	}

	private class TaskRunnable implements Runnable {
		boolean stop;

		@Override
		public void run() {
			// Runs on the worker thread, so it only posts message 0 and leaves the view change to
			// Handle.
			handle.sendEmptyMessage(0);
		}

	}

	class Handle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 sets the label text; other codes are ignored.
			switch (msg.what) {
			case 0:
				text.setText("xixixxixixi");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		Logger.d("mxt", "是否显示。。。。。" + isVisible);
		// Stopping before starting keeps at most one runnable referenced when the tab is shown
		// repeatedly.
		if (isVisible) {
			stopTaskLoad();
			startTaskLoad();

		} else {
			stopTaskLoad();
			((Launcher) getContext()).setInEdit(false);
		}

	}

	@Override
	public void onShowOrHideMenu() {
	}

	@Override
	public void closeMenu() {
	}

	@Override
	public Drawer getDrawer() {
		return mRecentDrawer;
	}

	@Override
	public void onClick(View v) {
	}

}
