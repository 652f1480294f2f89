/*
 * Shows the running tasks in a paged drawer grid, together with a RAM usage bar and the free and
 * total memory in megabytes. Each time the tab becomes visible, it empties the list and starts a
 * TaskRunnable on a new thread. That runnable reads the task list and memory info, then posts them
 * back to the UI thread. Every reload first cancels the pending one through its volatile stop
 * flag, so a late result never overwrites a newer one. Single kills, kill-all and lock toggles all
 * go through TaskBean, and the kills trigger the same reload path.
 */
package com.jalvaza.launcher.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.TaskAdapter;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.CheckIconTextLayout;
import com.jalvaza.launcher.common.widget.IDeleteView;
import com.jalvaza.launcher.common.widget.MenuWindow;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.TaskLockListActivity;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.TaskInfo;

import java.util.ArrayList;

public class TabRunningLayout extends TabLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnDeleteClickListener, AdapterView.OnItemLongClickListener,
		TaskBean.OnTaskLoad {
	/**
	 * 在抽屉中增加两种样式切换的功能
	 */
	private static final int[] mDrawerStyles = { R.layout.old_drawer, R.layout.new_drawer };
	
	/**
	 * Bytes per megabyte (1024 * 1024), used to turn availMem into whole megabytes.
	 */
	private static final long MB = 1048576;
	private Drawer mRunningDrawer;
	/**
	 * Backing list handed to TaskAdapter; a load replaces its contents only on the UI thread.
	 */
	private ArrayList<TaskInfo> mRunningTasks = new ArrayList<TaskInfo>();
	private TaskAdapter mAdapter;

	/** 正在运行界面下方显示的RAM的进度 */
	private ProgressBar mRamProgressBar;
	/** 正在运行界面下方显示的剩余/总共内存的数字(TextView) */
	private TextView mRamTotalTextView, mRamRemainTextView;
	private ProgressBar mProgressBar;
	/**
	 * Load currently in flight, or null once stopTaskLoad has cancelled it.
	 */
	private TaskRunnable mTaskRunnable;
	/**
	 * Null whenever the popup is not showing, so onShowOrHideMenu can use it as the show/hide
	 * toggle.
	 */
	private MenuWindow mPopupMenu;

	/**
	 * Total memory in MB, captured by the first load and kept for every later "total" label.
	 */
	private int mTotalMemory;

	public TabRunningLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.tab_running_kill).setOnClickListener(this);
		findViewById(R.id.tab_running_killall).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.running_prg);
		mRamProgressBar = (ProgressBar) findViewById(R.id.task_panel_ramProgress);
		mRamTotalTextView = (TextView) findViewById(R.id.task_panel_ramTotal);
		mRamRemainTextView = (TextView) findViewById(R.id.task_panel_ramRemain);
		
		/* 在抽屉中增加两种样式切换的功能 start */
		ViewStub stub = (ViewStub) findViewById(R.id.tab_running_stub);
		int style = AlmostNexusSettingsHelper.getDrawerStyle(getContext());
		// Style 0 picks old_drawer; any style of 1 or more picks new_drawer (style 2 gives index
		// 1), matching the style > 0 test below.
		stub.setLayoutResource(mDrawerStyles[Math.min(style, 1)]);
		View view = stub.inflate();
		// In the new layout the drawer is a child paired with a preview pager; in the old layout
		// the inflated root is the drawer itself.
		if (style > 0) {
			// New drawer Style
			mRunningDrawer = (Drawer) view.findViewById(R.id.drawer_slidingView);
			PreviewPager pager = (PreviewPager) view.findViewById(R.id.newDrawer_indicator);
			mRunningDrawer.setPreviewPager(pager);	
		} else {
			// Old drawer Style
			mRunningDrawer = (Drawer) view;
		}
		/* 在抽屉中增加两种样式切换的功能 end */
		
		mRunningDrawer.setTextFilterEnabled(false);
		// 大屏幕显示4行
		mRunningDrawer.setNumRows((LauncherApplication.isScreenLarge() ? 4 : 3));
		mRunningDrawer.setOnItemClickListener(this);
		mRunningDrawer.setOnItemLongClickListener(this);
		mRunningDrawer.setOnDeleteClickListener(this);
		mAdapter = new TaskAdapter(getContext(), mRunningTasks);
		mRunningDrawer.setLauncher((Launcher)getContext());
		mRunningDrawer.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_tasklock:
			Intent intent = new Intent(getContext(), TaskLockListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The static field lets the lock list activity reach this layout; 10 is the request
			// code for the result.
			TaskLockListActivity.sRunningLayout = this;
			((Activity) getContext()).startActivityForResult(intent, 10);
			mPopupMenu.dismiss();
			mPopupMenu = null;
			break;
		case R.id.tab_running_kill:
			// Toggles the launcher's edit mode; onItemClick ignores taps while edit mode is on.
			if (((Launcher) getContext()).isInEdit()) {
				((Launcher) getContext()).setInEdit(false);
			} else {
				((Launcher) getContext()).setInEdit(true);
			}
			break;
		case R.id.tab_running_killall:
			killAllCheck();
			break;
		}
	}

	private void killAllCheck() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.theme_prompt);
		builder.setMessage(R.string.close_running_app);
		builder.setPositiveButton(R.string.sure_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						killAllTasks();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void killAllTasks() {
		// The OR keeps needRefresh true once any task is killed. For example, with three tasks
		// where two are locked and one is killed, the result is true and one reload runs.
		ArrayList<TaskInfo> taskList = mRunningTasks;
		boolean needRefresh = false;
		for (TaskInfo task : taskList) {
			// 返回是否至少有一个被清理掉了
			needRefresh |= TaskBean.get().killTaskIfUnlock(task);
		}
		if (needRefresh) {
			setProgressBarVisible(true);
			stopTaskLoad();
			startTaskLoad();
		}
	}

	public void updateTaskList() {
		// Posting lets callers off the UI thread request a redraw; it only notifies the adapter
		// and does not reload data.
		post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setProgressBarVisible(boolean visible) {
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void clearTasks() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	private void startTaskLoad() {
		// A fresh runnable and thread are created per load; callers run stopTaskLoad first so the
		// previous load is cancelled.
		mTaskRunnable = new TaskRunnable();
		new Thread(mTaskRunnable).start();
	}

	private void stopTaskLoad() {
		// Only raises the flag: the thread is not interrupted and keeps running until its next
		// check. A runnable that already finished has stop set, so it is skipped here.
		if (mTaskRunnable != null && !mTaskRunnable.stop) {
			mTaskRunnable.stop = true;
			mTaskRunnable = null;
		}
	}

	private class TaskRunnable implements Runnable {
		/**
		 * Volatile so a flag set on the UI thread is seen by the worker thread.
		 */
		volatile boolean stop;

		@Override
		public void run() {
			// The flag is checked again after each slow step, so a cancelled load does no more
			// work than it must and never applies its results.
			if (!stop) {
				final ArrayList<TaskInfo> taskInfos = TaskBean.get().getRunningTasks(
						getContext(), TabRunningLayout.this); // 获得所有正在运行的任务，再交给UI线程刷新。
				if (!stop) {
					ActivityManager.MemoryInfo mi = TaskBean.get().getMemoryInfo(getContext());
					// Integer division truncates to whole megabytes.
					final int availMemory = (int) (mi.availMem / MB);
					final int totalMemory = TaskBean.getTotalMemory();
					if (mTotalMemory == 0) {
						mTotalMemory = totalMemory;
					}
					// Percent of memory in use. For example, total 2048 MB and 512 MB free give
					// 512*100/2048 = 25, so progress is 75.
					final int progress = 100 - availMemory * 100 / totalMemory;
					if (!stop)
						post(new Runnable() {
							@Override
							public void run() {
								// Checked again on the UI thread, because a newer load may have
								// cancelled this one after the post was queued.
								if (stop) {
									return;
								}
								mRunningTasks.clear();
								mRunningTasks.addAll(taskInfos);
								mAdapter.notifyDataSetChanged();
								setProgressBarVisible(false);// runnable执行完成
								mRamTotalTextView.setText(getResources()
										.getString(R.string.ram_total,
												mTotalMemory));
								mRamProgressBar.setProgress(progress);
								mRamRemainTextView.setText(getResources()
										.getString(R.string.ram_remain,
												availMemory));
								// Marks the load as done, so stopTaskLoad leaves it alone.
								stop = true;
							}
						});
				}
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			clearTasks();
			setProgressBarVisible(true);
			stopTaskLoad(); // 停止尚未结束的加载任务
			startTaskLoad(); // 创建对象，启动线程
		} else {
			// When hidden, the list is emptied and edit mode is switched off so the tab reopens in
			// normal mode.
			clearTasks();
			setProgressBarVisible(false);
			stopTaskLoad(); // 结束更新和接下来的更新，设定标志位和设置为空，而不是中断当前线程
			((Launcher) getContext()).setInEdit(false);
		}
	}

	@Override
	public void onShowOrHideMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new MenuWindow((Activity) getContext(),
					R.layout.menu_running);
			View layout = mPopupMenu.getContentView();
			layout.findViewById(R.id.menu_tasklock).setOnClickListener(this);

			ImageView ithm = (ImageView) layout.findViewById(R.id.menu_tasklock_icon);
			ithm.setImageDrawable(LauncherDrawableHelper.getIcDrawable("menu_tasklock"));

			TextView txtm = (TextView) layout.findViewById(R.id.menu_tasklock_text);
			txtm.setTextColor(LauncherDrawableHelper.getColor("menu_text_color"));

			layout.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("bg_menu_drawer"));

			View vm = layout.findViewById(R.id.menu_tasklock);
			vm.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("menu_item_background"));

			// Dismissing from outside also clears the field, keeping the null-means-hidden toggle
			// correct.
			mPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mPopupMenu = null;
				}
			});
			mPopupMenu.runningAppShow();
		} else {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
	}

	public void setInEdit(boolean inEdit) {
		mRunningDrawer.setInEdit(inEdit);
		mAdapter.setInEdit(inEdit);
	}

	@Override
	public void onDeleteClick(View view) {
		// The delete view's tag must hold its TaskInfo; the task is killed by package and pids,
		// and the list is then reloaded.
		TaskInfo task = (TaskInfo) view.getTag();
		TaskBean.get().killTask(task.componentName.getPackageName(), task.pids);
		// 结束任务后重新加载列表
		setProgressBarVisible(true);
		stopTaskLoad(); // 停止尚未结束的加载任务
		startTaskLoad();// 创建对象，启动线程
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps launch the app only outside edit mode; if launching fails, a toast is shown.
		if (!((Launcher) getContext()).isInEdit()) {
			TaskInfo info = (TaskInfo) parent.getItemAtPosition(position);
			boolean bOk = Utilities.startActivity(getContext(), info.componentName.getPackageName());
			if (!bOk) {
				Toast.makeText(getContext(), R.string.app_not_view, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		TaskInfo info = (TaskInfo) parent.getItemAtPosition(position);
		String pkg = info.componentName.getPackageName();
		// Long press toggles the lock. Locking hides the delete control and checks the item.
		// Unlocking restores the launcher's current edit state. Returning true consumes the press.
		if (TaskBean.get().isAppLock(pkg)) {
			info.locked = false;
			((IDeleteView) view).setInEdit(((Launcher) getContext()).isInEdit());
			((CheckIconTextLayout) view).setChecked(false);
			TaskBean.get().unlockApp(pkg);
		} else {
			info.locked = true;
			((IDeleteView) view).setInEdit(false);
			((CheckIconTextLayout) view).setChecked(true);
			TaskBean.get().lockApp(pkg);
		}
		return true;
	}

	public void setDragController(DragLayer dragLayer) {
		mRunningDrawer.setDragger(dragLayer);
	}

	@Override
	public Drawer getDrawer() {
		return mRunningDrawer;
	}

	@Override
	public void onAdd(Object info) {

	}

	public void updateUiWithTheme() {
		Drawable ramProgress = LauncherDrawableHelper.getIcDrawable("task_progress_layer");
		Drawable temp = mRamProgressBar.getProgressDrawable();
		if (temp != null) {
			// The new drawable takes the old one's bounds so the bar keeps its size when the theme
			// changes.
			ramProgress.setBounds(temp.getBounds());
		}
		mRamProgressBar.setProgressDrawable(ramProgress);
		mRamProgressBar.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("task_progress_bg"));
		findViewById(R.id.running_lay).setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("task_ram_bg"));
		int color = LauncherDrawableHelper.getColor("task_text_color");
		mRamRemainTextView.setTextColor(color);
		mRamTotalTextView.setTextColor(color);
	}

	@Override
	public void closeMenu() {
		// Dismisses the menu only while it is showing, then clears the field for the next toggle.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
	}

	public void setNumColumns(int column) {
		mRunningDrawer.setNumColumns(column);
	}

	public void setNumRows(int row) {
		mRunningDrawer.setNumRows(row);
	}
	
	public void clearCacheView() {
		if (mRunningDrawer.getAdapter() != null) {
			mRunningDrawer.getAdapter().clear();
		}
	}
}
