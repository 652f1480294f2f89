/*
 * Keeps the launcher's in-memory model of the desktop, dockbar, app drawer and recent apps, loads
 * it from the content provider on background runnables, and hands it to the attached
 * LauncherCallbacks on the main thread. Broadcasts about package and configuration changes arrive
 * in onReceive; they either queue a PackageUpdatedTask or stop the loaders and start a fresh
 * workspace load. A WorkspaceLoader reads the favorites table, binds the dockbar, workspace items,
 * widgets and folders in posted steps, waits until the main thread has handled them, and then
 * starts the all-apps loader. That loader merges stored drawer rows with the launchable activities
 * reported by the PackageManager. Loader references, the loaded flags and the item lists are
 * shared between these threads: loader fields are swapped under mLock, and every posted binding
 * step re-checks the launcher through tryGetCallbacks.
 */
package com.jalvaza.launcher;

import android.app.SearchManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.bean.ItemSortBean;
import com.jalvaza.launcher.common.DeferredHandler;
import com.jalvaza.launcher.common.FastBitmapDrawable;
import com.jalvaza.launcher.common.TimeStamp;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.config.LauncherSettings;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.CustomWidgetInfo;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.LiveFolderInfo;
import com.jalvaza.launcher.model.RecentInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.launcher.view.Dockbar;
import com.jalvaza.launcher.view.UserFolder;
import com.jalvaza.launcher.view.Workspace;
import com.jalvaza.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends BroadcastReceiver, so the object that owns the model lists also receives the package,
 * external-media, locale, configuration and search broadcasts handled in onReceive.
 */
public class LauncherModel extends BroadcastReceiver {

	public static final String TAG = "LauncherModel";

	private static final long APPLICATION_NOT_RESPONDING_TIMEOUT = 5000L;

	/**
	 * Batch size for ChangeNotifier. Once a notifier holds this many items, add returns true and
	 * the loader posts it, so the adapter is refreshed every 16 items instead of once per item.
	 */
	private static final int UI_NOTIFICATION_RATE = 16;

	private static final int DEFAULT_APPLICATIONS_NUMBER = 42;
	private static final int INITIAL_ICON_CACHE_CAPACITY = 50;

	private static final int ITEMS_CHUNK = 6; // batch size for the workspace
												// icons

	static final boolean DEBUG_LOADERS = false;

	private final LauncherApplication mApp;
	private final ApplicationsAdapter mApplicationsAdapter;
	private final ApplicationsAdapter mRecentAdapter;
	/**
	 * Queue for the binding runnables. Loaders post startBinding, the chunks, the widgets and the
	 * adapter batches here in the order they must be applied, and waitForIdle relies on its
	 * postIdle callback to know the posted steps were handled.
	 */
	private DeferredHandler mHandler = new DeferredHandler();
	private AllAppsLoader mAllAppsLoader;
	/**
	 * Shared by ApplicationInfoComparator. It is created once, with the default locale, when the
	 * class loads, so title ordering keeps that locale for the life of the process.
	 */
	private static final Collator sCollator = Collator.getInstance();
	/**
	 * Source of ApplicationsLoader ids; getAndIncrement hands out 1, 2, 3 and so on across all
	 * instances.
	 */
	private static final AtomicInteger sAppsLoaderCount = new AtomicInteger(1);

	private static final AtomicInteger sWorkspaceLoaderCount = new AtomicInteger(
			1);
	private static final AtomicInteger sIconsLoaderCount = new AtomicInteger(1);

	/**
	 * Held weakly so the model does not keep a destroyed launcher alive; get() can return null at
	 * any time, which is why every use checks the result.
	 */
	private WeakReference<LauncherCallbacks> mCallbacks;

	/**
	 * Set once the drawer lists have been read from the database. While it is true, AllAppsLoader
	 * only rebinds, and the all-apps add and remove helpers act on mAllApplicationInfos.
	 */
	private boolean mAllAppsLoaded;

	private boolean mRecentsLoaded;

	private WorkspaceLoader mWorkspaceLoader;
	private RecentLoader mRecentLoader;
	/**
	 * Set by loadAndBindWorkspace after a complete read. While it is true, a WorkspaceLoader skips
	 * loadWorkspace and rebinds the cached lists.
	 */
	private boolean mWorkspaceLoaded;
	/**
	 * Monitor for swapping mWorkspaceLoader, mAllAppsLoader and mRecentLoader, and for
	 * tryGetCallbacks; the methods with a Locked suffix expect the caller to hold it.
	 */
	private final Object mLock = new Object();
	/**
	 * Static copy of the package manager used by the one-argument getItemIcon; it is only set once
	 * a model has been constructed.
	 */
	private static PackageManager sPackageManager;
	/**
	 * Favorites rows with container -100, as read by loadWorkspace and changed by addWorkspaceItem
	 * and removeWorkspaceItem.
	 */
	private final ArrayList<ItemInfo> mWorkspaceItems = new ArrayList<ItemInfo>();
	/**
	 * Favorites rows with container -200, as read by loadWorkspace and changed by addDockbarItem
	 * and removeDockbarItem.
	 */
	private final ArrayList<ItemInfo> mDockbarItems = new ArrayList<ItemInfo>();
	private final ArrayList<CustomWidgetInfo> mCustomWidgets = new ArrayList<CustomWidgetInfo>();
	private final ArrayList<LauncherAppWidgetInfo> mWorkspaceAppWidgets = new ArrayList<LauncherAppWidgetInfo>();

	/**
	 * Favorites folders keyed by row id. loadWorkspace creates placeholders here when a child row
	 * arrives before its folder row.
	 */
	private final HashMap<Long, FolderInfo> mWorkspaceFolders = new HashMap<Long, FolderInfo>();
	/**
	 * Visible drawer applications, both top-level and inside drawer folders, sorted by title once
	 * a load ends; hidden ones go to mHiddenApplicationInfos instead.
	 */
	private final ArrayList<ApplicationInfo> mAllApplicationInfos = new ArrayList<ApplicationInfo>();
	private final ArrayList<ApplicationInfo> mHiddenApplicationInfos = new ArrayList<ApplicationInfo>();
	/**
	 * List handed to mApplicationsAdapter's constructor: the top-level drawer apps and drawer
	 * folders.
	 */
	private final ArrayList<ItemInfo> mAppDrawerItems = new ArrayList<ItemInfo>();
	private final HashMap<Long, FolderInfo> mAppDrawerFolders = new HashMap<Long, FolderInfo>();
	/**
	 * List handed to mRecentAdapter's constructor, with the newest visit first.
	 */
	private final ArrayList<ItemInfo> mRecentApplications = new ArrayList<ItemInfo>();
	/**
	 * Mobile country code of the last configuration seen; onReceive reloads only when a
	 * configuration change alters it.
	 */
	private int mPreviousConfigMcc;

	/**
	 * Must be called before any loader is started, because every start method and loader does
	 * nothing while mCallbacks is null or its referent is gone. Calling it again swaps the
	 * launcher, and binding steps captured for the old one then skip themselves in
	 * tryGetCallbacks.
	 */
	public void init(LauncherCallbacks cb) {
		mCallbacks = new WeakReference<LauncherCallbacks>(cb);
	}

	/**
	 * Stores the package manager statically for getItemIcon and wraps the drawer and recent lists
	 * in adapters that use the same item layout. It also records the starting country code for
	 * later configuration comparisons.
	 */
	public LauncherModel(LauncherApplication app) {
		mApp = app;
		sPackageManager = app.getPackageManager();
		mApplicationsAdapter = new ApplicationsAdapter(app, mAppDrawerItems,
				R.layout.item_drawer2);
		mRecentAdapter = new ApplicationsAdapter(app, mRecentApplications,
				R.layout.item_drawer2);

		mPreviousConfigMcc = mApp.getResources().getConfiguration().mcc;
	}

	/**
	 * Maps each broadcast to work. Package changes become a queued PackageUpdatedTask;
	 * external-media and locale changes, and a changed country code, force a full reload; search
	 * changes go straight to the callbacks. For example, a package update arrives as REMOVED with
	 * EXTRA_REPLACING true, which queues nothing, followed by ADDED with EXTRA_REPLACING true,
	 * which queues OP_UPDATE.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG, "onReceive intent=" + intent);

		final String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The package name is the scheme-specific part of the broadcast's data URI, the part
			// after the package: scheme.
			final String packageName = intent.getData()
					.getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);

			int op = PackageUpdatedTask.OP_NONE;
			if (packageName == null || packageName.length() == 0) {
				// they sent us a bad intent
				return;
			}
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = PackageUpdatedTask.OP_UPDATE;

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_REMOVE;
				}
				// else, we are replacing the package, so a PACKAGE_ADDED will
				// be sent later, we will update the package at this time
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_ADD;
				} else {
					op = PackageUpdatedTask.OP_UPDATE;
				}
			}

			// op stays OP_NONE only for a removal that is part of a replace, so nothing is queued
			// for it.
			if (op != PackageUpdatedTask.OP_NONE) {
				enqueuePackageUpdated(new PackageUpdatedTask(op,
						new String[] { packageName }));
			}

		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
			// First, schedule to add these apps back in.
			String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_ADD, packages));
			// Then, rebind everything.
			forceReload();
		} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
				.equals(action)) {
			String[] packages = intent
					.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
			enqueuePackageUpdated(new PackageUpdatedTask(
					PackageUpdatedTask.OP_UNAVAILABLE, packages));
			// Then, rebind everything.
			forceReload();
		} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			forceReload();
		} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			Configuration config = context.getResources().getConfiguration();

			int currentMcc = config.mcc;
			// Only a change of mcc triggers a reload. Any other configuration change falls through
			// and just refreshes the stored value.
			if (mPreviousConfigMcc != currentMcc) {
				Logger.d(TAG, "Reload apps on config change. curr_mcc:"
						+ config.mcc + " prevmcc:" + mPreviousConfigMcc);
				forceReload();
			}
			// Update previousConfig
			mPreviousConfigMcc = currentMcc;
		} else if (SearchManager.INTENT_GLOBAL_SEARCH_ACTIVITY_CHANGED
				.equals(action)
				|| SearchManager.INTENT_ACTION_SEARCHABLES_CHANGED
						.equals(action)) {

			// Search changes need no reload; the launcher, when one is attached, is told directly.
			if (mCallbacks != null) {
				LauncherCallbacks callbacks = mCallbacks.get();
				if (callbacks != null) {
					callbacks.bindSearchablesChanged();
				}
			}
		}
	}

	/**
	 * Call from the handler for ACTION_PACKAGE_ADDED, ACTION_PACKAGE_REMOVED
	 * and ACTION_PACKAGE_CHANGED.
	 */
	void enqueuePackageUpdated(PackageUpdatedTask task) {
		LauncherApplication.getThreadPool().postInQueue(task);
	}

	/**
	 * Reloads the workspace items from the DB and re-binds the workspace.
	 */
	private void forceReload() {
		// The loaders are stopped and both loaded flags cleared together under the model monitor,
		// so the next loaders read the database again instead of rebinding stale lists.
		// mRecentsLoaded is not cleared here, so the recents stay as they are.
		synchronized (this) {
			abortLoaders();
			mAllAppsLoaded = mWorkspaceLoaded = false;
		}

		startLoadersFromBackground();
	}

	/**
	 * Starts only the workspace loader, as a non-launching load; the all-apps loader follows from
	 * the end of WorkspaceLoader.run. When setLoadOnResume returns true, nothing starts here.
	 */
	public void startLoadersFromBackground() {
		boolean runLoader = false;
		if (mCallbacks != null) {
			LauncherCallbacks callbacks = mCallbacks.get();
			if (callbacks != null) {
				// Only actually run the loader if they're not paused.
				if (!callbacks.setLoadOnResume()) {
					runLoader = true;
				}
			}
		}
		if (runLoader) {
			startWorkspaceLoader(mApp, false);
		}

	}

	/**
	 * Takes the model monitor and then mLock. Each stop marks the old loader stopped and clears
	 * its field; the running loader notices the flag at its next check.
	 */
	public synchronized void abortLoaders() {
		synchronized (mLock) {
			stopWorkspaceLoaderLocked();
			stopAllAppsLoaderLocked();
		}
	}

	public synchronized void dropApplicationCache() {
	}

	public void startWorkspaceLoader(Context context, boolean isLaunching) {

		synchronized (mLock) {
			// Don't bother to start the thread if we know it's not going to do
			// anything
			if (mCallbacks != null && mCallbacks.get() != null) {
				// If there is already one running, tell it to stop.
				// also, don't downgrade isLaunching if we're already running
				boolean builderRunning = isLaunching
						|| stopWorkspaceLoaderLocked();
				// With isLaunching true, the || short-circuits, so stopWorkspaceLoaderLocked is
				// not called and the previous loader is not told to stop here. With false, the old
				// loader is stopped and its launching state passes to the new one. For example, a
				// launching loader replaced by a background request yields a new loader that still
				// runs at default priority.
				mWorkspaceLoader = new WorkspaceLoader(context, builderRunning);
				LauncherApplication.getThreadPool().postInQueue(
						mWorkspaceLoader);
			}
		}
	}

	public void startAllAppsLoader(Context context, boolean isLaunching) {
		synchronized (mLock) {
			// Don't bother to start the thread if we know it's not going to do
			// anything
			if (mCallbacks != null && mCallbacks.get() != null) {
				// If there is already one running, tell it to stop.
				// also, don't downgrade isLaunching if we're already running
				boolean allAppsRunning = isLaunching
						|| stopAllAppsLoaderLocked();
				// The running all-apps loader is stopped only when isLaunching is false, and the
				// new loader inherits its launching state. The timestamp started here ends at the
				// top of AllAppsLoader.run, so it measures the wait before the task runs.
				mAllAppsLoader = new AllAppsLoader(context, allAppsRunning);
				TimeStamp.startTimeStamp("loadAllApps");
				LauncherApplication.getThreadPool().postAndRun(mAllAppsLoader);
			}
		}
	}

	/**
	 * Returns true when it started a loader. The check reads mAllAppsLoader without mLock, so it
	 * only stops a second start while the field is still set; a loader clears the field at the end
	 * of its run.
	 */
	public boolean startAllAppsLoaderIfNeed(Context context,
			boolean isLaunching) {
		boolean load = false;

		if (!isAllAppsLoading()) {
			startAllAppsLoader(context, isLaunching);
			load = true;
		}

		return load;
	}

	/**
	 * Starts the recent loader if none is running and the recents are not
	 * loaded yet.
	 */
	public void startRecentLoaderIfNeed(Context context) {

		synchronized (mLock) {
			// Don't bother to start the thread if we know it's not going to do
			// anything
			if (mCallbacks != null && mCallbacks.get() != null) {
				// mRecentLoader is cleared at the end of RecentLoader.run, and mRecentsLoaded is
				// set there only when the loader was not stopped. So after setReload, the next
				// call reads the recents table again.
				if (mRecentLoader == null && !mRecentsLoaded) {
					mRecentLoader = new RecentLoader();
					LauncherApplication.getThreadPool().postAndRun(
							mRecentLoader);
				}
			}
		}
	}

	/**
	 * @return whether the loader is currently launching
	 */
	private boolean stopWorkspaceLoaderLocked() {
		boolean isLaunching = false;
		WorkspaceLoader oldTask = mWorkspaceLoader;
		if (oldTask != null) {
			if (oldTask.isLaunching()) {
				isLaunching = true;
			}
			// This only flags the old task, which keeps running until it next checks mStopped; the
			// notify inside stopLocked releases a waitForIdle in progress. Clearing the field
			// means the old task's final "still the last one" check leaves the new loader in
			// place.
			oldTask.stopLocked();
			mWorkspaceLoader = null;
		}
		return isLaunching;
	}

	/**
	 * Same contract as stopWorkspaceLoaderLocked, for the all-apps loader: returns whether the
	 * stopped loader was launching and clears mAllAppsLoader. The caller holds mLock.
	 */
	private boolean stopAllAppsLoaderLocked() {
		boolean isLaunching = false;
		AllAppsLoader oldTask = mAllAppsLoader;
		if (oldTask != null) {
			if (oldTask.isLaunching()) {
				isLaunching = true;
			}
			oldTask.stopLocked();
			mAllAppsLoader = null;
		}

		return isLaunching;
	}

	public boolean isWorkspaceLoaded() {
		return mWorkspaceLoaded;
	}

	public boolean isAllAppsLoaded() {
		return mAllAppsLoaded;
	}

	/**
	 * Clears all three loaded flags without stopping anything, so the next workspace, all-apps and
	 * recent loaders read their tables again instead of rebinding the cached lists.
	 */
	public void setReload() {
		mAllAppsLoaded = false;
		mWorkspaceLoaded = false;
		mRecentsLoaded = false;
	}

	/**
	 * Forces only the next workspace load to re-read the favorites table; the drawer and recents
	 * stay cached.
	 */
	public void setWorkspaceReload() {
		mWorkspaceLoaded = false;
	}

	/**
	 * when package add, update apps
	 * 
	 * @param launcher
	 * @param packageName
	 */
	public synchronized void addPackage(Launcher launcher, String packageName) {
		// While an all-apps load is running, the loader is replaced and nothing else happens here.
		// The replacement passes false, which keeps a running loader's launching state.
		if (isAllAppsLoading()) {
			startAllAppsLoader(launcher, false);
		} else {
			if (mApplicationsAdapter != null && packageName != null
					&& packageName.length() > 0) {
				PackageManager pm = launcher.getPackageManager();
				final List<ResolveInfo> apps = findActivitiesForPackage(pm,
						packageName);
				if (apps.size() > 0) {
					ApplicationsAdapter appWrapper = mApplicationsAdapter;
					assert appWrapper != null;
					for (ResolveInfo resolveInfo : apps) {
						// Notify-on-change is switched off before each add so ArrayAdapter does
						// not refresh once per item. The single notifyDataSetChanged below
						// refreshes the list and, per ArrayAdapter, turns the flag back on.
						appWrapper.setNotifyOnChange(false);
						// Activities that declare the theme action are left out, the same rule
						// removeThemes applies during a full load. The filter is present because
						// findActivitiesForPackage asks for GET_RESOLVED_FILTER.
						if (resolveInfo.filter != null
								&& resolveInfo.filter
										.hasAction("com.jalvaza.launcher.ACTION_THEME")) {
							// is theme ,not add it
						} else {
							ApplicationInfo applicationInfo = makeApplicationInfo(
									pm, resolveInfo, launcher);
							appWrapper.add(applicationInfo);
							mAllApplicationInfos.add(applicationInfo);
						}
					}

					// New apps were appended, so both the drawer list and the all-apps list are
					// sorted again; the all-apps list uses the same ItemSortBean mode 2 as
					// removePackage.
					ItemSortBean.sort(mAppDrawerItems);
					ItemSortBean.sort(mAllApplicationInfos, 2);
					appWrapper.notifyDataSetChanged();
				}
			}

			// Recent entries built from a shortcut intent for this package get their icon looked
			// up again. removeCachedView drops the stale row view so the adapter rebuilds it on
			// the refresh.
			if (mRecentAdapter != null && packageName != null
					&& packageName.length() > 0) {
				List<ItemInfo> apps = mRecentApplications;
				ApplicationsAdapter adapter = mRecentAdapter;

				int N = apps.size();
				boolean changed = false;
				for (int i = 0; i < N; i++) {
					// Every recent entry is expected to be a RecentInfo; another type would throw
					// ClassCastException here.
					RecentInfo resolveInfo = (RecentInfo) apps.get(i);

					if (resolveInfo.intent != null
							&& "com.jalvaza.launcher.ACTION_SHORTCUT".equals(resolveInfo.intent.getAction())
							&& packageName.equals(resolveInfo.intent.getPackage())) {

						Intent intent = new Intent();

						intent.setPackage(packageName);

						resolveInfo.icon = LauncherApplication.getIconCache()
								.getIconByIntent(intent);

						adapter.removeCachedView(resolveInfo);

						changed = true;
					}
				}
				if (changed) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * when uninstall, remove apps in all apps
	 * 
	 * @param launcher
	 * @param packageName
	 */
	public synchronized void removePackage(Launcher launcher, String packageName) {
		// Removes the package's items from the desktop views, the dockbar, the drawer adapter and
		// its folders, and the all-apps and hidden lists. It also gives recent shortcuts that
		// point to the package a new icon. As in addPackage, when an all-apps load is running that
		// loader is replaced instead, and nothing else is touched.
		if (isAllAppsLoading()) {
			startAllAppsLoader(launcher, false);
		} else {
			// remove apps in the workspace
			Workspace cellLayout = launcher.getWorkspace();
			int screenCount = cellLayout.getChildCount();
			for (int i = 0; i < screenCount; i++) {
				ViewGroup layout = (ViewGroup) cellLayout.getChildAt(i);
				int childCount = layout.getChildCount();

				// Children are walked from the end, so the indices still to be visited stay valid
				// if removeItem takes a view out of this layout.
				for (int j = childCount - 1; j >= 0; j--) {
					final View view = layout.getChildAt(j);

					if (view != null) {
						final ItemInfo tag = (ItemInfo) view.getTag();
						if (tag != null) {
							// Application items match on the package of their component. Widgets
							// match on the package of their provider, taken from the live host
							// view, so each widget here must have a bound hostView.
							if (tag instanceof ApplicationInfo
									&& ((ApplicationInfo) tag).intent
											.getComponent() != null
									&& packageName
											.equals(((ApplicationInfo) tag).intent
													.getComponent()
													.getPackageName())) {
								cellLayout.removeItem(view, tag);
							} else if (tag instanceof LauncherAppWidgetInfo) {
								LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) tag;
								AppWidgetProviderInfo appWidgetProviderInfo = launcherAppWidgetInfo.hostView
										.getAppWidgetInfo();
								if (packageName
										.equals(appWidgetProviderInfo.provider
												.getPackageName())) {
									cellLayout.removeItem(view, tag);
								}
							} else if (tag instanceof UserFolderInfo) {
								// Only non-shortcut applications are taken out of a folder. Each
								// removed item's row is deleted through deleteItemFromDatabase,
								// which picks the table from its topContainer. The folder stays
								// even if it ends up empty, and its new icon is applied on the UI
								// thread.
								final List<ItemInfo> itemInfos = ((UserFolderInfo) tag).contents;
								List<ItemInfo> toRemove = new ArrayList<ItemInfo>();
								for (ItemInfo itemInfo : itemInfos) {
									if (itemInfo instanceof ApplicationInfo
											&& !((ApplicationInfo) itemInfo).isShortcut
											&& packageName
													.equals(((ApplicationInfo) itemInfo).intent
															.getComponent()
															.getPackageName())) {
										toRemove.add(itemInfo);
										deleteItemFromDatabase(launcher,
												itemInfo);
									}
								}

								itemInfos.removeAll(toRemove);
								((UserFolderInfo) tag).updateIcon();

								// The icon change goes through runOnUiThread, as view updates must
								// happen on the UI thread.
								launcher.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										((IIconTextView) view)
												.setIconDrawable(((UserFolderInfo) tag)
														.getIcon());
									}
								});
							}
						}
					}
				}
			}

			// remove apps in the dockbar
			Dockbar dockbar = launcher.getDockbar();
			// The dockbar gets the same treatment: deleteItem removes matching application views,
			// and folders lose their non-shortcut apps of the package.
			final int n = dockbar.getChildCount();
			for (int i = 0; i < n; i++) {
				final ViewGroup layout = (ViewGroup) dockbar.getChildAt(i);
				int childCount = layout.getChildCount();
				for (int j = 0; j < childCount; j++) {
					final View view = layout.getChildAt(j);
					final ItemInfo tag = (ItemInfo) view.getTag();
					if (tag != null) {
						if (tag instanceof ApplicationInfo
								&& ((ApplicationInfo) tag).intent
										.getComponent() != null
								&& packageName
										.equals(((ApplicationInfo) tag).intent
												.getComponent()
												.getPackageName())) {
							dockbar.deleteItem((IIconTextView) view, tag);
						} else if (tag instanceof UserFolderInfo) {
							final List<ItemInfo> itemInfos = ((UserFolderInfo) tag).contents;
							List<ItemInfo> toRemove = new ArrayList<ItemInfo>();
							for (ItemInfo itemInfo : itemInfos) {
								if (itemInfo instanceof ApplicationInfo
										&& !((ApplicationInfo) itemInfo).isShortcut
										&& packageName
												.equals(((ApplicationInfo) itemInfo).intent
														.getComponent()
														.getPackageName())) {
									toRemove.add(itemInfo);
									deleteItemFromDatabase(launcher, itemInfo);
								}
							}

							itemInfos.removeAll(toRemove);
							((UserFolderInfo) tag).updateIcon();

							launcher.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((IIconTextView) view)
											.setIconDrawable(((UserFolderInfo) tag)
													.getIcon());
								}
							});
						}
					}
				}
			}

			// changed records whether the drawer adapter, and later the recents adapter, needs a
			// refresh; it is reset before each of the two passes.
			boolean changed;
			// remove applications in application lists
			if (mApplicationsAdapter != null && packageName != null
					&& packageName.length() > 0) {

				changed = false;

				ApplicationsAdapter appAdapter = mApplicationsAdapter;

				ArrayList<ApplicationInfo> all = mAllApplicationInfos;

				final List<ApplicationInfo> toRemove = new ArrayList<ApplicationInfo>();
				int count = appAdapter.getCount();

				// Drawer folders are searched too. Each matching app in a folder leaves the folder
				// and mAllApplicationInfos, its drawer row is deleted by id, and requestUpdateIcon
				// redraws the folder icon later. Top-level matches are only collected here and
				// removed after the loop, so the adapter's count and indices stay stable while
				// iterating.
				for (int i = 0; i < count; i++) {

					final ItemInfo itemInfo = appAdapter.getItem(i);

					if (itemInfo instanceof UserFolderInfo) {
						UserFolderInfo folderInfo = (UserFolderInfo) itemInfo;
						ArrayList<ItemInfo> items = folderInfo.contents;
						int N = items.size();
						boolean folderChanged = false;

						ArrayList<ApplicationInfo> removedInFolder = new ArrayList<ApplicationInfo>();
						for (int j = 0; j < N; j++) {
							// Drawer folder contents are assumed to be ApplicationInfo objects
							// whose intent names a component; anything else throws here.
							ApplicationInfo info = (ApplicationInfo) items
									.get(j);
							Intent intent = info.intent;
							if (packageName.equals(intent.getComponent()
									.getPackageName())) {
								removedInFolder.add(info);
								deleteItemFromDrawerDatabase(launcher, info.id);
								folderChanged = true;
							}
						}

						if (removedInFolder.size() > 0) {
							changed = true;
						}
						items.removeAll(removedInFolder);// remove in folder
						all.removeAll(removedInFolder);// remove in all apps

						removedInFolder.clear();

						if (folderChanged) {
							// update icon asynchronously
							folderInfo.requestUpdateIcon();
						}

					} else {
						// Any top-level entry that is not a UserFolderInfo is cast to
						// ApplicationInfo, and its intent must name a component.
						final ApplicationInfo info = (ApplicationInfo) itemInfo;
						Intent intent = info.intent;
						if (packageName.equals(intent.getComponent()
								.getPackageName())) {
							toRemove.add(info);

							deleteItemFromDrawerDatabase(launcher, info.id);
						}
					}
				}

				if (toRemove.size() > 0) {
					changed = true;
				}

				for (final ApplicationInfo info : toRemove) {
					appAdapter.setNotifyOnChange(false);
					appAdapter.remove(info);
				}

				all.removeAll(toRemove);// remove in all apps

				// The all-apps list is sorted again with the same ItemSortBean mode that
				// addPackage uses.
				ItemSortBean.sort(all, 2);
				// notify
				if (changed) {
					appAdapter.notifyDataSetChanged();
				}

				// remove from hidden app
				List<ApplicationInfo> hideApps = mHiddenApplicationInfos;
				// Hidden apps of the package are dropped from mHiddenApplicationInfos, so
				// findIntent no longer returns them.
				toRemove.clear();
				for (int i = 0, N = hideApps.size(); i < N; i++) {
					final ApplicationInfo app = hideApps.get(i);
					if (app.intent.getComponent() != null) {
						if (packageName.equals(app.intent.getComponent()
								.getPackageName())) {
							toRemove.add(app);
						}
					}
				}

				hideApps.removeAll(toRemove);
				toRemove.clear();
			}
			// remove recents
			if (mRecentAdapter != null && packageName != null
					&& packageName.length() > 0) {
				// Recent shortcut entries for the package keep their place in the list but get the
				// icon the cache now returns for the package name.
				List<ItemInfo> apps = mRecentApplications;
				ApplicationsAdapter adapter = mRecentAdapter;

				int N = apps.size();
				changed = false;
				for (int i = 0; i < N; i++) {
					RecentInfo resolveInfo = (RecentInfo) apps.get(i);

					if (resolveInfo.intent != null
							&& "com.jalvaza.launcher.ACTION_SHORTCUT".equals(resolveInfo.intent.getAction())
							&& packageName.equals(resolveInfo.intent.getPackage())) {
						resolveInfo.icon = LauncherApplication.getIconCache()
								.getIconByPackageName(packageName);

						adapter.removeCachedView(resolveInfo);

						changed = true;
					}
				}
				if (changed) {
					adapter.notifyDataSetChanged();
				}
			}

			// Matches are collected first and removed afterwards, since removing inside the
			// for-each would throw ConcurrentModificationException.
			List<ApplicationInfo> hiddenApps = mHiddenApplicationInfos;
			final List<ApplicationInfo> toRemove = new ArrayList<ApplicationInfo>();
			for (final ApplicationInfo info : hiddenApps) {
				if (packageName.equals(info.intent.getComponent()
						.getPackageName())) {
					toRemove.add(info);
				}
			}

			for (final ApplicationInfo info : toRemove) {
				hiddenApps.remove(info);
			}

			UserFolder openFolder = launcher.getOpenFolder();

			// 如果正在打开Folder,需要通知
			if (openFolder != null) {
				openFolder.getDrawer().getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates the apps of the given package in the app drawer.
	 */
	public synchronized void updatePackage(Launcher launcher, String packageName) {
		// Refreshes the title and icon of each launchable activity of the package that the drawer,
		// a drawer folder or the hidden list already holds. syncLocked then adds new activities
		// and drops vanished ones. notifyDataSetChanged runs once at the end, and only when
		// something changed.
		if (isAllAppsLoading()) {
			startAllAppsLoader(launcher, false);
		} else {
			if (mApplicationsAdapter != null && packageName != null
					&& packageName.length() > 0) {
				PackageManager packageManager = launcher.getPackageManager();
				ApplicationsAdapter appAdapter = mApplicationsAdapter;
				assert appAdapter != null;
				List<ResolveInfo> matches = findActivitiesForPackage(
						packageManager, packageName);
				int N = matches.size();
				boolean changed = false;
				for (int i = 0; i < N; i++) {
					final ResolveInfo info = matches.get(i);

					final ApplicationInfo applicationInfo = findIntent(
							appAdapter, mHiddenApplicationInfos,
							info.activityInfo.applicationInfo.packageName,
							info.activityInfo.name);
					if (applicationInfo != null) {
						updateApplicationInfo(packageManager, info,
								applicationInfo, launcher);
						changed = true;
					}
				}

				changed |= syncLocked(launcher, packageName);
				if (changed) {
					appAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Only title and icon are refreshed; container, position, usage and hidden state are left
	 * untouched.
	 */
	private void updateApplicationInfo(final PackageManager manager,
			final ResolveInfo info, final ApplicationInfo applicationInfo,
			final Context context) {

		updateApplicationInfoTitleAndIcon(manager, info, applicationInfo,
				context);
	}

	/**
	 * use for uninstalling,sync in all apps
	 */
	public synchronized void syncPackage(Launcher launcher, String packageName) {
		// Runs the add/remove sync for one package and refreshes the drawer only when syncLocked
		// reports a change; null or empty names do nothing. Unlike addPackage and removePackage,
		// it does not check for a running all-apps loader.
		if (packageName != null && packageName.length() > 0) {
			boolean changed = syncLocked(launcher, packageName);
			if (changed) {
				mApplicationsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Syncs the app drawer with the launchable activities of the given
	 * package.
	 */
	private boolean syncLocked(Launcher launcher, String packageName) {
		// Returns true if any drawer entry was removed, added or refreshed. When the package has
		// no launchable activity left, each of its top-level drawer apps is removed and nothing is
		// added. For example, a package whose only launcher activity was disabled loses its drawer
		// icon.
		boolean changed = false;
		PackageManager manager = launcher.getPackageManager();
		// search an activity from the list set
		final List<ResolveInfo> apps = findActivitiesForPackage(manager,
				packageName);
		// remove disabled activity from all app adapter
		ApplicationsAdapter appAdapter = mApplicationsAdapter;

		// The two results are computed as separate statements, so
		// addEnabledAndUpdateActivities runs whenever apps is not empty. Folding the calls into one "||"
		// expression would skip it whenever a removal happened.
		boolean changed2 = removeDisabledActivities(packageName, apps,
				appAdapter);
		changed = changed2;
		// if has one or more activity
		if (apps.size() > 0) {
			// add and update enabled activity to all app adapter
			boolean changed3 = addEnabledAndUpdateActivities(apps, appAdapter,
					launcher);
			changed = changed2 || changed3;
		}
		return changed;
	}

	/**
	 * Find an activity from pkg
	 * 
	 * @param packageName
	 *            target package
	 * @param manager
	 * @return the list of the activity in package packageName
	 */
	private static List<ResolveInfo> findActivitiesForPackage(
			PackageManager manager, String packageName) {

		// Queries every MAIN/LAUNCHER activity on the device and keeps those whose package equals
		// packageName exactly. The result is never null and is empty when the package has none.
		// GET_RESOLVED_FILTER fills ResolveInfo.filter, which the theme checks read.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = manager.queryIntentActivities(
				mainIntent, PackageManager.GET_RESOLVED_FILTER);

		List<ResolveInfo> out = new ArrayList<ResolveInfo>();

		if (apps != null) {
			int count = apps.size();

			for (int i = 0; i < count; i++) {
				ResolveInfo half = apps.get(i);
				ActivityInfo activity = half.activityInfo;
				if (packageName.equals(activity.packageName)) {
					out.add(half);
				}
			}
		}
		return out;
	}

	/**
	 * Add and update the activities in the specified package to the list
	 */
	private boolean addEnabledAndUpdateActivities(List<ResolveInfo> matches,
			ApplicationsAdapter appAdapter, Launcher launcher) {

		// Returns true whenever matches is non-empty, since both branches set changed. Known
		// entries get their title and icon refreshed and their drawer row rewritten. Unknown ones
		// become new drawer apps appended at the end of the adapter, unsorted and not added to
		// mAllApplicationInfos.
		boolean changed = false;

		List<ApplicationInfo> toAdd = new ArrayList<ApplicationInfo>();

		final int N = matches.size();
		for (int i = 0; i < N; i++) {
			final ResolveInfo info = matches.get(i);

			// update this info
			final ApplicationInfo applicationInfo = findIntent(appAdapter,
					mHiddenApplicationInfos,
					info.activityInfo.applicationInfo.packageName,
					info.activityInfo.name);
			// findIntent also searches drawer folders and hidden apps, so an app moved into a
			// folder or hidden is updated in place rather than added a second time.
			if (applicationInfo == null) {
				// add this info
				toAdd.add(makeApplicationInfo(launcher.getPackageManager(),
						info, launcher));

				changed = true;
			} else {
				updateApplicationInfo(launcher.getPackageManager(), info,
						applicationInfo, launcher);

				updateItemInDrawerDatabase(launcher, applicationInfo);

				changed = true;
			}
		}

		for (final ApplicationInfo info : toAdd) {
			appAdapter.setNotifyOnChange(false);
			appAdapter.add(info);
		}

		return changed;
	}

	/**
	 * Remove all activities in the all app adapter which have removed from the
	 * specified package
	 * 
	 * @param packageName
	 * @param matches
	 * @param appAdapter
	 */
	private boolean removeDisabledActivities(String packageName,
			List<ResolveInfo> matches, ApplicationsAdapter appAdapter) {

		// Only top-level drawer apps are checked; apps inside drawer folders and hidden apps are
		// not removed here. Each top-level app's intent must name a component. Removals are
		// applied after the scan so the adapter's indices stay valid during the loop.
		boolean changed = false;

		final List<ApplicationInfo> toRemove = new ArrayList<ApplicationInfo>();
		int count = appAdapter.getCount();

		for (int i = 0; i < count; i++) {
			final ItemInfo itemInfo = appAdapter.getItem(i);

			if (itemInfo instanceof ApplicationInfo) {
				final ApplicationInfo info = (ApplicationInfo) itemInfo;
				Intent intent = info.intent;
				final ComponentName component = intent.getComponent();
				if (packageName.equals(component.getPackageName())) {
					if (!findIntent(matches, component)) {
						toRemove.add(info);
						changed = true;
					}
				}
			}
		}

		for (final ApplicationInfo info : toRemove) {
			appAdapter.setNotifyOnChange(false);
			appAdapter.remove(info);
		}

		return changed;
	}

	/**
	 * Find the application with the given component in the app drawer, its
	 * folders and the hidden apps
	 * 
	 * @return the matching application, or null if none is found
	 */
	private static ApplicationInfo findIntent(ApplicationsAdapter appAdapter,
			List<ApplicationInfo> hideApps, String packageName, String name) {

		// Searches in adapter order, looking inside each folder as it is reached, then the hidden
		// list; the first hit wins and null means the component is nowhere. A hit inside a folder
		// also asks that folder to refresh its icon, a side effect callers get on every lookup.
		int count = appAdapter.getCount();
		ComponentName cn = new ComponentName(packageName, name);
		for (int i = 0; i < count; i++) {
			final ItemInfo itemInfo = appAdapter.getItem(i);

			if (itemInfo instanceof UserFolderInfo) {
				final UserFolderInfo folderInfo = (UserFolderInfo) itemInfo;
				final ArrayList<ItemInfo> items = folderInfo.contents;
				int N = items.size();
				for (int j = 0; j < N; j++) {
					ApplicationInfo info = (ApplicationInfo) items.get(j);
					Intent intent = info.intent;
					final ComponentName intentComponent = intent
							.getComponent();
					if (cn.equals(intentComponent)) {
						folderInfo.requestUpdateIcon();
						return info;
					}
				}
			} else if (itemInfo instanceof ApplicationInfo) {
				final ApplicationInfo info = (ApplicationInfo) itemInfo;
				Intent intent = info.intent;
				final ComponentName intentComponent = intent.getComponent();

				if (cn.equals(intentComponent)) {
					return (ApplicationInfo) itemInfo;
				}
			}
		}

		// if not exists,find in hide
		for (int i = 0, N = hideApps.size(); i < N; i++) {
			final ApplicationInfo app = hideApps.get(i);
			if (app.intent.getComponent() != null) {
				if (cn.equals(app.intent.getComponent())) {
					return app;
				}
			}
		}

		return null;
	}

	/**
	 * Find an activity with the class name of component in the activities list
	 * 
	 * @param apps
	 * @param component
	 * @return true if the activity is in the list
	 */
	private static boolean findIntent(List<ResolveInfo> apps,
			ComponentName component) {
		// Compares class names only; callers pass activities already filtered to the component's
		// package, so the package needs no second check.
		final String className = component.getClassName();
		for (ResolveInfo info : apps) {
			final ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo.name.equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Make an ApplicationInfo object for an application.
	 */
	private static ApplicationInfo makeApplicationInfo(PackageManager manager,
			ResolveInfo info, Context context) {

		// Builds a new drawer app for a resolved activity: container -300, a launch intent for the
		// component with NEW_TASK and RESET_TASK_IF_NEEDED, install time and system flag, then
		// title and icon. setActivity must run before the title-and-icon step, because the icon is
		// looked up from application.intent.
		final ComponentName componentName = new ComponentName(
				info.activityInfo.applicationInfo.packageName,
				info.activityInfo.name);

		ApplicationInfo application = null;

		if (application == null) {
			application = new ApplicationInfo();
			application.container = -300L;
			application.setActivity(componentName,
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		application.createTime = Utilities.getAppInstallTime(manager,
				componentName.getPackageName());
		application.isSystemApp = Utilities
				.isSystemApp(info.activityInfo.applicationInfo);

		updateApplicationInfoTitleAndIcon(manager, info, application, context);
		return application;
	}

	/**
	 * Overwrites title with the activity's current label, falling back to the activity class name
	 * when loadLabel gives null. The icon comes from the icon cache by application.intent, which
	 * must already be set.
	 */
	private static void updateApplicationInfoTitleAndIcon(PackageManager manager, ResolveInfo info, ApplicationInfo application, Context context) {

		application.title = info.loadLabel(manager);

		if (application.title == null) {
			application.title = info.activityInfo.name;
		}

		application.icon = LauncherApplication.getIconCache()
				.getIconByIntent(application.intent);
	}

	/**
	 * Background task for the drawer. A run reads the drawer table and the launchable activities
	 * and fills the drawer adapter in batches; a run while mAllAppsLoaded holds only rebinds the
	 * adapter. stopLocked can arrive from another thread through abortLoaders or a replacing start
	 * call, and the work checks mStopped between rows and between steps.
	 */
	private class AllAppsLoader implements Runnable {

		/**
		 * Together with the drawer being visible, selects default thread priority in run;
		 * stopAllAppsLoaderLocked also reads it to pass the state to a replacement.
		 */
		private boolean mIsLaunching;
		private boolean mStopped;

		/**
		 * Cleared at the end of run so a finished task does not keep the context.
		 */
		private Context mContext;

		public AllAppsLoader(Context context, boolean isLaunching) {
			mContext = context;
			mIsLaunching = isLaunching;
		}

		/**
		 * Sets the flag inside this task's monitor, the same monitor run holds while it checks the
		 * flag before marking the apps loaded.
		 */
		public void stopLocked() {
			synchronized (this) {
				mStopped = true;
				// 如果已经wait,则发送通知唤醒
				this.notify();
			}
		}

		boolean isLaunching() {
			return mIsLaunching;
		}

		@Override
		public void run() {
			// Ends the timing started in startAllAppsLoader, then does nothing further unless a
			// launcher is attached.
			TimeStamp.endTimeStamp("loadAllApps");
			LauncherCallbacks cb = mCallbacks.get();
			if (cb != null) {
				boolean isAllAppsVisible = cb.isAllAppsVisible();
				// Default priority only when this load was started as launching and the drawer is
				// visible; & evaluates both operands, so isAllAppsVisible is asked either way.
				// Otherwise the thread runs at background priority.
				android.os.Process.setThreadPriority(mIsLaunching
						& isAllAppsVisible ? android.os.Process.THREAD_PRIORITY_DEFAULT
						: android.os.Process.THREAD_PRIORITY_BACKGROUND);

				if (!mAllAppsLoaded) {
					loadAllAppsByBatch();
					// The flag is set under this task's monitor, so a stopLocked that arrives
					// during the load keeps mAllAppsLoaded false and the next loader reads the
					// table again.
					synchronized (this) {
						if (mStopped)
							return;
						mAllAppsLoaded = true;
					}
				} else {
					bindAllApps();
				}
				mContext = null;
				synchronized (mLock) {
					// If we are still the last one to be scheduled, remove
					// ourselves.
					if (mAllAppsLoader == this) {
						mAllAppsLoader = null;
					}
				}
			}
		}

		/**
		 * Rebuilds the drawer model. It clears the shared drawer lists, reads the drawer table,
		 * refreshes stored apps from the matching resolved activities, appends launchable
		 * activities without a row, sorts, and posts bindAllApps followed by ChangeNotifier
		 * batches. Rows whose intent no longer resolves are collected and deleted from the drawer
		 * table at the end, even when the load was stopped.
		 */
		private void loadAllAppsByBatch() {

			LauncherCallbacks tmpCb = mCallbacks.get();
			if (tmpCb == null) {
				Logger.w(TAG,
						"LoaderTask running with no launcher (loadAllAppsByBatch)");
				return;
			}

			// Don't use this variable in any of the callback code
			// as it may change within the time this task
			// is running
			// (when page is bound to a new LauncherCallbacks)
			final LauncherCallbacks oldCallbacks = tmpCb;

			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			final Context context = mContext;
			final PackageManager packageManager = context.getPackageManager();

			final List<ResolveInfo> allResolveInfos = packageManager
					.queryIntentActivities(mainIntent,

					PackageManager.GET_RESOLVED_FILTER);

			// Theme activities are dropped before the stored rows are matched, so they neither
			// refresh a row nor become new drawer apps.
			removeThemes(allResolveInfos);

			// The attached callbacks object is cast to Launcher for ItemSortBean, so only a
			// Launcher can be attached while this loader runs.
			ItemSortBean.init((Launcher) oldCallbacks);

			// first, we query all the apps in the apps provider,
			// then add the launchable apps which are not in the provider
			final ContentResolver cr = context.getContentResolver();

			final List<ItemInfo> itemInfos = new ArrayList<ItemInfo>();

			final List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();

			final ArrayList<ItemInfo> appDrawerApps = mAppDrawerItems;

			final HashMap<Long, FolderInfo> folders = mAppDrawerFolders;

			final ArrayList<ApplicationInfo> allApps = mAllApplicationInfos;

			final ArrayList<ApplicationInfo> hiddenApps = mHiddenApplicationInfos;

			final ArrayList<Long> inVadidDbs = new ArrayList<Long>();

			// These lists are shared with the rest of the model and are emptied before the read;
			// until the batches arrive, anything reading them sees partial data.
			appDrawerApps.clear();
			folders.clear();
			allApps.clear();
			hiddenApps.clear();
			final Cursor c = cr.query(LauncherSettings.AppDrawer.CONTENT_URI, null, null, null,
					null);
			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int indexIndex = c.getColumnIndexOrThrow("cellX");
				final int intentIndex = c
						.getColumnIndexOrThrow("intent");
				final int titleIndex = c
						.getColumnIndexOrThrow("title");
				final int containerIndex = c
						.getColumnIndexOrThrow("container");
				final int itemTypeIndex = c
						.getColumnIndexOrThrow("itemType");

				final int createTimeIndex = c
						.getColumnIndexOrThrow("createTime");
				final int usageIndex = c.getColumnIndexOrThrow("usage");
				final int hiddenIndex = c.getColumnIndexOrThrow("isHidden");

				// The loop stops early once mStopped is set. A failure on one row is caught below
				// and printed, and that row is skipped.
				while (!mStopped && c.moveToNext()) {
					try {
						final int itemType = c.getInt(itemTypeIndex);
						switch (itemType) {
						// itemType 0 is an application row and 2 is a drawer folder; other item
						// types are ignored.
						case 0:
							String intentDescription = c.getString(intentIndex);
							Intent intent;
							try {
								// A row whose intent cannot be parsed is skipped but kept in the
								// table; only rows that no longer resolve are scheduled for
								// deletion.
								intent = Intent.parseUri(intentDescription, 0);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								continue;
							}
							final ApplicationInfo info = fastCreateApplicationInfo(packageManager, intent, context);

							if (info == null) {
								inVadidDbs.add(c.getLong(idIndex));
								continue;
							}
							info.title = c.getString(titleIndex);
							info.intent = intent;
							info.id = c.getLong(idIndex);
							info.cellX = c.getInt(indexIndex);
							int container = c.getInt(containerIndex);
							info.container = container;
							info.topContainer = -300L;
							info.usage = c.getInt(usageIndex);
							info.isHidden = c.getInt(hiddenIndex) != 0;

							applicationInfos.add(info);

							// Container -300 is the top level of the drawer, and any other
							// container is taken as a folder id. Visible apps in a folder join the
							// folder and mAllApplicationInfos at once, while hidden ones go
							// straight to the hidden list. Hidden top-level apps are sorted out
							// later, in the bind loop.
							switch (container) {
							case -300:
								itemInfos.add(info);

								break;
							default:
								if (!info.isHidden) {
									// container is folder
									UserFolderInfo folderInfo = findOrMakeUserFolder(
											folders, container);
									folderInfo.add(info);

									allApps.add(info);
								} else {
									hiddenApps.add(info);
								}
								break;
							}

							break;

						case 2:
							final long id = c.getLong(idIndex);

							// findOrMakeUserFolder may return the placeholder created when an
							// earlier child row named this folder, so children read before their
							// folder row are kept.
							UserFolderInfo folderInfo = findOrMakeUserFolder(
									folders, id);
							folderInfo.id = id;
							folderInfo.cellX = c.getInt(indexIndex);
							folderInfo.title = c.getString(titleIndex);
							folderInfo.container = c.getInt(containerIndex);
							folderInfo.topContainer = -300L;

							folderInfo.createTime = c.getLong(createTimeIndex);

							folderInfo.usage = c.getInt(usageIndex);

							itemInfos.add(folderInfo);

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

			// update icon of apps in the app provider
			if (!mStopped) {
				int N = applicationInfos.size();

				// Remove from the list of resolved components
				for (int i = 0; i < N; i++) {
					ApplicationInfo tmp = applicationInfos.get(i);

					// ArrayList.indexOf calls tmp.equals on each ResolveInfo, so the match depends
					// on ApplicationInfo.equals. Each match refreshes the stored title and icon
					// and is removed from the list, so the resolve entries left afterwards are
					// treated as activities with no stored row.
					int index = allResolveInfos.indexOf(tmp);
					if (index != -1) {
						ResolveInfo resolveInfo = allResolveInfos.get(index);
						updateApplicationInfoTitleAndIcon(packageManager,
								resolveInfo, tmp, context);

						allResolveInfos.remove(resolveInfo);
					}
				}
			}
			if (!mStopped) {

				ArrayList<ApplicationInfo> leaveApplicationInfos = new ArrayList<ApplicationInfo>();
				// Each remaining activity becomes a new top-level drawer app with container -300;
				// nothing is written to the table for it here.
				for (ResolveInfo resolveInfo : allResolveInfos) {
					if (!mStopped) {
						ApplicationInfo info = fastCreateApplicationInfo(
								packageManager, resolveInfo, context);
						leaveApplicationInfos.add(info);
					}
				}
				if (!mStopped) {
					itemInfos.addAll(leaveApplicationInfos);
				}
			}

			if (!mStopped) {

				try {
					// A failing sort is printed and the unsorted order kept. Each drawer folder's
					// contents are then sorted the same way.
					ItemSortBean.sort(itemInfos);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// sort in folder if have one or more folders
				for (ItemInfo folder : folders.values()) {
					folder = (UserFolderInfo) folder;
					ItemSortBean.sort(((UserFolderInfo) folder).contents);
				}
			}

			if (!mStopped) {
				final ApplicationsAdapter applicationList = mApplicationsAdapter;

				// Cached item views are dropped, and bindAllApps is posted ahead of the first
				// ChangeNotifier, so the launcher has the adapter before items start arriving.
				// tryGetCallbacks makes the bind a no-op if this loader was stopped or the
				// launcher replaced by the time it runs.
				applicationList.clearViews();

				// bind all apps
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						final LauncherCallbacks callbacks = tryGetCallbacks(
								oldCallbacks, mStopped);
						if (callbacks != null) {
							callbacks.bindAllApps(applicationList);
						}
					}
				});

				// Only this first notifier clears the adapter. Items are handed over in batches of
				// UI_NOTIFICATION_RATE: with 40 visible items, notifiers of 16 and 16 are posted
				// in the loop and the last, with 8, after it. With no items, the final post still
				// clears the adapter.
				ChangeNotifier action = new ChangeNotifier(
						applicationList, true);

				// Each item gets topContainer -300 and a fresh icon. Hidden apps go to the hidden
				// list and stay out of the adapter, visible apps also go to mAllApplicationInfos,
				// and folders go only to the adapter.
				int N = itemInfos.size();

				for (int i = 0; i < N; i++) {

					ItemInfo item = itemInfos.get(i);

					item.topContainer = -300L;

					item.updateIcon();

					if (item instanceof ApplicationInfo) {
						ApplicationInfo applicationInfo = (ApplicationInfo) item;
						if (applicationInfo.isHidden) {
							hiddenApps.add(applicationInfo);
							continue;
						} else {
							allApps.add(applicationInfo);
						}
					}

					if (action.add(item)) {
						if (!mStopped) {
							mHandler.post(action);
							action = new ChangeNotifier(applicationList, false);
						}

					}
				}

				mHandler.post(action);
			}
			// Sorted under the model monitor, which addPackage, removePackage and the other
			// synchronized methods also hold. The collator sort and the loaded flag are skipped
			// when stopped.
			synchronized (LauncherModel.this) {
				if (!mStopped) {
					// Place the name of all the applications in a sorted array
					// so that we are faster when loading
					Collections.sort(allApps, new ApplicationInfoComparator());
					mAllAppsLoaded = true;
				}
			}

			// Rows whose intent no longer resolves to an activity are deleted last, by id.
			for (long id : inVadidDbs) {
				deleteItemFromDrawerDatabase(context, id);

			}
		}

		/**
		 * The apps are loaded already: hands the loaded list to the launcher, as the first load
		 * does.
		 */
		private void bindAllApps() {

			LauncherCallbacks tmpCb = mCallbacks.get();
			if (tmpCb == null) {
				Logger.w(TAG,
						"LoaderTask running with no launcher (loadAllAppsByBatch)");
				return;
			}
			// Drops the cached row views and posts the bind. The adapter's contents are not
			// rebuilt, so it shows what the last full load and the package updates left in it.
			mApplicationsAdapter.clearViews();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final LauncherCallbacks callbacks = tryGetCallbacks(tmpCb, mStopped);
					if (callbacks != null) {
						callbacks.bindAllApps(mApplicationsAdapter);
					}
				}
			});
		}
	}

	/**
	 * Orders applications by title with the shared locale collator; both titles must be non-null,
	 * as toString is called on them.
	 */
	public static class ApplicationInfoComparator implements
			Comparator<ApplicationInfo> {
		public final int compare(ApplicationInfo a, ApplicationInfo b) {
			return sCollator.compare(a.title.toString(), b.title.toString());
		}
	}

	/**
	 * Background task for the desktop. It loads the favorites table if needed, posts the binding
	 * steps, waits until the main thread has handled them, and then starts the all-apps loader.
	 * stopLocked wakes a wait in progress, and the posted steps turn into no-ops through
	 * tryGetCallbacks once mStopped is set.
	 */
	private class WorkspaceLoader implements Runnable {

		private boolean mLoadAllApps;
		private Context mContext;
		private boolean mIsLaunching;
		protected boolean mLoadAndBindStepFinished;
		private boolean mStopped;

		public WorkspaceLoader(Context context, boolean isLaunching) {

			mContext = context;
			mIsLaunching = isLaunching;
			mLoadAllApps = isLaunching;
		}

		/**
		 * Return whether this loader will be launching the workspace.
		 */
		boolean isLaunching() {
			return mIsLaunching;
		}

		public void stopLocked() {
			synchronized (this) {
				mStopped = true;
				this.notify();
			}
		}

		@Override
		public void run() {
			// Launching loads run at default priority and others in the background; the priority
			// returns to default after binding has been posted, unless the loader was stopped.
			synchronized (mLock) {
				android.os.Process
						.setThreadPriority(!mIsLaunching ? android.os.Process.THREAD_PRIORITY_BACKGROUND
								: android.os.Process.THREAD_PRIORITY_DEFAULT);
			}

			loadAndBindWorkspace();

			if (!mStopped) {
				synchronized (mLock) {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				}
			}

			synchronized (mLock) {
				// If we are still the last one to be scheduled, remove
				// ourselves.
				if (mWorkspaceLoader == this) {
					mWorkspaceLoader = null;
				}
			}

			// Waiting first means the drawer load begins only after the desktop binding steps have
			// been handled. The all-apps loader starts only if none is running, and it inherits
			// this loader's launching flag.
			waitForIdle();

			startAllAppsLoaderIfNeed(mContext, mIsLaunching);

			mContext = null;

		}

		// Waits until the main thread has handled the posted binding steps
		private void waitForIdle() {
			synchronized (this) {
				mHandler.postIdle(new Runnable() {
					@Override
					public void run() {
						synchronized (WorkspaceLoader.this) {
							mLoadAndBindStepFinished = true;
							WorkspaceLoader.this.notify();
						}
					}
				});
				// The loop guards against spurious wakeups. It exits when the idle runnable has
				// set the flag, or when stopLocked sets mStopped and calls notify on this same
				// monitor; interrupts are ignored and the wait resumes.
				while (!mStopped && !mLoadAndBindStepFinished) {
					try {
						this.wait();
					} catch (InterruptedException ex) {
						// Ignore
					}
				}
			}
		}

		/** Loads the workspace screens db into memory if needed, then binds the workspace */
		private void loadAndBindWorkspace() {
			// Binding runs even when the table was already loaded, so a new launcher instance gets
			// the cached lists. A stop during the read returns before setting mWorkspaceLoaded, so
			// a partial read is never kept as loaded.
			if (!mWorkspaceLoaded) {
				loadWorkspace();
				synchronized (this) {
					// Trigger a stop if our activity died in the meantime
					if (mStopped) {
						return;
					}
					mWorkspaceLoaded = true;
				}
			}

			bindWorkspace();
		}

		/** Reads the workspace screens db into memory */
		private void loadWorkspace() {

			// Rebuilds the desktop model from the favorites table. The five desktop lists are
			// emptied, then each row becomes an item of its type, filed by its container. Rows
			// that cannot be kept (folders and live folders inside a folder, widgets outside
			// container -100) are collected and deleted after the cursor closes; rows that fail to
			// parse are only skipped.
			Utilities.startTimeStamp();

			final Context context = mContext;
			final ContentResolver contentResolver = context.getContentResolver();
			final PackageManager manager = context.getPackageManager();

			mWorkspaceItems.clear();

			mDockbarItems.clear();
			mWorkspaceFolders.clear();
			mWorkspaceAppWidgets.clear();
			mCustomWidgets.clear();
			final ArrayList<Long> itemsToRemove = new ArrayList<Long>();

			Cursor c;

			// If the query fails with SQLiteException, the launcher's preference files and its
			// database file under the data directory are deleted and the query is run once more; a
			// second failure is not caught here.
			try {
				c = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, null, null,
						null, null);
			} catch (SQLiteException exception) {
				// delete all to prevent crash;
				File oldFile = new File(Environment.getDataDirectory()
						+ "/data/com.jalvaza.launcher/shared_prefs/launcher.preferences.almostnexus.xml");

				File dataFile = new File(
						Environment.getDataDirectory()
								+ "/data/com.jalvaza.launcher/databases/launcher.db");
				File theme = new File(
						Environment.getDataDirectory()
								+ "/data/com.jalvaza.launcher/shared_prefs/theme_config.xml");
				if (oldFile.exists()) {
					oldFile.delete();
				}
				if (theme.exists()) {
					theme.delete();
				}
				if (dataFile.exists()) {
					dataFile.delete();
				}

				c = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, null, null,
						null, null);
			}

			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int intentIndex = c.getColumnIndexOrThrow("intent");
				final int titleIndex = c.getColumnIndexOrThrow("title");
				final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
				final int iconIndex = c.getColumnIndexOrThrow("icon");
				final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
				final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
				final int containerIndex = c.getColumnIndexOrThrow("container");
				final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
				final int actionIndex = c.getColumnIndexOrThrow("action");
				final int appWidgetIdIndex = c.getColumnIndexOrThrow("appWidgetId");
				final int screenIndex = c.getColumnIndexOrThrow("screen");
				final int cellXIndex = c.getColumnIndexOrThrow("cellX");
				final int cellYIndex = c.getColumnIndexOrThrow("cellY");
				final int spanXIndex = c.getColumnIndexOrThrow("spanX");
				final int spanYIndex = c.getColumnIndexOrThrow("spanY");
				final int uriIndex = c.getColumnIndexOrThrow("uri");
				final int displayModeIndex = c.getColumnIndexOrThrow("displayMode");

				final int isShortcurIndex = c.getColumnIndexOrThrow("isShortcut");
				final int iconNameIndex = c.getColumnIndexOrThrow("iconName");
				final int extraIndex = c.getColumnIndexOrThrow("extra");
				final int usageIndex = c.getColumnIndexOrThrow("usage");

				ApplicationInfo info;

				String intentDescription;
				// The loop stops early when mStopped is set. Any exception from a single row is
				// logged by the catch below, and only that row is lost.
				while (!mStopped && c.moveToNext()) {
					try {
						// 查出item的类型
						int itemType = c.getInt(itemTypeIndex);

						// Item types handled here: 0 applications, 1 shortcuts built by
						// getApplicationInfoShortcut, 2 user folders, 3 live folders, 4 app
						// widgets, 5 actions and 2000 custom widgets; other values are ignored.
						switch (itemType) {
						case 0:
						case 1: {

							intentDescription = c.getString(intentIndex);

							Intent intent;
							try {
								intent = Intent.parseUri(intentDescription, 0);
							} catch (URISyntaxException e) {
								continue;
							}
							boolean isShortcut = c.getInt(isShortcurIndex) == 1;
							String iconName = c.getString(iconNameIndex);

							// Type 0 rows get the raw default icon and, when they are not
							// shortcuts, need a resolvable activity or the row is skipped. Type 1
							// rows build their icon from the stored resource or bitmap.
							if (itemType == 0) {
								info = getApplicationInfoWithoutIcon(manager,
										intent, isShortcut);
							}

							else {
								info = getApplicationInfoShortcut(c, context,
										iconTypeIndex, iconPackageIndex,
										iconResourceIndex, iconIndex);
							}

							if (info == null)
								continue;
							info.title = c.getString(titleIndex);
							info.intent = intent;
							info.id = c.getLong(idIndex);
							int container = c.getInt(containerIndex);

							info.container = container;
							info.topContainer = -100L;
							info.usage = c.getInt(usageIndex);
							info.screen = c.getInt(screenIndex);
							info.cellX = c.getInt(cellXIndex);
							info.cellY = c.getInt(cellYIndex);

							info.isShortcut = isShortcut;
							info.iconName = iconName;

							// Container -100 files the item in mWorkspaceItems and -200 in
							// mDockbarItems. Any other value is taken as a folder id, creating a
							// placeholder folder if that folder's row has not been read yet.
							switch (container) {
							case -100:
								mWorkspaceItems.add(info);

								break;
							case -200:
								mDockbarItems.add(info);
								break;
							default:
								// Item is in a user folder
								final UserFolderInfo folderInfo = findOrMakeUserFolder(
										mWorkspaceFolders, container);
								folderInfo.add(info);
								break;
							}

							break;
						}

						case 2: {
							final long id = c.getLong(idIndex);

							final UserFolderInfo folderInfo = findOrMakeUserFolder(
									mWorkspaceFolders, id);

							folderInfo.title = c.getString(titleIndex);
							folderInfo.id = id;
							int container = c.getInt(containerIndex);

							folderInfo.container = container;
							folderInfo.topContainer = -100L;
							folderInfo.screen = c.getInt(screenIndex);
							folderInfo.cellX = c.getInt(cellXIndex);
							folderInfo.cellY = c.getInt(cellYIndex);
							folderInfo.extra = c.getString(extraIndex);

							// A folder is kept only in container -100 or -200. One inside another
							// folder is dropped from the map, and only its own row is scheduled
							// for deletion.
							switch (container) {
							case -100:
								mWorkspaceItems.add(folderInfo);

								break;
							case -200:
								mDockbarItems.add(folderInfo);
								break;
							default:
								// folders inside folders are not supported
								mWorkspaceFolders.remove(id);
								itemsToRemove.add(id);
								break;

							}

							break;
						}
						case 3: {
							final long id = c.getLong(idIndex);
							final LiveFolderInfo liveFolderInfo = findOrMakeLiveFolder(
									mWorkspaceFolders, id);

							// A live folder's base intent is optional; a missing or unparsable one
							// leaves baseIntent null.
							Intent baseIntent = null;
							intentDescription = c.getString(intentIndex);
							if (intentDescription != null) {
								try {
									baseIntent = Intent.parseUri(
											intentDescription, 0);
								} catch (URISyntaxException e) {
									// Ignore, a live folder might not have a
									// base intent
								}
							}

							liveFolderInfo.title = c.getString(titleIndex);
							liveFolderInfo.id = id;
							int container = c.getInt(containerIndex);

							liveFolderInfo.container = container;
							liveFolderInfo.topContainer = -100L;
							liveFolderInfo.screen = c.getInt(screenIndex);
							liveFolderInfo.cellX = c.getInt(cellXIndex);
							liveFolderInfo.cellY = c.getInt(cellYIndex);
							liveFolderInfo.uri = Uri.parse(c.getString(uriIndex));
							liveFolderInfo.baseIntent = baseIntent;
							liveFolderInfo.displayMode = c.getInt(displayModeIndex);

							loadLiveFolderIcon(context, c, iconTypeIndex,
									iconPackageIndex, iconResourceIndex,
									liveFolderInfo);

							switch (container) {
							case -100:
								mWorkspaceItems.add(liveFolderInfo);

								break;
							case -200:
								mDockbarItems.add(liveFolderInfo);
								break;
							default:
								// folders inside folders are not supported
								mWorkspaceFolders.remove(id);
								itemsToRemove.add(id);
								break;

							}
							break;
						}

						case 4: {
							// Read all Launcher-specific widget details
							int appWidgetId = c.getInt(appWidgetIdIndex);
							final long id = c.getLong(idIndex);

							final LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(
									appWidgetId);
							appWidgetInfo.id = id;
							appWidgetInfo.screen = c.getInt(screenIndex);
							appWidgetInfo.cellX = c.getInt(cellXIndex);
							appWidgetInfo.cellY = c.getInt(cellYIndex);
							appWidgetInfo.spanX = c.getInt(spanXIndex);
							appWidgetInfo.spanY = c.getInt(spanYIndex);

							int container = c.getInt(containerIndex);
							// App widgets are kept only in container -100; a widget row with any
							// other container is deleted.
							if (container != -100) {
								Log.e("Launcher", "Widget found where container != CONTAINER_DESKTOP -- ignoring!");
								itemsToRemove.add(id);
								continue;
							}
							appWidgetInfo.container = c.getInt(containerIndex);
							appWidgetInfo.topContainer = -100L;

							mWorkspaceAppWidgets.add(appWidgetInfo);
							break;

						}

						// add actions
						case 5:
							int action = c.getInt(actionIndex);
							final long actionId = c.getLong(idIndex);
							int actionContainer = c.getInt(containerIndex);
							// Action rows are filed by container in the same way as application
							// rows.
							ActionInfo actionInfo = getActionInfo(action);

							actionInfo.id = actionId;
							actionInfo.container = actionContainer;
							actionInfo.topContainer = -100L;
							actionInfo.screen = c.getInt(screenIndex);
							actionInfo.cellX = c.getInt(cellXIndex);
							actionInfo.cellY = c.getInt(cellYIndex);
							actionInfo.title = c.getString(titleIndex);

							switch (actionContainer) {
							case -200:
								mDockbarItems.add(actionInfo);
								break;
							case -100:
								mWorkspaceItems.add(actionInfo);
								break;
							default:
								// Item is in a user folder
								Object findData = findOrMakeUserFolder(
										mWorkspaceFolders, actionContainer);
								if (findData != null)
									((UserFolderInfo) findData).add(actionInfo);
								else
									itemsToRemove.add(actionId);

								break;

							}

							break;
						case 2000: {
							// no appWidget,just add it to db
							int custom_widget = c.getInt(appWidgetIdIndex);
							// Custom widgets carry their kind in the appWidgetId column and, like
							// app widgets, are kept only in container -100.
							final long itemId = c.getLong(idIndex);
							CustomWidgetInfo customWidgetInfo = CustomWidgetInfo
									.makeWidget(custom_widget);

							int container = c.getInt(containerIndex);
							customWidgetInfo.id = itemId;
							if (container != -100) {
								Log.e("Launcher", "Widget found where container != CONTAINER_DESKTOP  ignoring!");
								itemsToRemove.add(itemId);
								continue;
							} else {
								customWidgetInfo.screen = c.getInt(screenIndex);
								customWidgetInfo.container = c.getInt(containerIndex);
								customWidgetInfo.topContainer = -100L;
								customWidgetInfo.spanX = c.getInt(spanXIndex);
								customWidgetInfo.spanY = c.getInt(spanYIndex);
								customWidgetInfo.cellX = c.getInt(cellXIndex);
								customWidgetInfo.cellY = c.getInt(cellYIndex);
								mCustomWidgets.add(customWidgetInfo);
							}
						}
							break;
						}
					} catch (Exception e) {
						Log.w("Launcher", "Desktop items loading interrupted:", e);
					}

				}
			} finally {
				c.close();
			}

			// Each user folder's contents are sorted by ascending cellX, the position read for
			// each child.
			Collection<FolderInfo> folderInfos = mWorkspaceFolders.values();
			FolderContentsComparator comparator = new FolderContentsComparator();

			for (FolderInfo f : folderInfos) {
				if (f instanceof UserFolderInfo) {
					UserFolderInfo fi = (UserFolderInfo) f;
					Collections.sort(fi.contents, comparator);
				}
			}

			// Deletions go through one ContentProviderClient, acquired for the favorites URI and
			// released after the loop; a RemoteException on one id is logged and the remaining ids
			// are still deleted.
			if (itemsToRemove.size() > 0) {
				ContentProviderClient client = contentResolver
						.acquireContentProviderClient(LauncherSettings.Favorites.CONTENT_URI);
				for (long id : itemsToRemove) {
					try {
						client.delete(
								LauncherSettings.Favorites.getContentUri(id,
										false), null, null);
					} catch (RemoteException e) {
						Log.w(TAG, "Could not remove id = " + id);
					}
				}
				client.release();

			}
			Utilities.endTimeStamp("load_workspace");
		}

		/**
		 * Make the callbacks in main thread
		 */
		private void bindWorkspace() {

			// Posts the binding in a fixed order: startBinding, the dockbar, unbinding of the old
			// workspace item views, the workspace items in chunks of ITEMS_CHUNK, and
			// finishBindingItems. Custom and app widgets follow, those of the current screen
			// first, and the folders come last, in chunks. Icons are refreshed on this thread
			// before each step is posted, and every posted step checks tryGetCallbacks against the
			// launcher captured here.
			final long t = SystemClock.uptimeMillis();

			LauncherCallbacks tmpCb = mCallbacks.get();
			if (tmpCb == null) {
				Logger.w(TAG,
						"LoaderTask running with no launcher");
				return;
			}

			// Don't use this variable in any of the callback code
			// as it may change within the time this task
			// is running
			// (when page is bound to a new LauncherCallbacks)
			final LauncherCallbacks oldCallbacks = tmpCb;

			// Clear out everything on the workspace
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					LauncherCallbacks callbacks = tryGetCallbacks(oldCallbacks,
							mStopped);
					if (callbacks != null) {
						callbacks.startBinding();
					}
				}
			});

			int N = mDockbarItems.size();

			Drawable defaultIcon = LauncherApplication.getIconCache()
					.getRawDefaultIcon();

			// An item whose icon is null or is the same object as the raw default icon, the
			// placeholder getApplicationInfoWithoutIcon sets, gets its real icon here, off the
			// main thread.
			for (int i = 0; i < N; i++) {
				final ItemInfo item = mDockbarItems.get(i);
				Drawable icon = item.getIcon();
				if (icon == null || icon == defaultIcon) {
					if (item instanceof UserFolderInfo) {
						item.updateIcon();
					} else {
						item.updateIcon();
					}
				}
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					LauncherCallbacks callbacks = tryGetCallbacks(oldCallbacks,
							mStopped);
					if (callbacks != null) {
						callbacks.bindDockbar(mDockbarItems);
					}
				}
			});

			// unbind existing workspace icons
			final ArrayList<ItemInfo> workspaceItems = unbindWorkspaceItemsOnMainThread();

			// update icons and bind the workspace items chunk by chunk
			N = workspaceItems.size();
			// Chunk bounds: with 14 items and ITEMS_CHUNK 6, the loop posts [0,6), [6,12) and
			// [12,14), the last chunk being 14 - 12 = 2. workspaceItems is the copy made by
			// unbindWorkspaceItemsOnMainThread, so the ranges stay valid if mWorkspaceItems
			// changes meanwhile.
			for (int i = 0; i < N; i += ITEMS_CHUNK) {
				final int start = i;
				final int chunk = i + ITEMS_CHUNK <= N ? ITEMS_CHUNK : (N - i);
				final int end = start + chunk;
				for (int j = start; j < end; j++) {
					final ItemInfo item = workspaceItems.get(j);
					Drawable icon = item.getIcon();
					if (icon == null || icon == defaultIcon) {
						if (item instanceof UserFolderInfo) {
							item.updateIcon();
						} else {
							item.updateIcon();
						}
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LauncherCallbacks callbacks = tryGetCallbacks(
								oldCallbacks, mStopped);
						if (callbacks != null) {
							callbacks.bindWorkspace(workspaceItems, start,
									start + chunk);
						}
					}
				});
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					LauncherCallbacks callbacks = tryGetCallbacks(oldCallbacks,
							mStopped);
					if (callbacks != null) {
						callbacks.finishBindingItems();
					}
				}
			});
			mHandler.post(new Runnable() {
				public void run() {
				}
			});

			// Load items on the current page
			int currentScreen = oldCallbacks.getCurrentWorkspaceScreen();

			// The widget lists are copied, so later changes to mCustomWidgets and
			// mWorkspaceAppWidgets do not reach the posted steps. The current screen is read once,
			// on this thread, from the captured launcher, and its widgets are posted before those
			// on other pages.
			final ArrayList<CustomWidgetInfo> customWidgets = new ArrayList<CustomWidgetInfo>(
					mCustomWidgets);
			N = customWidgets.size();

			for (int i = 0; i < N; i++) {
				final CustomWidgetInfo widget = customWidgets.get(i);
				if (widget.screen == currentScreen) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LauncherCallbacks callbacks = tryGetCallbacks(
									oldCallbacks, mStopped);
							if (callbacks != null) {
								callbacks.bindCustomWidget(widget);
							}
						}
					});
				}
			}

			final ArrayList<LauncherAppWidgetInfo> appWidgets = new ArrayList<LauncherAppWidgetInfo>(
					mWorkspaceAppWidgets);
			N = appWidgets.size();
			for (int i = 0; i < N; i++) {
				final LauncherAppWidgetInfo widget = appWidgets.get(i);
				if (widget.screen == currentScreen) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LauncherCallbacks callbacks = tryGetCallbacks(
									oldCallbacks, mStopped);
							if (callbacks != null) {
								callbacks.bindAppWidget(widget);
							}
						}
					});
				}
			}

			// Load items on the other pages
			N = customWidgets.size();
			for (int i = 0; i < N; i++) {
				final CustomWidgetInfo widget = customWidgets.get(i);
				if (widget.screen != currentScreen) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LauncherCallbacks callbacks = tryGetCallbacks(
									oldCallbacks, mStopped);
							if (callbacks != null) {
								callbacks.bindCustomWidget(widget);
							}
						}
					});
				}
			}
			N = appWidgets.size();
			for (int i = 0; i < N; i++) {
				final LauncherAppWidgetInfo widget = appWidgets.get(i);
				if (widget.screen != currentScreen) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LauncherCallbacks callbacks = tryGetCallbacks(
									oldCallbacks, mStopped);
							if (callbacks != null) {
								callbacks.bindAppWidget(widget);
							}
						}
					});
				}
			}

			// work around to refresh the folder icon
			final ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>(
					mWorkspaceFolders.values());

			N = folders.size();

			// Folders are refreshed and bound in chunks like the workspace items; only user
			// folders get their content thumbnails and icon rebuilt, while live folders are bound
			// as they are.
			for (int i = 0; i < N; i += ITEMS_CHUNK) {
				final int start = i;
				final int chunk = i + ITEMS_CHUNK <= N ? ITEMS_CHUNK : (N - i);
				for (int j = start, end = start + chunk; j < end; j++) {
					final FolderInfo info = folders.get(j);
					if (info instanceof UserFolderInfo) {
						((UserFolderInfo) info).updateContentsIconForThumb();
						info.updateIcon();
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						LauncherCallbacks callbacks = tryGetCallbacks(
								oldCallbacks, mStopped);
						if (callbacks != null) {
							callbacks.bindFolders(folders, start, start + chunk);
						}
					}
				});
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Creates an ApplicationInfo with the default icon. For non-shortcut
	 * intents the title is loaded from the resolved activity.
	 * 
	 * @param pm
	 *            The packageManager used to resolve the activity.
	 * @param data
	 *            The intent describing the application.
	 * @param isCommonIntent
	 *            Whether the item is a shortcut.
	 * @return The application info that was created, or null if the activity
	 *         cannot be resolved.
	 */
	public static ApplicationInfo getApplicationInfoWithoutIcon(
			PackageManager pm, Intent data, boolean isCommonIntent) {

		// For application rows (isCommonIntent false), the title comes from the resolved
		// activity's label, and null is returned when the intent no longer resolves, so
		// loadWorkspace drops that row. Shortcut rows skip resolution entirely. Both kinds get the
		// raw default icon, which bindWorkspace later replaces.
		ApplicationInfo info = new ApplicationInfo();
		if (!isCommonIntent) {
			if (info.title == null || info.title.length() == 0) {
				ResolveInfo resolveInfo = pm.resolveActivity(data, 0);
				if (resolveInfo == null) {
					return null;
				}
				final ActivityInfo activityInfo = resolveInfo.activityInfo;
				info.title = activityInfo.loadLabel(pm);
			}

			if (info.title == null) {
				info.title = "";
			}

			info.isSystemApp = Utilities.isSystemApp(pm, data.getComponent()
					.getPackageName());
		}

		info.icon = LauncherApplication.getIconCache().getRawDefaultIcon();
		info.itemType = 0;
		return info;
	}

	/**
	 * Creates an ApplicationInfo object without icon and component.
	 * 
	 * @param pm
	 *            The packageManager used to resolve the activity.
	 * @param data
	 *            The intent describing the application.
	 * @param context
	 *            The application context.
	 * @return The application info that was created, or null if the activity
	 *         cannot be resolved.
	 */
	public static ApplicationInfo fastCreateApplicationInfo(PackageManager pm,
			Intent data, Context context) {

		// Resolves the stored intent; null means the activity is gone, and the drawer loaders
		// delete that row. The result has a title, item type, install time and system flag but no
		// intent or icon: the caller sets the intent, and the icon is filled later from the
		// matching resolved activity or in the bind loop.
		final ResolveInfo resolveInfo = pm.resolveActivity(data, 0);

		if (resolveInfo == null) {
			return null;
		}

		ApplicationInfo info = new ApplicationInfo();
		final ActivityInfo activityInfo = resolveInfo.activityInfo;

		if (info.title == null || info.title.length() == 0) {
			info.title = activityInfo.loadLabel(pm);
		}

		if (info.title == null) {
			info.title = "";
		}

		info.itemType = 0;

		info.createTime = Utilities.getAppInstallTime(pm,
				resolveInfo.activityInfo.packageName);

		info.isSystemApp = Utilities
				.isSystemApp(resolveInfo.activityInfo.applicationInfo);

		return info;
	}

	/**
	 * Builds a new top-level drawer app (container -300) straight from a ResolveInfo, including
	 * its launch intent for the component; no icon is set here.
	 */
	public static ApplicationInfo fastCreateApplicationInfo(PackageManager pm,
			ResolveInfo resolveInfo, Context context) {
		ApplicationInfo info = new ApplicationInfo();
		final ActivityInfo activityInfo = resolveInfo.activityInfo;

		if (info.title == null || info.title.length() == 0) {
			info.title = activityInfo.loadLabel(pm);
		}

		if (info.title == null) {
			info.title = "";
		}

		info.setActivity(new ComponentName(resolveInfo.activityInfo.packageName,
				resolveInfo.activityInfo.name),
				Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		info.itemType = 0;

		info.createTime = Utilities.getAppInstallTime(pm,
				resolveInfo.activityInfo.packageName);
		info.isSystemApp = Utilities
				.isSystemApp(resolveInfo.activityInfo.applicationInfo);
		info.container = -300L;
		return info;
	}

	/**
	 * Uses the package manager stored by the constructor, so a model must exist before this is
	 * called.
	 */
	public static Drawable getItemIcon(ItemInfo itemInfo) {
		return getItemIcon(sPackageManager, itemInfo);
	}

	/**
	 * Covers item types 0 and 2 only; other types return null. Non-shortcut apps use the icon
	 * cache by intent. Shortcuts with the launcher's shortcut action also use it by intent, other
	 * shortcuts use their iconName, and a shortcut with no icon found falls back to the default
	 * icon.
	 */
	public static Drawable getItemIcon(PackageManager pm, ItemInfo itemInfo) {

		Drawable result = null;

		switch (itemInfo.itemType) {
		case 0:
			ApplicationInfo app = (ApplicationInfo) itemInfo;
			Intent intent = app.intent;
			String iconName = app.iconName;
			boolean isCommonIntent = app.isShortcut;
			if (isCommonIntent) {

				if (intent.getAction() != null) {
					if ("com.jalvaza.launcher.ACTION_SHORTCUT".equals(intent.getAction())) {

						intent.getStringExtra("extra");
						result = LauncherApplication.getIconCache()
								.getIconByIntent(intent);
					} else {
						if (iconName != null) {
							result = LauncherApplication.getIconCache()
									.getIconByIconName(iconName);
						}
					}

				} else {
					if (iconName != null) {
						result = LauncherApplication.getIconCache()
								.getIconByIconName(iconName);
					}
				}

				if (result == null) {
					result = LauncherApplication.getIconCache()
							.getDefaultIcon();
				}
			} else {
				result = LauncherApplication.getIconCache().getIconByIntent(
						intent);
			}

			break;
		case 2:
			result = itemInfo.getIcon();
			break;
		}

		return result;
	}

	/**
	 * Builds an application with its icon already resolved. Shortcuts ask the icon cache by intent
	 * and iconName; applications take the icon by intent and need a resolvable activity for their
	 * label, otherwise null is returned.
	 */
	private static ApplicationInfo getApplicationInfo(PackageManager manager,
			Intent intent, boolean isCommonIntent, String iconName) {

		final ApplicationInfo application = new ApplicationInfo();

		Drawable applicationIcon;
		if (isCommonIntent) {

			applicationIcon = LauncherApplication.getIconCache()
					.getApplicationIcon(intent, isCommonIntent, iconName);

		} else {
			applicationIcon = LauncherApplication.getIconCache()
					.getIconByIntent(intent);
			if (application.title == null || application.title.length() == 0) {
				ResolveInfo resolveInfo = manager.resolveActivity(intent, 0);
				if (resolveInfo == null) {
					return null;
				}
				final ActivityInfo activityInfo = resolveInfo.activityInfo;
				application.title = activityInfo.loadLabel(manager);
			}

			if (application.title == null) {
				application.title = "";
			}
			application.isSystemApp = Utilities.isSystemApp(manager, intent
					.getComponent().getPackageName());
		}
		application.icon = applicationIcon;
		application.itemType = 0;

		return application;
	}

	/**
	 * Creates a shortcut item (itemType 1) for the current cursor row, choosing the icon from
	 * iconType. Type 0 loads a drawable from another package by resource name, type 1 decodes the
	 * stored bitmap, and anything else uses the default activity icon. A failure while loading
	 * falls back to the default activity icon, and the result always goes through buildRawIcon.
	 */
	private ApplicationInfo getApplicationInfoShortcut(final Cursor c,
			final Context context, final int iconTypeIndex,
			final int iconPackageIndex, final int iconResourceIndex,
			final int iconIndex) {

		final ApplicationInfo info = new ApplicationInfo();
		info.itemType = 1;
		info.isShortcut = true;

		final int iconType = c.getInt(iconTypeIndex);
		switch (iconType) {
		case 0:
			final String packageName = c.getString(iconPackageIndex);
			final String resourceName = c.getString(iconResourceIndex);
			PackageManager packageManager = context.getPackageManager();
			try {
				Resources resources = packageManager
						.getResourcesForApplication(packageName);
				// getIdentifier with a null type and package needs a fully qualified
				// package:type/name. An unknown name gives 0, and getDrawable(0) then throws into
				// the fallback below.
				final int id = resources.getIdentifier(resourceName, null, null);
				info.icon = resources.getDrawable(id);
			} catch (Exception e) {
				info.icon = packageManager.getDefaultActivityIcon();
			}
			info.iconResource = new Intent.ShortcutIconResource();
			info.iconResource.packageName = packageName;
			info.iconResource.resourceName = resourceName;
			info.customIcon = false;
			break;

		case 1:

			byte[] data = c.getBlob(iconIndex);
			try {

				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);

				info.icon = new FastBitmapDrawable(Utilities
						.createBitmapThumbnail(bitmap, context));

			} catch (Exception e) {

				PackageManager packageManager2 = context.getPackageManager();
				info.icon = packageManager2.getDefaultActivityIcon();
			}

			info.customIcon = true;
			break;
		default:
			info.icon = context.getPackageManager().getDefaultActivityIcon();
			info.customIcon = false;
			break;
		}

		info.icon = LauncherApplication.getIconCache().getIconBuilder()
				.buildRawIcon(info.icon);

		return info;
	}

	/**
	 * Rewrites the stored title of each type 0 row that has a MAIN intent with an explicit
	 * component, whenever the title differs from the activity's current label; updates use the
	 * no-notification URI. Rows whose intent does not parse or whose activity is gone are skipped.
	 */
	private void updateShortcutLabels(ContentResolver resolver,
			PackageManager manager) {
		final Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
				"_id", "title", "intent",
				"itemType" }, null, null, null);

		final int idIndex = c.getColumnIndexOrThrow("_id");
		final int intentIndex = c.getColumnIndexOrThrow("intent");
		final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");
		final int titleIndex = c.getColumnIndexOrThrow("title");

		try {
			while (c.moveToNext()) {
				try {
					if (c.getInt(itemTypeIndex) != 0) {
						continue;
					}

					final String intentUri = c.getString(intentIndex);
					if (intentUri != null) {
						final Intent shortcut = Intent.parseUri(intentUri, 0);
						if (android.content.Intent.ACTION_MAIN.equals(shortcut
								.getAction())) {
							final ComponentName name = shortcut.getComponent();
							if (name != null) {
								final ActivityInfo activityInfo = manager
										.getActivityInfo(name, 0);
								final String title = c.getString(titleIndex);
								String label = getLabel(manager, activityInfo);

								if (title == null || !title.equals(label)) {
									final ContentValues values = new ContentValues();
									values.put("title", label);

									resolver.update(
											LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION,
											values, "_id=?",
											new String[] { String.valueOf(c
													.getLong(idIndex)) });
								}
							}
						}
					}
				} catch (URISyntaxException e) {
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the activity's label as a String, the form compared against stored titles.
	 */
	private static String getLabel(PackageManager manager,
			ActivityInfo activityInfo) {
		String label = activityInfo.loadLabel(manager).toString();
		if (label == null) {
			label = manager.getApplicationLabel(activityInfo.applicationInfo)
					.toString();
			if (label == null) {
				label = activityInfo.name;
			}
		}
		return label;
	}

	/**
	 * Icon type 0 loads the named drawable from the given package and records it as the folder's
	 * icon resource; a failed lookup, or any other type, uses the stock folder drawable. Unlike
	 * shortcut icons, the result goes through buildIcon rather than buildRawIcon.
	 */
	private static void loadLiveFolderIcon(final Context context,
			final Cursor c, final int iconTypeIndex,
			final int iconPackageIndex, final int iconResourceIndex,
			final LiveFolderInfo liveFolderInfo) {

		final int iconType = c.getInt(iconTypeIndex);
		switch (iconType) {
		case 0:
			String packageName = c.getString(iconPackageIndex);
			String resourceName = c.getString(iconResourceIndex);
			PackageManager packageManager = context.getPackageManager();
			try {
				Resources resources = packageManager
						.getResourcesForApplication(packageName);
				final int id = resources.getIdentifier(resourceName, null, null);
				liveFolderInfo.icon = resources.getDrawable(id);
			} catch (Exception e) {
				liveFolderInfo.icon = context.getResources().getDrawable(
						R.drawable.ic_launcher_folder);
			}
			liveFolderInfo.iconResource = new Intent.ShortcutIconResource();
			liveFolderInfo.iconResource.packageName = packageName;
			liveFolderInfo.iconResource.resourceName = resourceName;
			break;
		default:
			liveFolderInfo.icon = context.getResources().getDrawable(
					R.drawable.ic_launcher_folder);
		}

		liveFolderInfo.icon = LauncherApplication.getIconCache()
				.getIconBuilder().buildIcon(liveFolderInfo.icon);
	}

	/**
	 * Adds an item to the DB if it was not created previously
	 */
	public static void addOrMoveItemInDesktopDatabase(Context context,
			ItemInfo item, final long container, final int screen,
			final int cellX, final int cellY) {
		// The item gets a new favorites row when its container is -1 or its topContainer is
		// anything but -100, for example a drawer app whose topContainer is -300. Otherwise its
		// existing row is updated in place.
		if (item.container == -1L
				|| item.topContainer != -100L) {
			// From all apps or from Dockbar
			addItemToDesktopDatabase(context, item, container, screen, cellX,
					cellY, false);
		} else {
			// Item was moved in the Workspace
			moveItemInDesktopDatabase(context, item, container, screen, cellX,
					cellY);
		}
	}

	public static void addOrMoveItemInDrawerDatabase(Context context,
			ItemInfo item, final long container, int index) {
		// Decides by id: -1 means the item has no drawer row yet, so one is inserted and the new
		// id taken from the result; any other id moves the existing row.
		if (item.id == -1L) {
			// From all apps or from Dockbar
			addItemToDrawerDatabase(context, item, container, index, false);
		} else {
			// Item was moved in the app draw
			moveItemInDrawerDatabase(context, item, container, index);
		}
	}

	/**
	 * Updates the item's fields first, then writes only container, cellX, cellY and screen to the
	 * favorites row with its id; the other columns keep their values.
	 */
	public static void moveItemInDesktopDatabase(Context context,
			ItemInfo item, final long container, final int screen,
			final int cellX, final int cellY) {
		item.container = container;
		item.topContainer = -100L;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;

		ContentValues values = new ContentValues();
		ContentResolver cr = context.getContentResolver();

		values.put("container", item.container);
		values.put("cellX", item.cellX);
		values.put("cellY", item.cellY);
		values.put("screen", item.screen);

		cr.update(LauncherSettings.Favorites.getContentUri(item.id, false), values,
				null, null);
	}

	/**
	 * Drawer rows keep their position in cellX. cellY and screen are written as -1, and
	 * topContainer becomes -300 in memory.
	 */
	public static void moveItemInDrawerDatabase(Context context,
			ItemInfo item, final long container, final int index) {
		item.container = container;
		item.topContainer = -300L;
		item.cellX = index;
		item.cellY = -1;
		item.screen = -1;

		ContentValues values = new ContentValues();
		ContentResolver cr = context.getContentResolver();

		values.put("container", item.container);
		values.put("cellX", item.cellX);
		values.put("cellY", item.cellY);
		values.put("screen", item.screen);

		cr.update(LauncherSettings.AppDrawer.getContentUri(item.id, false), values, null, null);
	}

	/**
	 * Returns true if the shortcuts already exists in the database. we identify
	 * a shortcut by its title and intent.
	 */
	public static boolean shortcutExists(Context context, String title, Intent intent) {
		// For intents of one fixed package, a fixed application row in the favorites table is
		// checked first. Otherwise, or when that row is absent, a row must match both the title
		// and the intent's URI form exactly. Either query returning a row means the shortcut
		// exists.
		final ContentResolver cr = context.getContentResolver();
		boolean result = false;

		String packageName;
		if (intent.getComponent() != null) {
			packageName = intent.getComponent().getPackageName();
		} else
			packageName = null;
		if ("com.jalvaza.appstore".equals(packageName)) {
			Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
					"itemType", "intent" },
					"itemType=? and intent=?", new String[] { "0",

					"#Intent;action=android.intent.action.VIEW;component=com.jalvaza.launcher/com.jalvaza.store.context.SoftDialog;S.softType=shuzi;B.useIconBase=true;launchFlags=0x10100000;end"

					}, null);

			try {
				result = c.moveToFirst();
			} finally {
				c.close();
			}
		}

		if (!result) {
			Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
					"title", "intent" },
					"title=? and intent=?",
					new String[] { title, intent.toUri(0) }, null);

			try {
				result = c.moveToFirst();
			} finally {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Loads a folder of the workspace from the database
	 * 
	 * @param context
	 *            The application context.
	 * @param id
	 *            The id of the folderInfo.
	 * @return folderInfo in the workspace.
	 */
	public FolderInfo getFolderById(Context context, final long id) {

		// Reads one folder row (type 2 or 3) by id, reuses or creates the matching entry in
		// mWorkspaceFolders, and fills in its title and position; returns null when no such row
		// exists. Contents and live folder details are not loaded here.
		final ContentResolver cr = context.getContentResolver();

		final Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, "_id=? and (itemType=? or itemType=?)",
				new String[] { String.valueOf(id),
						String.valueOf(2),
						String.valueOf(3) },
				null);

		try {
			if (c.moveToFirst()) {

				final int itemTypeIndex = c
						.getColumnIndexOrThrow("itemType");
				final int titleIndex = c
						.getColumnIndexOrThrow("title");
				final int containerIndex = c
						.getColumnIndexOrThrow("container");
				final int screenIndex = c.getColumnIndexOrThrow("screen");
				final int cellXIndex = c.getColumnIndexOrThrow("cellX");
				final int cellYIndex = c.getColumnIndexOrThrow("cellY");

				FolderInfo folderInfo = null;
				switch (c.getInt(itemTypeIndex)) {
				case 2:
					folderInfo = findOrMakeUserFolder(mWorkspaceFolders, id);
					break;
				case 3:
					folderInfo = findOrMakeLiveFolder(mWorkspaceFolders, id);
					break;
				}

				folderInfo.title = c.getString(titleIndex);
				folderInfo.id = id;
				folderInfo.container = c.getInt(containerIndex);
				folderInfo.topContainer = -100L;
				folderInfo.screen = c.getInt(screenIndex);
				folderInfo.cellX = c.getInt(cellXIndex);
				folderInfo.cellY = c.getInt(cellYIndex);
				return folderInfo;
			}
		} finally {
			c.close();
		}

		return null;
	}

	/**
	 * Return an existing LiveFolderInfo object if we have encountered this ID
	 * previously, or make a new one.
	 */
	private static LiveFolderInfo findOrMakeLiveFolder(
			HashMap<Long, FolderInfo> folderList, long id) {
		// See if a placeholder was created for us already
		FolderInfo folderInfo = folderList.get(Long.valueOf(id));
		// An entry of another folder type under the same id is replaced by a new LiveFolderInfo.
		if (folderInfo == null || !(folderInfo instanceof LiveFolderInfo)) {
			// No placeholder -- create a new instance
			folderInfo = new LiveFolderInfo();
			folderList.put(id, folderInfo);
		}
		return (LiveFolderInfo) folderInfo;
	}

	/**
	 * Add the folder to the list of folders in the app drawer.
	 * 
	 * @param folderInfo
	 *            The folder that represents the same folder in the app drawer.
	 */
	public void addFolderInAppDrawer(FolderInfo folderInfo) {
		// Overwrites any drawer folder already stored under the same id.
		mAppDrawerFolders.put(folderInfo.id, folderInfo);
	}

	/**
	 * Sets the target location on the item, lets the item write its own columns, and inserts with
	 * or without change notification as requested. The new id is parsed with Integer.parseInt from
	 * the second path segment of the returned URI; a null result leaves the id unchanged.
	 */
	public static void addItemToDesktopDatabase(Context context,
			ItemInfo item, final long container, final int screen,
			final int cellX, final int cellY, final boolean notify) {
		item.container = container;
		item.topContainer = -100L;
		item.screen = screen;
		item.cellX = cellX;
		item.cellY = cellY;

		ContentValues values = new ContentValues();
		ContentResolver cr = context.getContentResolver();

		item.onAddToDatabase(values);

		Uri result = cr.insert(
				notify ? LauncherSettings.Favorites.CONTENT_URI
						: LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, values);

		if (result != null) {
			item.id = Integer.parseInt(result.getPathSegments().get(1));
		}
	}

	/**
	 * add the item to the app drawer database, set id
	 * 
	 * @param context
	 *            The application context.
	 * @param item
	 *            The item being added to the app drawer database.
	 * @param container
	 *            The container id of this item.
	 * @param index
	 *            The index of this item.
	 * @param notify
	 *            Notify cursor.
	 */
	public static void addItemToDrawerDatabase(Context context, ItemInfo item,
			final long container, final int index, final boolean notify) {
		// Same as the desktop insert, but for the drawer table: topContainer becomes -300 and the
		// index is stored in cellX, while cellY and screen keep the values the item already has.
		item.container = container;
		item.topContainer = -300L;
		item.cellX = index;

		ContentValues values = new ContentValues();
		ContentResolver cr = context.getContentResolver();

		item.onAddToDatabase(values);

		Uri result = cr.insert(
				notify ? LauncherSettings.AppDrawer.CONTENT_URI
						: LauncherSettings.AppDrawer.CONTENT_URI_NO_NOTIFICATION, values);

		if (result != null) {
			item.id = Integer.parseInt(result.getPathSegments().get(1));
		}
	}

	/**
	 * Routes by topContainer: -100 to the favorites table and -300 to the drawer table; any other
	 * value writes nothing.
	 */
	public static void updateItemInDatabase(Context context, ItemInfo item) {
		if (item.topContainer == -100L) {
			updateItemInDesktopDatabase(context, item);
		} else if (item.topContainer == -300L) {
			updateItemInDrawerDatabase(context, item);
		}
	}

	/**
	 * Update an item to the database in a specified container.
	 */
	public static void updateItemInDesktopDatabase(Context context, ItemInfo item) {
		// Every column the item writes in onAddToDatabase is updated on its row, found by id.
		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();

		item.onAddToDatabase(values);

		Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
		cr.update(uri, values, null, null);
	}

	public static void addOrUpdateItemInDrawerDatabase(Context context, ItemInfo item) {
		// Inserts when the item has no row yet (id -1), reusing its current container and cellX;
		// otherwise rewrites its row.
		if (item.id == -1L) {
			addItemToDrawerDatabase(context, item, item.container, item.cellX,
					false);

		} else {
			updateItemInDrawerDatabase(context, item);
		}
	}

	public static void updateItemInDrawerDatabase(Context context, ItemInfo item) {
		final ContentValues values = new ContentValues();
		final ContentResolver cr = context.getContentResolver();

		item.onAddToDatabase(values);
		Uri uri = LauncherSettings.AppDrawer.getContentUri(item.id,
				false);
		cr.update(uri, values, null, null);

	}

	/**
	 * Removes the specified item from the database
	 * 
	 * @param context
	 * @param item
	 */
	public static void deleteItemFromDatabase(Context context, ItemInfo item) {
		// Null items are ignored, and an item whose topContainer is neither -100 nor -300 is only
		// logged.
		if (item != null) {
			if (item.topContainer == -100L) {
				deleteItemFromDesktopDatabase(context, item);
			} else if (item.topContainer == -300L) {
				deleteItemFromDrawerDatabase(context, item);
			} else {
				Logger.d(TAG, "deleteItemFromDatabase()出错");
			}
		}

	}

	public static void deleteItemFromDesktopDatabase(Context context, long id) {

		final ContentResolver cr = context.getContentResolver();
		Uri uri = LauncherSettings.Favorites.getContentUri(id, false);
		cr.delete(uri, null, null);

	}

	/**
	 * Removes the specified item from the database
	 * 
	 * @param context
	 * @param item
	 */
	public static void deleteItemFromDesktopDatabase(Context context, ItemInfo item) {

		final ContentResolver cr = context.getContentResolver();

		Uri uri = LauncherSettings.Favorites.getContentUri(item.id, false);
		cr.delete(uri, null, null);
	}

	/**
	 * remove the item from db
	 * 
	 * @param context
	 *            The application context.
	 * @param item
	 *            item, be deleted
	 */
	public static void deleteItemFromDrawerDatabase(Context context, ItemInfo item) {

		final ContentResolver cr = context.getContentResolver();

		final Uri uri = LauncherSettings.AppDrawer.getContentUri(item.id, false);

		cr.delete(uri, null, null);
	}

	public static void deleteItemFromDrawerDatabase(Context context, long id) {

		final ContentResolver cr = context.getContentResolver();

		final Uri uri = LauncherSettings.AppDrawer.getContentUri(id, false);

		cr.delete(uri, null, null);
	}

	/**
	 * Deletes every row whose container is this folder's id: from the favorites table when
	 * topContainer is -100, otherwise from the drawer table. The folder's own row stays.
	 */
	public static void deleteUserFolderContentsFromDatabase(Context context,
			UserFolderInfo info) {

		final ContentResolver cr = context.getContentResolver();
		cr.delete(
				(info.topContainer == -100L) ? LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION
						: LauncherSettings.AppDrawer.CONTENT_URI_NO_NOTIFICATION,

				"container=" + info.id, null);

	}

	/**
	 * Removes the folder row and its children from the table chosen by topContainer; any other
	 * value does nothing.
	 */
	public static void deleteUserFolderFromDatabase(Context context,
			UserFolderInfo info) {
		if (info.topContainer == -100L) {
			deleteUserFolderFromDesktopDatabase(context, info);
		} else if (info.topContainer == -300L) {
			deleteUserFolderFromDrawerDatabase(context, info);
		}
	}

	/**
	 * 删除文件夹以及文件夹下的所有项
	 * 
	 */
	private static void deleteUserFolderFromDesktopDatabase(Context context,
			UserFolderInfo info) {

		final ContentResolver cr = context.getContentResolver();
		cr.delete(LauncherSettings.Favorites.getContentUri(info.id, false),
				null, null);
		cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, "container="
				+ info.id, null);
	}

	/**
	 * The drawer version deletes the folder row through a notifying URI and the children through
	 * CONTENT_URI, whereas the desktop version uses the no-notification URI for the children.
	 */
	private static void deleteUserFolderFromDrawerDatabase(Context context,
			UserFolderInfo folderInfo) {

		final ContentResolver cr = context.getContentResolver();

		cr.delete(
				LauncherSettings.AppDrawer.getContentUri(folderInfo.id,
						true), null, null);

		cr.delete(LauncherSettings.AppDrawer.CONTENT_URI, "container="

		+ folderInfo.id, null);

	}

	/**
	 * Move the hidden apps of this folder back to the app drawer
	 * 
	 * @param context
	 * @param folderId
	 *            a folder in all apps
	 * 
	 */
	public void resetHideAppsFromDrawerFolder(Context context,
			final long folderId) {
		// Each hidden app whose container is the folder id moves to the drawer top level (-300)
		// with cellX -1, in memory and in its drawer row; visible apps of the folder are left
		// alone.
		final List<ApplicationInfo> hiddenInfos = mHiddenApplicationInfos;

		for (ApplicationInfo info : hiddenInfos) {
			if (info.container == folderId) {
				info.container = -300L;
				info.cellX = -1;
				updateItemInDrawerDatabase(context, info);
			}

		}
	}

	public ApplicationsAdapter getApplicationsAdapter() {
		return mApplicationsAdapter;
	}

	/**
	 * Orders folder contents by ascending cellX; for example cellX 3 sorts before cellX 5 because
	 * 3 - 5 is negative.
	 */
	private class FolderContentsComparator implements Comparator<ItemInfo> {
		@Override
		public int compare(ItemInfo lhs, ItemInfo rhs) {
			return lhs.cellX - rhs.cellX;
		}
	}

	/**
	 * Carries an op code and the package names from onReceive to the thread pool. When it runs
	 * with a launcher attached, it posts bindPackagesUpdated, and each posted runnable checks that
	 * the launcher it captured is still the attached one before calling it.
	 */
	private class PackageUpdatedTask implements Runnable {
		int mOp;
		String[] mPackages;

		public static final int OP_NONE = 0;
		public static final int OP_ADD = 1;
		public static final int OP_UPDATE = 2;
		public static final int OP_REMOVE = 3; // uninstalled
		public static final int OP_UNAVAILABLE = 4; // external media
													// unmounted

		public PackageUpdatedTask(int op, String[] packages) {
			mOp = op;
			mPackages = packages;
		}

		public void run() {
			final String[] packages = mPackages;
			// mPackages must be non-null here, as its length is read straight away.
			final int N = packages.length;
			switch (mOp) {
			case OP_ADD:
				for (int i = 0; i < N; i++) {
				}
				break;
			case OP_UPDATE:
				for (int i = 0; i < N; i++) {
				}

				break;
			case OP_REMOVE:
			case OP_UNAVAILABLE:
				for (int i = 0; i < N; i++) {
				}

				break;
			}

			ArrayList<ApplicationInfo> added = null;
			ArrayList<ApplicationInfo> removed = null;
			ArrayList<ApplicationInfo> modified = null;

			final LauncherCallbacks callbacks = mCallbacks != null ? mCallbacks
					.get() : null;

			if (callbacks == null) {
				Log.w(TAG,
						"Nobody to tell about the new app.  Launcher is probably loading.");

				return;
			}
			if (added != null) {
				final ArrayList<ApplicationInfo> addedFinal = added;

				final LauncherCallbacks boundCallbacks = callbacks;
				mHandler.post(new Runnable() {
					public void run() {
						LauncherCallbacks currentCallbacks = mCallbacks != null ? mCallbacks
								.get() : null;
						if (boundCallbacks == currentCallbacks
								&& currentCallbacks != null) {
							boundCallbacks.bindAppsAdded(addedFinal);
						}
					}
				});
			}

			if (modified != null) {
				final ArrayList<ApplicationInfo> modifiedFinal = modified;

				final LauncherCallbacks boundCallbacks = callbacks;
				mHandler.post(new Runnable() {
					public void run() {
						LauncherCallbacks currentCallbacks = mCallbacks != null ? mCallbacks
								.get() : null;
						if (boundCallbacks == currentCallbacks
								&& currentCallbacks != null) {
							boundCallbacks.bindAppsUpdated(modifiedFinal);
						}

					}
				});
			}

			if (removed != null) {
				final boolean permanent = mOp != OP_UNAVAILABLE;
				final ArrayList<ApplicationInfo> removedFinal = removed;

				final LauncherCallbacks boundCallbacks = callbacks;
				mHandler.post(new Runnable() {
					public void run() {
						LauncherCallbacks currentCallbacks = mCallbacks != null ? mCallbacks
								.get() : null;
						if (boundCallbacks == currentCallbacks
								&& currentCallbacks != null) {
							boundCallbacks
									.bindAppsRemoved(removedFinal, permanent);
						}
					}
				});
			}

			final LauncherCallbacks boundCallbacks = callbacks;
			mHandler.post(new Runnable() {
				public void run() {
					LauncherCallbacks currentCallbacks = mCallbacks != null ? mCallbacks
							.get() : null;
					if (boundCallbacks == currentCallbacks
							&& currentCallbacks != null) {
						boundCallbacks.bindPackagesUpdated();
					}

				}
			});
		}
	}

	/**
	 * Removes, in place, each resolve entry whose filter declares the launcher's theme action.
	 * Entries without a filter are kept, which is why callers query with GET_RESOLVED_FILTER.
	 */
	public static void removeThemes(List<ResolveInfo> resolveInfos) {
		List<ResolveInfo> themes = new ArrayList<ResolveInfo>();

		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.filter != null
					&& resolveInfo.filter.hasAction("com.jalvaza.launcher.ACTION_THEME")) {
				themes.add(resolveInfo);
			}
		}

		resolveInfos.removeAll(themes);
	}

	/**
	 * Returns the attached launcher only if the loader is not stopped and the weak reference still
	 * points at the same object the loader captured; otherwise it returns null and the posted step
	 * does nothing. The stopped flag is read by the caller at the moment the posted step runs.
	 */
	LauncherCallbacks tryGetCallbacks(LauncherCallbacks oldCallbacks, boolean stopped) {
		synchronized (mLock) {
			if (stopped) {
				return null;
			}

			if (mCallbacks == null) {
				return null;
			}

			final LauncherCallbacks callbacks = mCallbacks.get();
			if (callbacks != oldCallbacks) {
				return null;
			}
			if (callbacks == null) {
				Log.w(TAG, "no mCallbacks");
				return null;
			}

			return callbacks;
		}
	}

	/**
	 * Goes through the thread pool, whose task in turn posts the actual unbinding through
	 * mHandler; the returned copy is not used here.
	 */
	public void unbindWorkspaceItems() {
		LauncherApplication.getThreadPool().post(new Runnable() {

			@Override
			public void run() {
				unbindWorkspaceItemsOnMainThread();
			}
		});
	}

	/**
	 * Snapshots mWorkspaceItems and posts item.unbind for each item. The same snapshot is
	 * returned, so bindWorkspace binds exactly the items that were unbound.
	 */
	private ArrayList<ItemInfo> unbindWorkspaceItemsOnMainThread() {
		final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>(
				mWorkspaceItems);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ItemInfo item : workspaceItems) {
					item.unbind();
				}
			}
		});
		return workspaceItems;
	}

	/**
	 * check workspace and dockbar are loaded
	 * 
	 * @return Whether the workspace and dockbar is bound to the Launch
	 */
	public boolean isDesktopLoaded() {
		// Both lists are final fields set at construction, so the result follows mWorkspaceLoaded.
		return mWorkspaceItems != null && mWorkspaceAppWidgets != null

		&& mWorkspaceLoaded;
	}

	/**
	 * Return an existing UserFolderInfo object if we have encountered this ID
	 * previously, or make a new one.
	 */
	private static UserFolderInfo findOrMakeUserFolder(
			HashMap<Long, FolderInfo> folderList, long id) {
		// See if a placeholder was created for us already
		FolderInfo folderInfo = folderList.get(Long.valueOf(id));
		// A live folder stored under the same id is replaced by a new user folder, so the returned
		// folder is never null.
		if (folderInfo == null || !(folderInfo instanceof UserFolderInfo)) {
			// No placeholder -- create a new instance
			folderInfo = new UserFolderInfo();
			folderList.put(id, folderInfo);
		}
		return (UserFolderInfo) folderInfo;
	}

	/**
	 * Detaches the callbacks of the icons held by the drawer, desktop, dockbar, recent and folder
	 * lists, the widget host views and the icon cache, so the drawables no longer point back at
	 * views; the lists themselves are kept.
	 */
	public void unbind() {
		unbindDrawables(mAppDrawerItems);
		unbindDrawables(mWorkspaceItems);
		unbindDrawables(mDockbarItems);
		unbindDrawables(mRecentApplications);
		unbindDrawables(mWorkspaceFolders.values());
		unbindAppWidgetHostViews(mWorkspaceAppWidgets);

		LauncherApplication.getIconCache().unbindCachedIconDrawables();
	}

	/**
	 * Drops the cached adapter views and empties every model list and the icon cache.
	 * mAppDrawerFolders and the loaded flags are left untouched, so unless setReload is called,
	 * the next loaders rebind the now empty lists.
	 */
	public void clean() {
		mApplicationsAdapter.clearViews();
		mRecentAdapter.clearViews();
		mAppDrawerItems.clear();
		mRecentApplications.clear();
		mWorkspaceItems.clear();
		mDockbarItems.clear();
		mCustomWidgets.clear();
		mAllApplicationInfos.clear();
		mHiddenApplicationInfos.clear();
		mWorkspaceFolders.clear();
		mWorkspaceAppWidgets.clear();

		LauncherApplication.getIconCache().clear();
	}

	/**
	 * Detaches the icon drawables of the given items, including the contents
	 * of user folders.
	 */
	private void unbindDrawables(Collection<? extends ItemInfo> objects) {
		// Items of type 0 and 1 lose their icon callback. Type 2 is treated as a UserFolderInfo
		// whose contents are handled recursively and, when the workspace is not loaded, emptied.
		// Other types are skipped.
		if (objects != null) {
			for (ItemInfo tag : objects) {
				switch (tag.itemType) {
				case 0:
				case 1:
					Drawable iconDrawable = tag.getIcon();
					if (iconDrawable != null) {
						iconDrawable.setCallback(null);
					}
					break;
				case 2:
					unbindDrawables(((UserFolderInfo) tag).contents);

					// remove all children in the folder if the workspace is
					// not loaded
					if (!mWorkspaceLoaded) {
						((UserFolderInfo) tag).contents.clear();
					}

					break;
				}
			}
		}
	}

	/**
	 * Unbinds all the appWidgets from their hostViews.
	 */
	private void unbindAppWidgetHostViews(
			ArrayList<LauncherAppWidgetInfo> appWidgets) {
		if (appWidgets != null) {
			for (LauncherAppWidgetInfo launcherInfo : appWidgets) {
				launcherInfo.unbind();
			}
		}
	}

	/**
	 * Marks in mOccupied, indexed [x][y], every cell that a workspace item or an app widget covers
	 * on the given screen; dockbar items and custom widgets are not considered, and cells already
	 * true stay true.
	 */
	public void findAllOccupiedCells(boolean[][] mOccupied, int countX,
			int countY, int screen) {

		if (mWorkspaceItems != null) {
			for (ItemInfo item : mWorkspaceItems) {
				addOccupiedCells(mOccupied, screen, item);
			}
		}
		if (mWorkspaceAppWidgets != null) {
			for (LauncherAppWidgetInfo launcherInfo : mWorkspaceAppWidgets) {
				addOccupiedCells(mOccupied, screen, launcherInfo);
			}
		}
	}

	/**
	 * Spans are clipped at the grid edge. With mOccupied.length 4, an item at cellX 3 with spanX 2
	 * gives mx = min(5, 4) = 4 and marks only column 3. Only the upper edge is clipped, so cellX
	 * and cellY must be non-negative.
	 */
	private void addOccupiedCells(boolean[][] mOccupied, int screen,
			ItemInfo item) {
		if (item.screen == screen) {
			final int mx = Math.min(item.cellX + item.spanX, mOccupied.length);
			final int my = Math.min(item.cellY + item.spanY, mOccupied[0].length);
			for (int xx = item.cellX; xx < mx; xx++) {
				for (int yy = item.cellY; yy < my; yy++) {
					mOccupied[xx][yy] = true;
				}
			}
		}
	}

	public ApplicationsAdapter getRecentApplicationsAdapter() {
		return mRecentAdapter;
	}

	/**
	 * A folder added to the dockbar is also registered in mWorkspaceFolders, the map loadWorkspace
	 * fills for dockbar folders.
	 */
	public void addDockbarItem(ItemInfo item) {
		mDockbarItems.add(item);
		if (item instanceof FolderInfo) {
			addFolder((FolderInfo) item);
		}
	}

	/**
	 * Removes the item from the dockbar list by equals and drops a folder's id from
	 * mWorkspaceFolders.
	 */
	public void removeDockbarItem(ItemInfo itemInfo) {
		mDockbarItems.remove(itemInfo);
		if (itemInfo instanceof FolderInfo) {
			mWorkspaceFolders.remove(itemInfo.id);
		}
	}

	/**
	 * Files the item in the list loadWorkspace would have used: custom widgets, app widgets, or
	 * the workspace items, with folders also registered by id.
	 */
	public void addWorkspaceItem(ItemInfo itemInfo) {
		if (itemInfo instanceof CustomWidgetInfo) {
			mCustomWidgets.add((CustomWidgetInfo) itemInfo);
		} else if (itemInfo instanceof LauncherAppWidgetInfo) {
			mWorkspaceAppWidgets.add((LauncherAppWidgetInfo) itemInfo);
		} else {
			mWorkspaceItems.add(itemInfo);
			if (itemInfo instanceof FolderInfo) {
				addFolder((FolderInfo) itemInfo);
			}
		}
	}

	/**
	 * Folders leave both the folder map and the item list; widgets and other items leave only
	 * their own list.
	 */
	public void removeWorkspaceItem(ItemInfo itemInfo) {
		if (itemInfo instanceof LauncherAppWidgetInfo) {
			Utilities.removeByRealEquals(mWorkspaceAppWidgets, itemInfo);
		} else if (itemInfo instanceof CustomWidgetInfo) {
			Utilities.removeByRealEquals(mCustomWidgets, itemInfo);
		} else if (itemInfo instanceof FolderInfo) {
			mWorkspaceFolders.remove(itemInfo.id);
			Utilities.removeByRealEquals(mWorkspaceItems, itemInfo);
		} else {
			Utilities.removeByRealEquals(mWorkspaceItems, itemInfo);
		}
	}

	public FolderInfo findFolderById(long folderId) {
		return mWorkspaceFolders.get(folderId);
	}

	/**
	 * add the folder to the workspace folders.
	 * 
	 * @param folderInfo
	 *            The folder that represents the same folder in the workspace.
	 */
	private void addFolder(FolderInfo folderInfo) {
		// Replaces any folder already registered under the same id.
		mWorkspaceFolders.remove(folderInfo.id);
		mWorkspaceFolders.put(folderInfo.id, folderInfo);
	}

	/**
	 * find the folder info in the app drawer folders.
	 * 
	 * @param folderId
	 *            The folder id.
	 */
	public UserFolderInfo findDrawerFolderById(long folderId) {
		// Returns null for an unknown id; a non-user folder stored under the id would throw
		// ClassCastException.
		return (UserFolderInfo) mAppDrawerFolders.get(Long.valueOf(folderId));
	}

	/**
	 * Creates an action item that carries only the action id; loadWorkspace fills in the rest of
	 * its row data.
	 */
	public static ActionInfo getActionInfo(int actionId) {

		final ActionInfo actionInfo = new ActionInfo();
		actionInfo.actionId = actionId;

		return actionInfo;
	}

	/**
	 * Runnable for the thread that loads the contents of the all apps list.
	 */

	private class ApplicationsLoader implements Runnable {
		/**
		 * Fills the drawer and the recents through the launcher held weakly in mLauncher, posting
		 * batches with runOnUiThread instead of mHandler. It has its own volatile stop flag and
		 * reports the end of the drawer read through mRunning.
		 */
		private final boolean mIsLaunching;

		private final WeakReference<Launcher> mLauncher;
		private final int mId;

		private volatile boolean mRunning;
		private volatile boolean mStopped;

		ApplicationsLoader(Launcher launcher, boolean isLaunching) {
			mIsLaunching = isLaunching;
			mLauncher = new WeakReference<Launcher>(launcher);
			mRunning = true;
			// Ids count 1, 2, 3 and so on across all instances, through sAppsLoaderCount.
			mId = sAppsLoaderCount.getAndIncrement();
		}

		void stop() {
			mStopped = true;
		}

		boolean isRunning() {
			return mRunning;
		}

		/**
		 * The drawer is read first, then the recents, on the same thread.
		 */
		public void run() {
			loadAllApps();
			loadRecents();
		}

		/**
		 * Reads the recents table, deletes rows of applications whose package is no longer
		 * installed, sorts the rest by last visit, newest first, and posts them to mRecentAdapter
		 * in batches. mLauncher must still hold the launcher here.
		 */
		private void loadRecents() {
			final Launcher launcher = mLauncher.get();
			final ContentResolver cr = launcher.getContentResolver();

			final Cursor c = cr.query(
					LauncherSettings.Recents.CONTENT_URI_NO_NOTIFICATION,
					null, null, null, null);
			List<ItemInfo> recents = new ArrayList<ItemInfo>();

			recents.clear();

			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int indexIndex = c.getColumnIndexOrThrow("cellX");
				final int intentIndex = c.getColumnIndexOrThrow("intent");
				final int titleIndex = c.getColumnIndexOrThrow("title");
				final int isShortcurIndex = c.getColumnIndexOrThrow("isShortcut");
				final int iconNameIndex = c.getColumnIndexOrThrow("iconName");
				final int visitIndex = c.getColumnIndexOrThrow("lastVisit");

				final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
				final int iconIndex = c.getColumnIndexOrThrow("icon");
				final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
				final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");

				while (!mStopped && c.moveToNext()) {
					final long id = c.getLong(idIndex);

					String intentDescription;
					Intent intent;

					intentDescription = c.getString(intentIndex);
					try {
						intent = Intent.parseUri(intentDescription, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						continue;
					}

					RecentInfo info = new RecentInfo();
					info.id = id;

					info.isShortcut = c.getInt(isShortcurIndex) == 1;
					// Shortcut rows are kept even if their target package is gone. Only
					// application rows are checked against the installed packages, and their
					// intent must name a component.
					if (!info.isShortcut) {
						if (!Utilities.checkPackageExist(launcher, intent
								.getComponent().getPackageName())) {
							deleteRecentInfoFromDatabase(launcher, info);
							continue;
						}
					}

					info.cellX = c.getInt(indexIndex);
					info.intent = intent;
					info.title = c.getString(titleIndex);

					info.iconName = c.getString(iconNameIndex);

					info.icon = getRecentInfoIcon(launcher, c, iconTypeIndex, iconIndex, iconPackageIndex, iconResourceIndex, info);

					info.lastVisitTime = c.getLong(visitIndex);

					recents.add(info);
				}

				if (!mStopped) {
					// most recently visited first
					Collections.sort(recents, new Comparator<ItemInfo>() {

						@Override
						public int compare(ItemInfo lhs, ItemInfo rhs) {
							long lhsTime = ((RecentInfo) lhs).lastVisitTime;
							long rhsTime = ((RecentInfo) rhs).lastVisitTime;
							// Newest first: for visit times 200 and 100, the entry with 200 gets
							// -1 and comes first.
							return rhsTime < lhsTime ? -1 : (rhsTime == lhsTime ? 0 : 1);
						}
					});

					final ApplicationsAdapter applicationList = mRecentAdapter;
					ChangeNotifier action = new ChangeNotifier(applicationList, true);
					int N = recents.size();
					for (int i = 0; i < N; i++) {
						ItemInfo item = recents.get(i);
						if (action.add(item)) {
							if (!mStopped) {
								launcher.runOnUiThread(action);
								action = new ChangeNotifier(applicationList,
										false);
							}
						}
					}
					launcher.runOnUiThread(action);

					// clear
					recents.clear();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}

		/**
		 * load all apps, call on non-ui thread, the adapter is filled on the
		 * ui thread
		 */
		private void loadAllApps() {

			// Same drawer read as AllAppsLoader.loadAllAppsByBatch, with these differences: the
			// theme tab activity is appended to the resolved list, mAppDrawerItems is not cleared
			// (the first ChangeNotifier clears the adapter), and icons are only looked up for apps
			// that have none. Folder icons are refreshed in the bind loop, no bindAllApps is
			// posted, and mRunning is cleared when the read ends.
			android.os.Process
					.setThreadPriority(mIsLaunching ? android.os.Process.THREAD_PRIORITY_DEFAULT
							: android.os.Process.THREAD_PRIORITY_BACKGROUND);

			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			final Launcher launcher = mLauncher.get();
			final PackageManager packageManager = launcher.getPackageManager();

			final List<ResolveInfo> allResolveInfos = packageManager
					.queryIntentActivities(mainIntent,
							PackageManager.GET_RESOLVED_FILTER);

			// add theme activity to activity list
			ResolveInfo ri = packageManager.resolveActivity(new Intent(launcher,
					ThemeTabActivity.class), PackageManager.MATCH_DEFAULT_ONLY);
			// This entry is resolved without GET_RESOLVED_FILTER, so unless its filter is set,
			// removeThemes keeps it.
			allResolveInfos.add(ri);

			removeThemes(allResolveInfos);

			ItemSortBean.init(launcher);

			final ContentResolver cr = launcher.getContentResolver();

			final List<ItemInfo> itemInfos = new ArrayList<ItemInfo>();

			final List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();

			final HashMap<Long, FolderInfo> folders = mAppDrawerFolders;
			final ArrayList<ApplicationInfo> allApps = mAllApplicationInfos;
			final ArrayList<ApplicationInfo> hiddenApps = mHiddenApplicationInfos;

			final ArrayList<Long> inVadidDbs = new ArrayList<Long>();

			folders.clear();
			allApps.clear();
			hiddenApps.clear();

			final Cursor c = cr.query(LauncherSettings.AppDrawer.CONTENT_URI, null, null, null, null);
			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int indexIndex = c.getColumnIndexOrThrow("cellX");
				final int intentIndex = c
						.getColumnIndexOrThrow("intent");
				final int titleIndex = c
						.getColumnIndexOrThrow("title");
				final int containerIndex = c
						.getColumnIndexOrThrow("container");
				final int itemTypeIndex = c
						.getColumnIndexOrThrow("itemType");

				final int createTimeIndex = c
						.getColumnIndexOrThrow("createTime");
				final int usageIndex = c.getColumnIndexOrThrow("usage");
				final int hiddenIndex = c.getColumnIndexOrThrow("isHidden");

				while (!mStopped && c.moveToNext()) {
					try {
						final int itemType = c.getInt(itemTypeIndex);
						switch (itemType) {
						case 0:
							String intentDescription = c.getString(intentIndex);
							Intent intent;
							try {
								intent = Intent.parseUri(intentDescription, 0);
							} catch (URISyntaxException e) {
								e.printStackTrace();
								continue;
							}
							final ApplicationInfo info = fastCreateApplicationInfo(packageManager, intent, launcher);

							if (info == null) {
								inVadidDbs.add(c.getLong(idIndex));
								continue;
							}
							info.title = c.getString(titleIndex);
							info.intent = intent;
							info.id = c.getLong(idIndex);
							info.cellX = c.getInt(indexIndex);
							int container = c.getInt(containerIndex);
							info.container = container;
							info.topContainer = -300L;
							info.usage = c.getInt(usageIndex);
							info.isHidden = c.getInt(hiddenIndex) != 0;

							applicationInfos.add(info);

							switch (container) {
							case -300:
								itemInfos.add(info);
								break;
							default:
								if (!info.isHidden) {
									// container is folder
									UserFolderInfo folderInfo = findOrMakeUserFolder(folders, container);
									folderInfo.add(info);
									allApps.add(info);
								} else {
									hiddenApps.add(info);
								}
								break;
							}

							break;

						case 2:
							final long id = c.getLong(idIndex);
							UserFolderInfo folderInfo = findOrMakeUserFolder(folders, id);
							folderInfo.id = id;
							folderInfo.cellX = c.getInt(indexIndex);
							folderInfo.title = c.getString(titleIndex);
							folderInfo.container = c.getInt(containerIndex);
							folderInfo.topContainer = -300L;

							folderInfo.createTime = c.getLong(createTimeIndex);

							folderInfo.usage = c.getInt(usageIndex);

							itemInfos.add(folderInfo);

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

			// update icon of apps in the app provider
			if (!mStopped) {
				int N = applicationInfos.size();

				// Remove from the list of resolved components
				for (int i = 0; i < N; i++) {
					ApplicationInfo tmp = applicationInfos.get(i);

					// The same equals-based match as in AllAppsLoader: matched resolve entries
					// refresh the stored app and are removed, leaving only the activities with no
					// row.
					int index = allResolveInfos.indexOf(tmp);
					if (index != -1) {
						ResolveInfo resolveInfo = allResolveInfos.get(index);
						updateApplicationInfoTitleAndIcon(packageManager, resolveInfo, tmp, launcher);

						allResolveInfos.remove(resolveInfo);
					}
				}
			}
			if (!mStopped) {
				ArrayList<ApplicationInfo> leaveApplicationInfos = new ArrayList<ApplicationInfo>();
				for (ResolveInfo resolveInfo : allResolveInfos) {
					if (!mStopped) {
						ApplicationInfo info = fastCreateApplicationInfo(packageManager, resolveInfo, launcher);
						leaveApplicationInfos.add(info);
					}
				}

				if (!mStopped) {
					itemInfos.addAll(leaveApplicationInfos);
				}
			}

			if (!mStopped) {
				try {
					ItemSortBean.sort(itemInfos);
				} catch (Exception e) {
					e.printStackTrace();
				}

				for (ItemInfo folder : folders.values()) {
					folder = (UserFolderInfo) folder;
					ItemSortBean.sort(((UserFolderInfo) folder).contents);
				}
			}

			if (!mStopped) {
				final ApplicationsAdapter applicationList = mApplicationsAdapter;
				ChangeNotifier action = new ChangeNotifier(applicationList, true);

				int N = itemInfos.size();

				for (int i = 0; i < N; i++) {

					ItemInfo item = itemInfos.get(i);

					item.topContainer = -300L;

					if (item instanceof ApplicationInfo) {
						ApplicationInfo applicationInfo = (ApplicationInfo) item;
						Drawable icon = applicationInfo.icon;
						// Only apps without an icon ask the cache; apps matched above already got
						// theirs from updateApplicationInfoTitleAndIcon.
						if (icon == null) {
							applicationInfo.icon = LauncherApplication.getIconCache().getIconByIntent(applicationInfo.intent);
						}

						if (applicationInfo.isHidden) {
							hiddenApps.add(applicationInfo);
							continue;
						} else {
							allApps.add(applicationInfo);
						}
					}

					else if (item instanceof UserFolderInfo) {
						((UserFolderInfo) item).updateIcon();
					}

					if (action.add(item)) {
						if (!mStopped) {
							launcher.runOnUiThread(action);
							action = new ChangeNotifier(applicationList, false);
						}
					}
				}

				launcher.runOnUiThread(action);
			}

			synchronized (LauncherModel.this) {
				if (!mStopped) {
					Collections.sort(allApps, new ApplicationInfoComparator());
					mAllAppsLoaded = true;
				}
			}

			// Cleared even when stopped, so isRunning turns false once the drawer read ends; the
			// invalid rows are deleted after that.
			mRunning = false;

			for (long id : inVadidDbs) {
				deleteItemFromDrawerDatabase(launcher, id);

			}
		}
	}

	/**
	 * Adds buffered items to an adapter and notifies it; posted to the main
	 * thread.
	 */
	private static class ChangeNotifier implements Runnable {
		private final ArrayAdapter mAdapter;
		/**
		 * Items are collected by add on the loader thread and moved into the adapter by run. The
		 * loaders post a full notifier and continue with a new one.
		 */
		private final ArrayList mBuffer;

		/**
		 * Only the first notifier of a load clears the adapter before adding, so the batches that
		 * follow append to it.
		 */
		private boolean mFirst = true;

		ChangeNotifier(ArrayAdapter application, boolean first) {
			mAdapter = application;
			mFirst = first;
			mBuffer = new ArrayList(16);
		}

		@SuppressWarnings("unchecked")
		public void run() {
			final ArrayAdapter adapter = mAdapter;
			if (adapter == null)
				return;

			if (mFirst) {
				// clear views
				adapter.setNotifyOnChange(false);
				adapter.clear();
				mFirst = false;
			}

			final ArrayList buffer = mBuffer;
			final int count = buffer.size();
			// setNotifyOnChange(false) before each add keeps ArrayAdapter from refreshing per
			// item; one notifyDataSetChanged after the batch refreshes the views.
			for (int i = 0; i < count; i++) {
				adapter.setNotifyOnChange(false);
				adapter.add(buffer.get(i));
			}

			buffer.clear();
			adapter.notifyDataSetChanged();
		}

		@SuppressWarnings("unchecked")
		boolean add(ItemInfo application) {
			final ArrayList buffer = mBuffer;
			buffer.add(application);
			// Returns true once the buffer holds UI_NOTIFICATION_RATE items, telling the caller to
			// post this notifier; with 16, the 16th add returns true.
			return buffer.size() >= UI_NOTIFICATION_RATE;
		}
	}

	/**
	 * Picks the icon for a recent entry. A shortcut with an iconName uses the cache by name,
	 * passing the negation of the intent's useIconBase extra; a shortcut with the launcher's
	 * shortcut action uses the cache by intent; other shortcuts read the row's icon columns.
	 * Applications use the cache by intent. When nothing is found, the default icon is returned,
	 * so the result is never null.
	 */
	public static Drawable getRecentInfoIcon(final Context context, final Cursor c, final int iconTypeIndex, final int iconIndex, final int iconPackageIndex, final int iconResourceIndex, final RecentInfo info) {

		Drawable icon = null;

		if (info.isShortcut) {

			if (info.iconName != null) {
				boolean useIconBase = info.intent.getBooleanExtra("useIconBase", false);
				icon = LauncherApplication.getIconCache().getIconByIconName(info.iconName, !useIconBase);
			} else if ("com.jalvaza.launcher.ACTION_SHORTCUT".equals(info.intent.getAction())) {
				info.intent.getStringExtra("extra");
				icon = LauncherApplication.getIconCache().getIconByIntent(info.intent);
			} else {
				final int iconType = c.getInt(iconTypeIndex);
				switch (iconType) {
				case 0:
					final PackageManager packageManager = context.getPackageManager();

					final String iconPkg = c.getString(iconPackageIndex);
					final String iconName = c.getString(iconResourceIndex);
					try {
						final Resources resources = packageManager
								.getResourcesForApplication(iconPkg);
						// The resource is looked up as a drawable name inside iconPkg. A missing
						// package or resource is printed, and the default icon below is used.
						final int id = resources.getIdentifier(iconName, "drawable", iconPkg);

						icon = Utilities.createIconThumbnail(resources.getDrawable(id), context);

						info.iconResource = new Intent.ShortcutIconResource();
						info.iconResource.packageName = iconPkg;
						info.iconResource.resourceName = iconName;
						info.customIcon = false;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					break;

				case 1:

					// A missing blob throws inside the try and is printed, so the default icon
					// below is used.
					final byte[] data = c.getBlob(iconIndex);
					try {
						final Bitmap iconBitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						icon = new BitmapDrawable(context.getResources(), iconBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					info.customIcon = true;
					break;
				}
			}
		} else {
			icon = LauncherApplication.getIconCache().getIconByIntent(info.intent);
		}

		if (icon == null) {
			icon = LauncherApplication.getIconCache().getDefaultIcon();
		}

		return icon;
	}

	/**
	 * Background task for the recent list, started by startRecentLoaderIfNeed. It reads the
	 * recents table with the application context and drops and deletes entries whose package is
	 * gone. It sorts the rest newest first, posts bindRecents and then ChangeNotifier batches
	 * through mHandler, and marks the recents loaded when it finishes without being stopped.
	 */
	private class RecentLoader implements Runnable {
		private boolean mStopped;

		@Override

		public void run() {

			// The launcher is needed here only to be captured; the posted bindRecents checks
			// through tryGetCallbacks that the same launcher is still attached.
			final LauncherCallbacks callbacks = mCallbacks.get();
			if (callbacks == null)
				return;

			Context context = mApp;

			final ContentResolver cr = mApp.getContentResolver();

			Cursor c = cr.query(
					LauncherSettings.Recents.CONTENT_URI_NO_NOTIFICATION,
					null, null, null, null);

			List<ItemInfo> recents = new ArrayList<ItemInfo>();

			recents.clear();

			try {
				final int idIndex = c.getColumnIndexOrThrow("_id");
				final int indexIndex = c.getColumnIndexOrThrow("cellX");
				final int intentIndex = c.getColumnIndexOrThrow("intent");
				final int titleIndex = c.getColumnIndexOrThrow("title");
				final int isShortcurIndex = c.getColumnIndexOrThrow("isShortcut");
				final int iconNameIndex = c.getColumnIndexOrThrow("iconName");
				final int visitIndex = c.getColumnIndexOrThrow("lastVisit");

				final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
				final int iconIndex = c.getColumnIndexOrThrow("icon");
				final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
				final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");

				while (!mStopped && c.moveToNext()) {
					final long id = c.getLong(idIndex);

					String intentDescription;
					Intent intent;

					intentDescription = c.getString(intentIndex);
					try {
						intent = Intent.parseUri(intentDescription, 0);
					} catch (URISyntaxException e) {
						e.printStackTrace();
						continue;
					}

					RecentInfo info = new RecentInfo();
					info.id = id;

					info.isShortcut = c.getInt(isShortcurIndex) == 1;
					if (!info.isShortcut) {
						if (!Utilities.checkPackageExist(context, intent
								.getComponent().getPackageName())) {
							deleteRecentInfoFromDatabase(context, info);
							continue;
						}
					}

					info.cellX = c.getInt(indexIndex);
					info.intent = intent;
					info.title = c.getString(titleIndex);

					info.iconName = c.getString(iconNameIndex);

					info.icon = getRecentInfoIcon(context, c, iconTypeIndex, iconIndex, iconPackageIndex, iconResourceIndex, info);

					info.lastVisitTime = c.getLong(visitIndex);

					recents.add(info);
				}

				if (!mStopped) {
					// most recently visited first
					Collections.sort(recents, new Comparator<ItemInfo>() {

						@Override
						public int compare(ItemInfo lhs, ItemInfo rhs) {
							long lhsTime = ((RecentInfo) lhs).lastVisitTime;
							long rhsTime = ((RecentInfo) rhs).lastVisitTime;
							return rhsTime < lhsTime ? -1 : (rhsTime == lhsTime ? 0 : 1);
						}
					});

					// bindRecents is posted before the first notifier, so the launcher holds the
					// adapter before its contents are replaced.
					final ApplicationsAdapter applicationList = mRecentAdapter;

					// bind the recents adapter
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LauncherCallbacks newCallbacks = tryGetCallbacks(
									callbacks, RecentLoader.this.mStopped);
							if (newCallbacks != null) {
								newCallbacks.bindRecents(applicationList);
							}
						}
					});

					ChangeNotifier action = new ChangeNotifier(applicationList, true);
					int N = recents.size();
					for (int i = 0; i < N; i++) {
						ItemInfo item = recents.get(i);
						if (action.add(item)) {
							if (!mStopped) {
								mHandler.post(action);
								action = new ChangeNotifier(applicationList, false);
							}
						}

					}
					mHandler.post(action);

					// clear
					recents.clear();
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

			// mRecentsLoaded is only read by startRecentLoaderIfNeed, where it stops another read
			// from starting.
			if (!mStopped) {
				mRecentsLoaded = true;
			}
			synchronized (mLock) {
				// If we are still the last one to be scheduled, remove
				// ourselves.
				if (mRecentLoader == this) {
					mRecentLoader = null;
				}
			}
		}

	}

	/**
	 * True from startAllAppsLoader until the loader clears the field at the end of its run or the
	 * loader is stopped; the field is read without mLock.
	 */
	public boolean isAllAppsLoading() {

		return mAllAppsLoader != null;
	}

	/**
	 * Inserts when the entry has no row (id -1) and stores the new id parsed from the returned
	 * URI; otherwise updates the row by id. Both use URIs without change notification.
	 */
	public static void addOrUpdateRecentInfoInDatabase(Context contentResolver, RecentInfo info) {

		final ContentResolver cr = contentResolver.getContentResolver();
		ContentValues values = new ContentValues();
		info.onAddToDatabase(values);
		if (info.id == -1L) {
			Uri result = cr.insert(LauncherSettings.Recents.CONTENT_URI_NO_NOTIFICATION, values);
			if (result != null) {
				info.id = Integer.parseInt(result.getPathSegments().get(1));
			}
		} else {
			cr.update(LauncherSettings.Recents.getContentUri(info.id, false), values, null, null);
		}
	}

	/**
	 * Moves an application to the front of the recent list, reusing the existing entry when the
	 * list already holds an equal one and copying the new visit time and title onto it. The row is
	 * then inserted or updated, the cached view dropped and the adapter refreshed. Items that fail
	 * shouldAddToRecent are ignored.
	 */
	public synchronized void addRecentApplication(Context context, ItemInfo info) {
		if (!shouldAddToRecent(info)) {
			return;
		}

		RecentInfo recentApp = null;
		if (info instanceof ApplicationInfo) {
			recentApp = new RecentInfo((ApplicationInfo) info);
		} else if (info instanceof RecentInfo) {
			recentApp = (RecentInfo) info;
			recentApp.lastVisitTime = System.currentTimeMillis();
		}

		List<ItemInfo> apps = mRecentApplications;
		int oldIndex = apps.indexOf(recentApp);

		// update
		if (oldIndex != -1) {
			RecentInfo oldRecent = (RecentInfo) apps.get(oldIndex);

			apps.remove(oldRecent);
			oldRecent.lastVisitTime = recentApp.lastVisitTime;
			oldRecent.title = recentApp.title;

			recentApp = oldRecent;
		}

		addOrUpdateRecentInfoInDatabase(context, recentApp);

		apps.add(0, recentApp);

		mRecentAdapter.removeCachedView(recentApp);
		mRecentAdapter.notifyDataSetChanged();
	}

	/**
	 * && binds tighter than ||, so an application qualifies when its intent names a component, or
	 * when its intent has the launcher's shortcut action and sets a package. Anything that is not
	 * an ApplicationInfo, or has no intent, returns false.
	 */
	public static boolean shouldAddToRecent(ItemInfo item) {
		if (item instanceof ApplicationInfo) {
			ApplicationInfo appInfo = (ApplicationInfo) item;

			if (appInfo.intent != null) {
				if (appInfo.intent.getComponent() != null
						|| "com.jalvaza.launcher.ACTION_SHORTCUT".equals(appInfo.intent.getAction()) && appInfo.intent.getPackage() != null) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Empties the recents table, the in-memory list and the adapter's view of it; mRecentsLoaded
	 * stays as it is.
	 */
	public void cleanRecentApplications() {
		cleanRecentInfosFromDatabase(LauncherApplication.getInstance());

		mRecentApplications.clear();

		mRecentAdapter.notifyDataSetChanged();
	}

	public ArrayList<ItemInfo> getRecentApplications() {
		return mRecentApplications;
	}

	/**
	 * remove the recentApp from database
	 * 
	 * @param context
	 *            The application context.
	 * @param recentApp
	 *            The recentApp object to delete from the db
	 */
	public static void deleteRecentInfoFromDatabase(final Context context,
			final RecentInfo recentApp) {
		final ContentResolver cr = context.getContentResolver();

		cr.delete(LauncherSettings.Recents.getContentUri(recentApp.id, false), null, null);
	}

	/**
	 * remove all recentApp from database
	 * 
	 * @param context
	 *            The application context.
	 */
	public static void cleanRecentInfosFromDatabase(final Context context) {
		final ContentResolver cr = context.getContentResolver();

		cr.delete(LauncherSettings.Recents.CONTENT_URI_NO_NOTIFICATION, null, null);
	}

	/**
	 * Always returns null.
	 * 
	 * @param componentName
	 *            The componentName of the application
	 */
	public ApplicationInfo getApplicationInfo(final ComponentName componentName) {
		return null;
	}

	/**
	 * Returns the live list, not a copy, and only after the drawer has been loaded; before that it
	 * returns null.
	 */
	public ArrayList<ApplicationInfo> getAllApplications() {
		return mAllAppsLoaded ? mAllApplicationInfos : null;
	}

	/**
	 * This helper and the three after it change mAllApplicationInfos only after a load; before it
	 * they do nothing, as loadAllAppsByBatch rebuilds that list anyway.
	 */
	public void removeApplicationsInAllApplications(List<ApplicationInfo> applicationInfos) {
		if (mAllAppsLoaded) {
			mAllApplicationInfos.removeAll(applicationInfos);
		}
	}

	public void removeApplicationInAllApplications(ApplicationInfo applicationInfo) {
		if (mAllAppsLoaded) {
			mAllApplicationInfos.remove(applicationInfo);
		}
	}

	public void addApplicationsToAllApplications(List<ApplicationInfo> applicationInfos) {
		if (mAllAppsLoaded) {
			mAllApplicationInfos.addAll(applicationInfos);
		}
	}

	public void addApplicationToAllApplications(ApplicationInfo info) {
		if (mAllAppsLoaded) {
			mAllApplicationInfos.add(info);
		}
	}

	/**
	 * Collects the top-level drawer apps in their current order; folders and their contents are
	 * not included.
	 */
	public ArrayList<ApplicationInfo> getLeaveApplicationInfos() {

		ArrayList<ItemInfo> itemInfos = mAppDrawerItems;
		ArrayList<ApplicationInfo> leavesInfos = new ArrayList<ApplicationInfo>();

		for (ItemInfo itemInfo : itemInfos) {
			if (itemInfo instanceof ApplicationInfo) {
				leavesInfos.add((ApplicationInfo) itemInfo);
			}
		}

		return leavesInfos;
	}

	/**
	 * Appends at the end, without sorting and without writing to the database.
	 */
	public void addItemsFromFolderInDrawer(ArrayList<ApplicationInfo> itemInfos) {
		mAppDrawerItems.addAll(itemInfos);
	}

	public void removeItemsInDrawer(ArrayList<ApplicationInfo> itemInfos) {
		mAppDrawerItems.removeAll(itemInfos);
	}

	/**
	 * Writes the current position as cellX for each item that already has one; items with cellX -1
	 * keep it. For example, items with cellX 5, -1 and 7 at positions 0, 1 and 2 become 0, -1 and
	 * 2.
	 */
	public void updateItemsInDrawerDatabase(Context context) {
		ArrayList<ItemInfo> appDrawerItems = mAppDrawerItems;

		int size = appDrawerItems.size();
		for (int i = 0; i < size; i++) {
			ItemInfo info = appDrawerItems.get(i);

			if (info.cellX != -1) {
				info.cellX = i;
				updateItemInDrawerDatabase(context, info);
			}
		}
	}

	public void sortDrawerItems() {
		ItemSortBean.sort(mAppDrawerItems);
	}

	public ArrayList<ApplicationInfo> getHiddenApplicationInfos() {
		return mHiddenApplicationInfos;
	}

	/**
	 * Sets every item's cellX to -1 and writes it, one update per item, before sorting the list
	 * with ItemSortBean; the new order is not written back here.
	 */
	public void resortAppDrawerItems(Context context) {

		ArrayList<ItemInfo> appDrawerItems = mAppDrawerItems;
		for (ItemInfo info : appDrawerItems) {
			info.cellX = -1;
			updateItemInDrawerDatabase(context, info);
		}

		ItemSortBean.sort(mAppDrawerItems);
	}

	/**
	 * Returns the first visible application of the package in mAllApplicationInfos, so hidden apps
	 * are not found; the intent of each entry checked must name a component.
	 */
	public ApplicationInfo getApplicationInfo(String pkg) {
		ArrayList<ApplicationInfo> allapps = mAllApplicationInfos;
		for (ApplicationInfo appInfo : allapps) {
			if (pkg.equals(appInfo.intent.getComponent().getPackageName())) {
				return appInfo;
			}
		}

		//not found
		return null;
	}

}
