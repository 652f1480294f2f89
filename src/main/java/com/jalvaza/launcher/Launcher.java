/*
 * Sets up the widget host, views, menus, preference listener and package receiver in onCreate and
 * asks the model to load the desktop; the model answers through the LauncherCallbacks methods,
 * which clear the screens in startBinding, place items, folders and widgets, and lay them out in
 * finishBindingItems. Item views carry their ItemInfo as tag, so onClick decides by the tag's type
 * what a tap does. Items chosen in the add dialogs return through onActivityResult and are placed
 * by addToWorkspace, which saves the row, tells the model and adds the view. Setting changes
 * either reload the desktop at once or set flags that make the next onResume end the process or
 * recreate the activity. Package broadcasts are only recorded in mChangedPackages until
 * bindPackagesUpdated hands them to the model.
 */
package com.jalvaza.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.bean.ActionList;
import com.jalvaza.launcher.bean.GetSysPackage;
import com.jalvaza.launcher.bean.MenuBean;
import com.jalvaza.launcher.common.FastBitmapDrawable;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.message.Message;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.config.BR;
import com.jalvaza.launcher.config.LauncherConst;
import com.jalvaza.launcher.context.LauncherAppWidgetHost;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.CustomWidgetInfo;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.LiveFolderInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.launcher.view.BrWidgetHostView;
import com.jalvaza.launcher.view.DeleteZone;
import com.jalvaza.launcher.view.DeskFolder;
import com.jalvaza.launcher.view.Dockbar;
import com.jalvaza.launcher.view.DragLayer;
import com.jalvaza.launcher.view.FuncFolder;
import com.jalvaza.launcher.view.OldFolder;
import com.jalvaza.launcher.view.TabHostLayout;
import com.jalvaza.launcher.view.UserFolder;
import com.jalvaza.launcher.view.PreviewPager;
import com.jalvaza.launcher.view.Workspace;
import com.jalvaza.launcher.view.CellLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen. Binds what LauncherModel loads (desktop, dock bar, folders, widgets and the
 * drawer) and answers the clicks, drags and menus of its views.
 */
public class Launcher extends Activity implements LauncherCallbacks, View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Host id given to LauncherAppWidgetHost; widget ids are allocated under this host, so it has
	 * to stay the same between runs for saved widgets to keep binding.
	 */
	private static final int APPWIDGET_HOST_ID = 1024;

	/**
	 * Request codes for startActivityForResult. The dock bar's picks use 26, 27 and 28, which
	 * onActivityResult hands to Dockbar before these are examined, so new codes must not collide
	 * with them.
	 */
	private static final int REQUEST_PICK_APPLICATION = 1;
	private static final int REQUEST_PICK_SHORTCUT = 2;
	private static final int REQUEST_CREATE_SHORTCUT = 3;
	private static final int REQUEST_PICK_APPWIDGET = 4;
	private static final int REQUEST_CREATE_APPWIDGET = 5;
	private static final int REQUEST_SETTINGS = 15;

	/**
	 * Key under which a built-in widget's code comes back from the widget picker; its absence,
	 * read as -1, marks an installed widget.
	 */
	private static final String EXTRA_BUILT_IN_WIDGET = "custom_widget";

	/** Device id, channel and version sent to the servers. */
	public static String imei;
	public static String chanleId;
	public static String versionName;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at that instance, so a
	 * newer launcher created before the old one is destroyed stays reachable.
	 */
	private static Launcher sInstance;

	private LauncherModel mModel;
	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private Dockbar mDockbar;
	private DeleteZone mDeleteZone;
	private TabHostLayout mAllAppsLayout;
	/**
	 * The single folder open at a time, or null; openFolder closes any other first.
	 */
	private UserFolder mOpenFolder;

	private AppWidgetManager mAppWidgetManager;
	private LauncherAppWidgetHost mAppWidgetHost;

	private boolean mInEdit;
	private boolean mEditLocked;
	/**
	 * Starts true, so a load requested before the first onResume waits for it through
	 * mOnResumeNeedsLoad.
	 */
	private boolean mPaused = true;
	/**
	 * Set by setLoadOnResume when the model wants to load while paused; onResume clears it and
	 * starts the loader.
	 */
	private boolean mOnResumeNeedsLoad;
	/** Set when the settings screens changed a setting read only at start: see onResume. */
	private boolean mRestartOnResume;
	/**
	 * Set for settings read only while views are built; onResume then recreates the activity
	 * instead of resuming it.
	 */
	private boolean mRecreateOnResume;
	private ApplicationsAdapter mBoundApps;
	private ApplicationsAdapter mBoundRecents;

	/** Packages changed since the last bindPackagesUpdated, with the broadcast that named them. */
	private final Map<String, String> mChangedPackages = new LinkedHashMap<String, String>();

	/**
	 * Runs on the main thread and only records what changed; the model hears of it when
	 * bindPackagesUpdated is called.
	 */
	private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The package name is the data URI's scheme-specific part, since the filter accepts
			// only the package scheme.
			final String pkg = intent.getData().getSchemeSpecificPart();
			String action = intent.getAction();
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			// An app update sends a removal with EXTRA_REPLACING followed by an addition with it;
			// the removal is dropped and the addition recorded as a change, so an updated app is
			// refreshed instead of deleted and added again.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && replacing) {
				return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) && replacing) {
				action = Intent.ACTION_PACKAGE_CHANGED;
			}
			// Keyed by package, so a later broadcast for the same package replaces the earlier
			// action while the package keeps its first-seen place in the iteration order.
			mChangedPackages.put(pkg, action);
		}
	};

	public static Launcher getInstance() {
		return sInstance;
	}

	/**
	 * Reads the application's model rather than mModel, so callers holding no Launcher instance
	 * still reach it.
	 */
	public static LauncherModel getModel() {
		return LauncherApplication.getInstance().getModel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so code run during the rest of onCreate can reach this instance through
		// getInstance.
		sInstance = this;
		mModel = getModel();
		readIdentity();
		LauncherDrawableHelper.setLauncher(this);
		// Done before setContentView and the loader, so views built afterwards find the label
		// fields already set.
		loadDesktopSettings(this);
		mEditLocked = AlmostNexusSettingsHelper.getEditLock(this);

		mAppWidgetManager = AppWidgetManager.getInstance(this);
		mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
		// Listening starts before any host view is made during binding.
		mAppWidgetHost.startListening();

		setContentView(R.layout.launcher);
		setupViews();

		MenuBean.getInstance().init(this);
		ActionList.getInstance().init(this);
		registerPreferencesListeners();

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		// Registered before the loader starts, so package changes during the first load are
		// recorded too.
		registerReceiver(mPackageReceiver, filter);

		mModel.init(this);
		mModel.startWorkspaceLoader(this, true);
		// Messager codes sent from this class: 0 after create, 3 on resume, 2 on pause, 1 on
		// destroy, 10 after a theme is applied and 20 with an action id.
		Messager.sendEmptyMessage(0);
		scheduleTicks();
		// The guide screen is started over the home screen while the stored guide page index is 0.
		if (AlmostNexusSettingsHelper.getGuidePageIndex(this) == 0) {
			startActivity(new Intent(this, GuidePage.class));
		}
	}

	/**
	 * The hourly and daily ticks that the news widget and the statistics upload listen for. Each is
	 * set once and kept while it is set, so a re-created launcher doesn't move it back.
	 */
	private void scheduleTicks() {
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		Intent hour = new Intent(LauncherConst.reflashHour);
		Intent day = new Intent(LauncherConst.reflashDate);
		// FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so an alarm
		// already set for the same action and request code 0 keeps its original times.
		if (PendingIntent.getBroadcast(this, 0, hour, PendingIntent.FLAG_NO_CREATE) == null) {
			// Inexact RTC alarms: the first fires about an hour from now, then roughly hourly; RTC
			// does not wake the device, so a tick can arrive late.
			alarms.setInexactRepeating(AlarmManager.RTC, now + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
					PendingIntent.getBroadcast(this, 0, hour, 0));
		}
		if (PendingIntent.getBroadcast(this, 0, day, PendingIntent.FLAG_NO_CREATE) == null) {
			alarms.setInexactRepeating(AlarmManager.RTC, now + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
					PendingIntent.getBroadcast(this, 0, day, 0));
		}
	}

	private void readIdentity() {
		chanleId = getString(R.string.channel_id);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName stays null when the own package can't be found, which getPackageInfo
			// reports by throwing NameNotFoundException.
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = null;
		}
		try {
			imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// READ_PHONE_STATE not granted: the servers get no device id.
			imei = null;
		}
	}

	/**
	 * Copies the label settings into the fields the icon views read.
	 */
	private static void loadDesktopSettings(Context context) {
		Workspace.deskTextColor = AlmostNexusSettingsHelper.getDesktopTextColor(context);
		Workspace.deskTextBgColor = AlmostNexusSettingsHelper.getDesktopTextBgColor(context);
		Workspace.deskTextSize = AlmostNexusSettingsHelper.getDeskTextSize(context);
		Workspace.drawerTextColor = AlmostNexusSettingsHelper.getDrawerTextColor(context);
		Workspace.drawerTextSize = AlmostNexusSettingsHelper.getFucTextSize(context);
		Workspace.hideAppName = AlmostNexusSettingsHelper.getShowDesktopAppName(context);
		Workspace.hideFucName = AlmostNexusSettingsHelper.getFunctionNameIsShow(context);
	}

	private void setupViews() {
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);

		// The workspace and the dock bar take the drag layer as dragger, and the delete zone and
		// the drawer's app view take it as drag controller, so all of them share one drag.
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		mWorkspace.setLauncher(this);
		mWorkspace.setDragger(mDragLayer);
		PreviewPager indicator = (PreviewPager) findViewById(R.id.desktop_indicator);
		if (AlmostNexusSettingsHelper.getDesktopIndicator(this)) {
			// With the indicator setting off the pager is hidden and never attached, so the
			// workspace has no indicator to update.
			indicator.setDotDrawable(BR.ic.pager_dots);
			mWorkspace.setIndicator(indicator);
		} else {
			indicator.setVisibility(View.GONE);
		}

		mDockbar = (Dockbar) findViewById(R.id.dockbar);
		mDockbar.setLauncher(this);
		mDockbar.setDragger(mDragLayer);
		// The dock bar and the delete zone listen on the drag layer, so both react to drags
		// started anywhere on it.
		mDragLayer.addDragListener(mDockbar);

		mDeleteZone = (DeleteZone) findViewById(R.id.delete_zone);
		mDeleteZone.setLauncher(this);
		mDeleteZone.setDragController(mDragLayer);
		mDeleteZone.updateUiWithTheme();
		mDragLayer.addDragListener(mDeleteZone);

		mAllAppsLayout = (TabHostLayout) findViewById(R.id.drawer);
		mAllAppsLayout.getAllApps().setDragController(mDragLayer);
		mAllAppsLayout.getAllApps().setDeleteZone(mDeleteZone);
		mAllAppsLayout.getAllApps().updateUiWithTheme();

		// Only the desktop menu button is wired here; item views get this listener as they are
		// created.
		findViewById(R.id.openDeskMenu).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		// A restart ends the process and recreate builds a new instance, so neither runs the load
		// or the message below.
		if (mRestartOnResume) {
			restart();
			return;
		} else if (mRecreateOnResume) {
			recreate();
			return;
		}
		// A load the model asked for while paused runs now.
		if (mOnResumeNeedsLoad) {
			mOnResumeNeedsLoad = false;
			mModel.startWorkspaceLoader(this, true);
		}
		Messager.sendEmptyMessage(3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		Messager.sendEmptyMessage(2);
	}

	@Override
	protected void onDestroy() {
		Messager.sendEmptyMessage(1);
		// Undoes the receiver, the preference listener and the widget host listening started in
		// onCreate.
		unregisterReceiver(mPackageReceiver);
		getSharedPreferences(AlmostNexusSettingsHelper.ALMOSTNEXUS_PREFERENCES,
				Context.MODE_MULTI_PROCESS).unregisterOnSharedPreferenceChangeListener(this);
		mModel.abortLoaders();
		mAllAppsLayout.unRegisterSDCardListener();
		mAppWidgetHost.stopListening();
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * The home key while the launcher shows: close what is open and go to the default screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Pressing home while the launcher is in front delivers ACTION_MAIN here. A press with the
		// drawer open only closes it; a press with it closed moves to the default screen.
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			MenuBean.getInstance().dismissMenus();
			closeFolder();
			exitEditModeIfNeed();
			if (isAllAppsOpened()) {
				closeAllApps(true);
			} else {
				mWorkspace.moveToDefaultScreen();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// One layer closes per press: the folder first, then edit mode, then the drawer. With none
		// open the press is consumed, since super is not called, so back does not leave the home
		// screen.
		if (mOpenFolder != null) {
			closeFolder();
		} else if (mInEdit) {
			setInEdit(false);
		} else if (!isAllAppsClosed()) {
			closeAllApps(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the launcher's own menus instead of the system options menu, the
		// drawer's menu while the drawer is open.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			closeFolder();
			if (isAllAppsOpened()) {
				MenuBean.getInstance().toggleAppMenu();
			} else {
				MenuBean.getInstance().toggleMainMenu();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Before the main menu shows: the folder closes and edit mode ends.
	 */
	public void onPrepareOptionsMenu(int menu) {
		closeFolder();
		// Only the main menu ends edit mode; the drawer menu keeps it.
		if (menu == MenuBean.MENU_MAIN) {
			exitEditModeIfNeed();
		}
	}

	// accessors

	public Workspace getWorkspace() {
		return mWorkspace;
	}

	public Dockbar getDockbar() {
		return mDockbar;
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public LauncherAppWidgetHost getAppWidgetHost() {
		return mAppWidgetHost;
	}

	public TabHostLayout getAllAppsLayout() {
		return mAllAppsLayout;
	}

	public UserFolder getOpenFolder() {
		return mOpenFolder;
	}

	public SharedPreferences getLauncherProfile() {
		// A separate private preferences file, not the settings file the listener follows, so
		// writes to it trigger no onSharedPreferenceChanged.
		return getSharedPreferences("launcher_profile", Context.MODE_PRIVATE);
	}

	// clicks

	public void onClick(View v) {
		// The menu button is handled before the edit check, so it also works in edit mode.
		if (v.getId() == R.id.openDeskMenu) {
			MenuBean.getInstance().toggleMainMenu();
			return;
		}
		Object tag = v.getTag();
		// In edit mode only folders open; taps on apps, actions, live folders and the search bar
		// are ignored.
		if (mInEdit && !(tag instanceof UserFolderInfo)) {
			return;
		}
		if (v.getId() == R.id.search_src_text) {
			startActivitySafely(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
		} else if (v.getId() == R.id.search_voice_btn) {
			startActivitySafely(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
		} else if (tag instanceof ApplicationInfo) {
			startActivitySafely(((ApplicationInfo) tag).intent);
			// Each start counts one more use in the item's row, as the drawer counts its apps.
			((ApplicationInfo) tag).usage += 1;
			LauncherModel.updateItemInDatabase(this, (ApplicationInfo) tag);
		} else if (tag instanceof UserFolderInfo) {
			openFolder(v, (UserFolderInfo) tag);
		} else if (tag instanceof ActionInfo) {
			// Action items are carried out by whatever handles Messager message 20, with the
			// action id in arg0.
			Message msg = Message.obtainMessage(20);
			msg.arg0 = ((ActionInfo) tag).actionId;
			Messager.sendMessage(msg);
		} else if (tag instanceof LiveFolderInfo) {
			LiveFolderInfo info = (LiveFolderInfo) tag;
			if (info.baseIntent != null) {
				startActivitySafely(info.baseIntent);
			}
		}
	}

	private void openFolder(View v, UserFolderInfo info) {
		closeFolder();
		UserFolder folder;
		// A topContainer of -300 opens the folder as a FuncFolder over the drawer; any other value
		// opens a DeskFolder over the workspace.
		if (info.topContainer == -300L) {
			folder = FuncFolder.fromXml(this, v, mAllAppsLayout.getAllApps().getAppsLayout().getDrawer());
		} else {
			folder = DeskFolder.fromXml(this, v, mWorkspace);
		}
		// The clicked view must be an IIconTextView, as views from createIconView are.
		folder.setFolderIcon((IIconTextView) v);
		folder.show();
		// The new folder takes the current edit state, so a folder opened in edit mode is editable
		// at once.
		folder.setInEdit(mInEdit);
		mOpenFolder = folder;
	}

	public void closeFolder() {
		if (mOpenFolder != null) {
			mOpenFolder.dismiss();
			mOpenFolder = null;
		}
	}

	/**
	 * Removes the folder from its parent, if it has one, before onClose runs.
	 */
	public void closeFolder(OldFolder folder) {
		ViewGroup parent = (ViewGroup) folder.getParent();
		if (parent != null) {
			parent.removeView(folder);
		}
		folder.onClose();
	}

	public void startActivitySafely(Intent intent) {
		// NEW_TASK lets the started app run in its own task rather than on top of the launcher's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A missing activity and a refused start both show the same toast instead of ending
			// the launcher with an exception.
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	public void startWallpaper() {
		closeFolder();
		Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
		startActivity(Intent.createChooser(pickWallpaper, getString(R.string.chooser_wallpaper)));
	}

	// drawer

	public void openAllApps(boolean animated) {
		closeFolder();
		mAllAppsLayout.open(animated, AlmostNexusSettingsHelper.getHomeScreenEffects(this));
		// Opening is what asks the model to load the drawer's apps if that load is needed.
		mModel.startAllAppsLoaderIfNeed(this, false);
	}

	public void closeAllApps(boolean animated) {
		closeFolder();
		mAllAppsLayout.close(animated, AlmostNexusSettingsHelper.getHomeScreenEffects(this));
	}

	public boolean isAllAppsOpened() {
		return mAllAppsLayout.isOpened();
	}

	public boolean isAllAppsClosed() {
		// Any state other than CLOSED, such as one between open and closed, counts as not closed.
		return mAllAppsLayout.getState() == TabHostLayout.CLOSED;
	}

	/**
	 * Back to the desktop from the drawer (after a drag to the quick-add window).
	 */
	public void showDesktop() {
		exitEditModeIfNeed();
		if (!isAllAppsClosed()) {
			// No animation, since the desktop is shown straight after.
			closeAllApps(false);
		}
		mWorkspace.setVisibility(View.VISIBLE);
		mDockbar.setVisibility(View.VISIBLE);
	}

	// edit mode

	public void setInEdit(boolean inEdit) {
		// The flag is stored even when the views don't exist yet.
		mInEdit = inEdit;
		if (mWorkspace == null) {
			return; // the drawer's tabs report their state while the layout is still inflating
		}
		mWorkspace.setInEdit(inEdit);
		mDockbar.setInEdit(inEdit);
		mAllAppsLayout.getAllApps().setInEdit(inEdit);
		if (mOpenFolder != null) {
			mOpenFolder.setInEdit(inEdit);
		}
	}

	public boolean isInEdit() {
		return mInEdit;
	}

	public void exitEditModeIfNeed() {
		if (mInEdit) {
			setInEdit(false);
		}
	}

	public void setEditLocked(boolean locked) {
		mEditLocked = locked;
		AlmostNexusSettingsHelper.setEditLock(this, locked);
		if (locked) {
			exitEditModeIfNeed();
		}
	}

	public boolean isEditLocked() {
		return mEditLocked;
	}

	public boolean isFullScreen() {
		// Reads the FLAG_FULLSCREEN that fullScreenForDrag sets or clears.
		return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Hides the status bar while a drag shows the delete zone in its place.
	 */
	public void fullScreenForDrag(boolean full) {
		if (full) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// item views

	/**
	 * The desktop view of an item; its tag is the item.
	 */
	public View createItemView(ItemInfo info, ViewGroup parent) {
		// itemType picks the view: 0 (set for apps below), 1 (set for shortcuts below) and 5 get
		// an icon; 2 and 3 both use the folder layout, 2 with updateIcon's icon and 3 with
		// getIcon's; 4 is an installed app widget and 2000 a built-in one. Any other type gives
		// null.
		switch (info.itemType) {
		case 0:
		case 1:
		case 5:
			return createIconView(R.layout.application, parent, info, info.getIcon());
		case 2:
			return createIconView(R.layout.folder_icon, parent, info, info.updateIcon());
		case 3:
			return createIconView(R.layout.folder_icon, parent, info, info.getIcon());
		case 4:
			LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) info;
			AppWidgetProviderInfo provider = mAppWidgetManager.getAppWidgetInfo(widget.appWidgetId);
			// The host view is stored on the item, so code holding the item reaches its live view.
			widget.hostView = mAppWidgetHost.createView(this, widget.appWidgetId, provider);
			widget.hostView.setAppWidget(widget.appWidgetId, provider);
			widget.hostView.setTag(widget);
			return widget.hostView;
		case 2000:
			CustomWidgetInfo custom = (CustomWidgetInfo) info;
			BrWidgetHostView view;
			// A layout from layoutPkg is used when that package is installed; otherwise the
			// built-in layoutResource, which inflatePackageLayout also falls back to.
			if (custom.layoutPkg != null && Utilities.checkPackageExist(this, custom.layoutPkg)) {
				view = new BrWidgetHostView(this);
				// Index 0 puts the inflated layout first in drawing order, beneath any other
				// children of the host view.
				view.addView(inflatePackageLayout(custom, view), 0);
			} else {
				view = new BrWidgetHostView(this, custom.layoutResource);
			}
			// Code 2002 is the search widget: its text field and voice button report to onClick,
			// where their ids start global search and voice search.
			if (custom.widgetId == 2002) {
				view.findViewById(R.id.search_src_text).setOnClickListener(this);
				View voice = view.findViewById(R.id.search_voice_btn);
				voice.setOnClickListener(this);
				showVoiceSearch(voice);
			}
			view.setTag(info);
			return view;
		}
		return null;
	}

	/**
	 * The widget's layoutName from its installed layoutPkg, whose own classes its views may be.
	 */
	private View inflatePackageLayout(CustomWidgetInfo info, ViewGroup parent) {
		try {
			// CONTEXT_INCLUDE_CODE loads the package's classes so custom views in its layout can
			// be inflated; CONTEXT_IGNORE_SECURITY lets that code load for a package signed
			// differently.
			Context context = createPackageContext(info.layoutPkg,
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			int id = context.getResources().getIdentifier(info.layoutName, "layout", info.layoutPkg);
			// getIdentifier returns 0 for an unknown name, which also falls through to the
			// built-in preview.
			if (id != 0) {
				return LayoutInflater.from(context).inflate(id, parent, false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: the preview below
		}
		return LayoutInflater.from(this).inflate(info.layoutResource, parent, false);
	}

	/** The search widget's voice button shows only when a voice search activity is there. */
	private void showVoiceSearch(View voice) {
		// resolveActivity gives null when no activity answers the intent, and then the button is
		// hidden.
		boolean found = new Intent(RecognizerIntent.ACTION_WEB_SEARCH).resolveActivity(getPackageManager()) != null;
		voice.setVisibility(found ? View.VISIBLE : View.GONE);
	}

	private View createIconView(int layoutRes, ViewGroup parent, ItemInfo info,
			android.graphics.drawable.Drawable icon) {
		View view = LayoutInflater.from(this).inflate(layoutRes, parent, false);
		// The layout's root must be an IIconTextView; its tag and this listener make a tap reach
		// onClick with the item.
		IIconTextView iconView = (IIconTextView) view;
		iconView.setIconDrawable(icon);
		iconView.setText(info.getTitle());
		iconView.setTag(info);
		iconView.setOnClickListener(this);
		return view;
	}

	public View createDockbarShortcut(int layoutRes, Dockbar parent, ApplicationInfo info) {
		// The dock bar's views come from the same builder as desktop icons, so their taps reach
		// onClick with the item tag too.
		return createIconView(layoutRes, parent, info, info.getIcon());
	}

	public View createDockbarFolder(Dockbar parent, UserFolderInfo info) {
		return createIconView(R.layout.item_dockbar, parent, info, info.updateIcon());
	}

	public View createDockbarLiveFolder(int layoutRes, Dockbar parent, LiveFolderInfo info) {
		return createIconView(layoutRes, parent, info, info.getIcon());
	}

	public View createDockbarActionView(ActionInfo info, Dockbar parent) {
		return createIconView(R.layout.item_dockbar, parent, info, info.getIcon());
	}

	public static ApplicationInfo infoFromApplicationIntent(Launcher launcher, Intent data) {
		ComponentName component = data.getComponent();
		PackageManager pm = launcher.getPackageManager();
		ApplicationInfo info = new ApplicationInfo();
		// NEW_TASK with RESET_TASK_IF_NEEDED, so an app started from this item opens in its own
		// task as a launcher start does.
		info.setActivity(component, Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ResolveInfo resolveInfo = pm.resolveActivity(info.intent, 0);
		// Falls back to the class name when no activity resolves.
		info.title = resolveInfo != null ? resolveInfo.loadLabel(pm) : component.getClassName();
		info.icon = LauncherApplication.getIconCache().getIconByIntent(info.intent);
		info.itemType = 0;
		// container starts at -1; addToWorkspace saves the item with -100, the value bindWorkspace
		// treats as the desktop.
		info.container = -1L;
		return info;
	}

	public static ApplicationInfo infoFromShortcutIntent(Launcher launcher, Intent data) {
		Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		ApplicationInfo info = new ApplicationInfo();
		// Icon order: a bitmap in the extras wins, then a resource from the shortcut's package,
		// then the default activity icon; any exception loading the resource also gives the
		// default.
		if (bitmap != null) {
			info.icon = new FastBitmapDrawable(Utilities.createBitmapThumbnail(bitmap, launcher));
			info.customIcon = true;
		} else {
			Intent.ShortcutIconResource iconResource = data
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (iconResource != null) {
				try {
					android.content.res.Resources resources = launcher.getPackageManager()
							.getResourcesForApplication(iconResource.packageName);
					// With null type and package, resourceName must be fully qualified, in the
					// package:type/name form.
					int id = resources.getIdentifier(iconResource.resourceName, null, null);
					info.icon = resources.getDrawable(id);
				} catch (Exception e) {
					info.icon = launcher.getPackageManager().getDefaultActivityIcon();
				}
				// The resource is recorded even when its drawable failed to load.
				info.iconResource = iconResource;
			} else {
				info.icon = launcher.getPackageManager().getDefaultActivityIcon();
			}
		}
		// Every path's icon goes through buildRawIcon, the bitmap thumbnail included.
		info.icon = LauncherApplication.getIconCache().getIconBuilder().buildRawIcon(info.icon);
		info.title = name;
		info.intent = intent;
		info.isShortcut = true;
		info.itemType = 1;
		info.container = -1L;
		return info;
	}

	// dialogs

	/**
	 * What to put in an empty dock cell. On a blank placeholder the "blank" choice is left out.
	 */
	public void showDockbarAddDialog(boolean onPlaceholder) {
		int[] ids = { R.string.group_applications, R.string.group_shortcuts, R.string.group_folder,
				R.string.group_allapps, R.string.group_reset, R.string.group_blank };
		// The blank entry is last in ids, so one less in count drops just that entry.
		int count = onPlaceholder ? ids.length - 1 : ids.length;
		CharSequence[] items = new CharSequence[count];
		for (int i = 0; i < count; i++) {
			items[i] = getString(ids[i]);
		}
		new AlertDialog.Builder(this).setTitle(R.string.dockbar_add_item)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 26 and 27 are the dock bar's codes; onActivityResult passes their
							// results to Dockbar instead of the desktop.
							pickApplication(26);
							break;
						case 1:
							pickShortcut(27);
							break;
						default:
							// The remaining choices pass their index, 2 to 5, or 2 to 4 on a
							// placeholder, for Dockbar to act on.
							mDockbar.setItemFromAddDialog(which);
							break;
						}
					}
				}).show();
	}

	/**
	 * The menu's "add": an app, a shortcut, a widget or a folder goes on the current screen, or
	 * the wallpaper is picked.
	 */
	public void addItems() {
		closeFolder();
		final int[] ids = { R.string.group_applications, R.string.group_shortcuts,
				R.string.group_widgets, R.string.group_folder, R.string.group_wallpapers };
		CharSequence[] items = new CharSequence[ids.length];
		for (int i = 0; i < ids.length; i++) {
			items[i] = getString(ids[i]);
		}
		new AlertDialog.Builder(this).setTitle(R.string.menu_item_add_item)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							pickApplication(REQUEST_PICK_APPLICATION);
							break;
						case 1:
							pickShortcut(REQUEST_PICK_SHORTCUT);
							break;
						case 2:
							// The id is allocated before the picker so the picker can bind it;
							// onActivityResult deletes it again when the pick is cancelled or a
							// built-in widget is chosen.
							int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
							Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
							pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							addBuiltInWidgets(pickIntent);
							startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
							break;
						case 3:
							UserFolderInfo folder = new UserFolderInfo();
							folder.title = getString(R.string.folder_txt);
							// The new folder gets the default title and is added only if the
							// current screen has room.
							addToWorkspace(folder);
							break;
						case 4:
							startWallpaper();
							break;
						}
					}
				}).show();
	}

	private void pickApplication(int requestCode) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
		startActivityForResult(pickIntent, requestCode);
	}

	private void pickShortcut(int requestCode) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		startActivityForResult(pickIntent, requestCode);
	}

	/**
	 * Puts a new item on the first vacant cells of the current screen and saves it.
	 */
	private boolean addToWorkspace(ItemInfo info) {
		final int screen = mWorkspace.getCurrentScreen();
		CellLayout layout = mWorkspace.getScreenLayout(screen);
		int[] cell = new int[2];
		// Spans below 1 count as 1, so an item whose span is still 0 needs one cell;
		// findCellForSpan writes the found column and row into cell.
		if (!layout.findAllVacantCells(null, null).findCellForSpan(cell, Math.max(1, info.spanX),
				Math.max(1, info.spanY))) {
			Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The row is saved first, under desktop container -100 and the found cell, then the model
		// and the screen get the item.
		LauncherModel.addItemToDesktopDatabase(this, info, -100L, screen, cell[0], cell[1], false);
		mModel.addWorkspaceItem(info);
		mWorkspace.addInScreen(screen, info);
		return true;
	}

	/**
	 * The picker lists the launcher's own widgets beside the installed ones; a picked one comes
	 * back with its code under EXTRA_BUILT_IN_WIDGET.
	 */
	private void addBuiltInWidgets(Intent pickIntent) {
		// The three arrays are parallel: the code at an index goes with that label and icon, in
		// the same order as BRWidgetAdapter's table.
		final int[] codes = { 2002, 2003, 2004, 2006, 2001 };
		final int[] labels = { R.string.add_search, R.string.oneKey_clear, R.string.oneKey_switch,
				R.string.dayInfo, R.string.oclockPlug };
		final int[] icons = { R.drawable.ic_search_widget, R.drawable.ic_brwidget_cacheclean,
				R.drawable.ic_brwidget_switcher, R.drawable.ic_badver, R.drawable.ic_weather };
		ArrayList<AppWidgetProviderInfo> infos = new ArrayList<AppWidgetProviderInfo>();
		ArrayList<Bundle> extras = new ArrayList<Bundle>();
		for (int i = 0; i < codes.length; i++) {
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			// Each entry names Launcher as its provider; the picker returns the chosen entry's
			// bundle, read back in onActivityResult.
			info.provider = new ComponentName(this, Launcher.class);
			info.label = getString(labels[i]);
			info.icon = icons[i];
			infos.add(info);
			Bundle extra = new Bundle();
			extra.putInt(EXTRA_BUILT_IN_WIDGET, codes[i]);
			extras.add(extra);
		}
		// The picker pairs the two lists by index, so both need the same order and length.
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, infos);
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, extras);
	}

	private void addAppWidget(int appWidgetId) {
		AppWidgetProviderInfo provider = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
		float density = getResources().getDisplayMetrics().density;
		// A cell is about 74dp on each side.
		info.spanX = Math.max(1, (int) Math.ceil(provider.minWidth / density / 74f));
		// For example, a minHeight of 110 px at density 1.5 is about 73.3 dp, under 74, so one
		// row; 112 px is about 74.7 dp and needs two. A zero minimum still gets 1.
		info.spanY = Math.max(1, (int) Math.ceil(provider.minHeight / density / 74f));
		if (!addToWorkspace(info)) {
			// Without room the allocated id is given back, so no unused widget stays bound to the
			// host.
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		}
	}

	public void showRenameDialog(final FolderInfo info, final UserFolder folder) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.rename_folder, null);
		final EditText input = (EditText) layout.findViewById(R.id.folder_name);
		input.setText(info.title);
		new AlertDialog.Builder(this).setTitle(R.string.folder_name).setView(layout)
				.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						// A blank or all-space name only shows the toast; the title stays as it
						// was and the dialog still closes, as a positive button's click does.
						if (name.length() == 0) {
							Toast.makeText(Launcher.this, R.string.name_not_null, Toast.LENGTH_SHORT).show();
							return;
						}
						info.title = name;
						LauncherModel.updateItemInDatabase(Launcher.this, info);
						// An open folder updates its own title; otherwise the desktop icon is
						// found by its tag, the same info object.
						if (folder != null) {
							folder.setFolderName(name);
						} else {
							View icon = mWorkspace.findViewWithTag(info);
							if (icon instanceof IIconTextView) {
								((IIconTextView) icon).setText(name);
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Dock bar picks go to Dockbar whatever their result, before the OK check below.
		case 26:
		case 27:
		case 28:
			mDockbar.onActivityResult(requestCode, resultCode, data);
			return;
		case REQUEST_SETTINGS:
			// Result codes from the settings screen: 3 closes the launcher, 4 ends the process, 5
			// reloads the model and the workspace.
			if (resultCode == 3) {
				finish();
			} else if (resultCode == 4) {
				restart();
			} else if (resultCode == 5) {
				mModel.setReload();
				mModel.startWorkspaceLoader(this, false);
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			// A cancelled widget pick or configure still holds the allocated id, so it is deleted;
			// a cancelled result may carry no data, hence the null check.
			if (requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) {
				int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
				if (appWidgetId != -1) {
					mAppWidgetHost.deleteAppWidgetId(appWidgetId);
				}
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_PICK_APPLICATION:
			addToWorkspace(infoFromApplicationIntent(this, data));
			break;
		case REQUEST_PICK_SHORTCUT:
			// The picker returns the chosen shortcut activity's intent; starting it for a result
			// yields the shortcut itself, handled as REQUEST_CREATE_SHORTCUT.
			startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
			break;
		case REQUEST_CREATE_SHORTCUT:
			addToWorkspace(infoFromShortcutIntent(this, data));
			break;
		case REQUEST_PICK_APPWIDGET: {
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			AppWidgetProviderInfo provider = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
			int builtIn = data.getIntExtra(EXTRA_BUILT_IN_WIDGET, -1);
			// An installed widget from a package that isBrWidget accepts is swapped for the
			// built-in widget getWidgetId maps it to.
			if (builtIn == -1 && provider != null
					&& CustomWidgetInfo.isBrWidget(provider.provider.getPackageName())) {
				// the weather app's own widget: the launcher shows its built-in weather clock
				builtIn = CustomWidgetInfo.getWidgetId(provider.provider.getPackageName());
			}
			if (builtIn != -1) {
				// A built-in widget needs no host id, so the allocated one is deleted before the
				// widget is added.
				mAppWidgetHost.deleteAppWidgetId(appWidgetId);
				addToWorkspace(CustomWidgetInfo.makeWidget(builtIn));
			} else if (provider != null && provider.configure != null) {
				Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				intent.setComponent(provider.configure);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
			} else if (provider != null) {
				addAppWidget(appWidgetId);
			}
			break;
		}
		case REQUEST_CREATE_APPWIDGET:
			addAppWidget(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			break;
		}
	}

	// system apps for the menu

	private String findSysPackage(String... names) {
		// Names are tried in the given order, and for each the installed system packages; the
		// first package whose name contains it and has a launch intent wins, else null. indexOf is
		// case-sensitive, so for the radio "radio" is tried before "FMRadio" and "fm".
		List<PackageInfo> apps = new GetSysPackage(this).getSysInstalledApps1();
		for (String name : names) {
			for (PackageInfo p : apps) {
				if (p.packageName.indexOf(name) != -1
						&& getPackageManager().getLaunchIntentForPackage(p.packageName) != null) {
					return p.packageName;
				}
			}
		}
		return null;
	}

	public String getSysClock() {
		return findSysPackage("clock");
	}

	public String getSysCalendar() {
		return findSysPackage("calendar");
	}

	public String getSysCalculator() {
		return findSysPackage("calculator");
	}

	public String getSysRadio() {
		return findSysPackage("radio", "FMRadio", "fm");
	}

	// preferences and themes

	public void registerPreferencesListeners() {
		// The same file and mode as the unregister calls use, so the listener added here is the
		// one they remove.
		getSharedPreferences(AlmostNexusSettingsHelper.ALMOSTNEXUS_PREFERENCES,
				Context.MODE_MULTI_PROCESS).registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Stops following the settings while the settings screen edits them.
	 */
	public void unregisterPreferencesListeners(PreferenceActivity activity) {
		activity.getSharedPreferences(AlmostNexusSettingsHelper.ALMOSTNEXUS_PREFERENCES,
				Context.MODE_MULTI_PROCESS).unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Settings that need a restart only set the flag; the process ends at the next onResume,
		// once the settings screen has closed.
		if (AlmostNexusSettingsHelper.needsRestart(key)) {
			mRestartOnResume = true;
		} else if ("mainScreen_effects".equals(key)) {
			mWorkspace.setEffect(AlmostNexusSettingsHelper.getMainScreenEffects(this));
		} else if ("defaultScreen".equals(key)) {
			mWorkspace.setDefaultScreen(AlmostNexusSettingsHelper.getDefaultScreen(this));
		} else if ("edit_lock".equals(key)) {
			mEditLocked = AlmostNexusSettingsHelper.getEditLock(this);
		} else if ("desktop_text_color".equals(key) || "desktop_text_bg_color".equals(key)
				|| "desk_text_size".equals(key) || "mainScreen_set".equals(key)
				|| "drawer_text_color".equals(key) || "fuc_text_size".equals(key)
				|| "function_name_isshow".equals(key)) {
			// Label settings are copied again and the workspace reloaded at once, so labels change
			// without a restart.
			loadDesktopSettings(this);
			mModel.setWorkspaceReload();
			mModel.startWorkspaceLoader(this, false);
		} else if ("dockbar_num".equals(key) || "dockbar_loop".equals(key) || "fuc_ranks_num".equals(key)
				|| "function_tab".equals(key) || "tab_text_show".equals(key) || "drawer_bg".equals(key)) {
			// read only while the views are built: a new Launcher builds them again
			mRecreateOnResume = true;
		}
	}

	/**
	 * Ends the process, as the settings' own restart does; the system brings the home screen back
	 * in a new process, which reads every setting again.
	 */
	private void restart() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A new theme was chosen: icons and backgrounds are read again and everything rebound.
	 */
	public void applyTheme() {
		// Drawables and settings are read before the icon cache and views update, and the reload
		// comes after them, so rebound items pick up the new theme.
		LauncherDrawableHelper.init(this);
		loadDesktopSettings(this);
		LauncherApplication.getIconCache().updateTheme();
		onThemeChanged();
		mModel.setReload();
		mModel.startWorkspaceLoader(this, false);
		Messager.sendEmptyMessage(10);
		// Other components can follow theme changes through this broadcast action.
		sendBroadcast(new Intent("com.jalvaza.launcher.action.THEME_APPLIED"));
	}

	// LauncherCallbacks

	public void startBinding() {
		// Each workspace child is a screen whose item views are dropped before a new bind, and the
		// dock's cell views are released likewise.
		for (int i = 0, n = mWorkspace.getChildCount(); i < n; i++) {
			((ViewGroup) mWorkspace.getChildAt(i)).removeAllViews();
		}
		mDockbar.releaseCellViews();
	}

	public void bindWorkspace(ArrayList<ItemInfo> items, int start, int end) {
		// start and end pick a slice of the list; an end past its size is clipped by the size
		// check.
		for (int i = start; i < end && i < items.size(); i++) {
			ItemInfo item = items.get(i);
			// Only items with container -100 are placed; items with any other container are
			// skipped.
			if (item.container == -100L) {
				mWorkspace.addInScreen(item.screen, item);
			}
		}
	}

	public void bindDockbar(ArrayList<ItemInfo> items) {
		for (ItemInfo item : items) {
			mDockbar.setItemInDockbar(item);
		}
	}

	/**
	 * Folder icons show their contents, which are known only now.
	 */
	public void bindFolders(ArrayList<FolderInfo> folderInfos, int start, int end) {
		for (int i = start; i < end && i < folderInfos.size(); i++) {
			FolderInfo info = folderInfos.get(i);
			// A folder's view is looked up on the desktop first and then in the dock; a folder
			// found in neither gets no icon update.
			View view = mWorkspace.findViewWithTag(info);
			if (view == null) {
				view = mDockbar.findViewWithTag(info);
			}
			if (view instanceof IIconTextView) {
				((IIconTextView) view).setIconDrawable(info.getIcon());
			}
		}
	}

	public void bindAppWidget(LauncherAppWidgetInfo item) {
		mWorkspace.addInScreen(item.screen, item);
	}

	public void bindCustomWidget(CustomWidgetInfo item) {
		mWorkspace.addInScreen(item.screen, item);
	}

	public void finishBindingItems() {
		// A single requestLayout once the items are in.
		mWorkspace.requestLayout();
	}

	public void bindAllApps(ApplicationsAdapter apps) {
		// The adapter is attached only when it is a different one; the same adapter is just told
		// its data changed.
		if (mBoundApps != apps) {
			mAllAppsLayout.getAllApps().setApps(apps);
			mBoundApps = apps;
		}
		apps.notifyDataSetChanged();
	}

	public void bindRecents(ApplicationsAdapter recents) {
		if (mBoundRecents != recents) {
			mAllAppsLayout.getAllApps().setRecents(recents);
			mBoundRecents = recents;
		}
		recents.notifyDataSetChanged();
	}

	public void bindAppsAdded(ArrayList<ApplicationInfo> apps) {
		// These three reduce the app list to distinct package names and apply each to the model by
		// package, so an app with several activities is handled once.
		for (String pkg : packagesOf(apps)) {
			mModel.addPackage(this, pkg);
		}
	}

	public void bindAppsUpdated(ArrayList<ApplicationInfo> apps) {
		for (String pkg : packagesOf(apps)) {
			mModel.updatePackage(this, pkg);
		}
	}

	/**
	 * permanent is not read, so a temporary removal is handled like any other.
	 */
	public void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent) {
		for (String pkg : packagesOf(apps)) {
			mModel.removePackage(this, pkg);
		}
	}

	private static ArrayList<String> packagesOf(ArrayList<ApplicationInfo> apps) {
		ArrayList<String> packages = new ArrayList<String>();
		for (ApplicationInfo app : apps) {
			// Items without an intent or component are skipped, and contains keeps each package
			// once: three activities of one package give one entry.
			ComponentName cn = app.intent != null ? app.intent.getComponent() : null;
			if (cn != null && !packages.contains(cn.getPackageName())) {
				packages.add(cn.getPackageName());
			}
		}
		return packages;
	}

	/**
	 * The model only says that packages changed; the launcher's own receiver knows which, and
	 * how, and hands each to the model.
	 */
	public void bindPackagesUpdated() {
		// The map is copied and cleared before the model is called, so changes recorded while
		// these calls run wait for the next call instead of being cleared with this batch.
		ArrayList<Map.Entry<String, String>> changes = new ArrayList<Map.Entry<String, String>>(
				mChangedPackages.entrySet());
		mChangedPackages.clear();
		for (Map.Entry<String, String> change : changes) {
			String pkg = change.getKey();
			String action = change.getValue();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				mModel.addPackage(this, pkg);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				mModel.removePackage(this, pkg);
			} else {
				// Changed packages also refresh an open folder; added and removed ones don't.
				mModel.updatePackage(this, pkg);
				if (mOpenFolder != null) {
					mOpenFolder.updatePackage(pkg);
				}
			}
			// a built-in widget showing this package's layout, or its preview, is made again
			for (View old : customWidgetViews(-1, pkg)) {
				// The parent is the CellLayout screen, and its index among the workspace children
				// is the screen number the view is added back to, rebuilt from the same item.
				CellLayout screen = (CellLayout) old.getParent();
				screen.removeView(old);
				mWorkspace.addInScreen(mWorkspace.indexOfChild(screen), (ItemInfo) old.getTag());
			}
		}
	}

	/** The desktop's views of the built-in widget widgetId, and of those whose layoutPkg is pkg (if not null). */
	private ArrayList<View> customWidgetViews(int widgetId, String pkg) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0, n = mWorkspace.getChildCount(); i < n; i++) {
			CellLayout screen = mWorkspace.getScreenLayout(i);
			for (int j = 0, m = screen.getChildCount(); j < m; j++) {
				View view = screen.getChildAt(j);
				if (view.getTag() instanceof CustomWidgetInfo) {
					CustomWidgetInfo info = (CustomWidgetInfo) view.getTag();
					// && binds tighter than ||: a view matches by widget id, or by layoutPkg when
					// pkg is given. Callers pass -1 to match by package and null to match by id.
					if (info.widgetId == widgetId || pkg != null && pkg.equals(info.layoutPkg)) {
						views.add(view);
					}
				}
			}
		}
		return views;
	}

	/**
	 * Each search widget's voice button follows the voice search activities now there.
	 */
	public void bindSearchablesChanged() {
		for (View bar : customWidgetViews(2002, null)) {
			showVoiceSearch(bar.findViewById(R.id.search_voice_btn));
		}
	}

	public void onThemeChanged() {
		mDockbar.updateUiWithTheme();
		mDeleteZone.updateUiWithTheme();
		mAllAppsLayout.updateUiWithTheme();
		mAllAppsLayout.getAllApps().updateUiWithTheme();
	}

	public boolean setLoadOnResume() {
		// True when the load has to wait for onResume, false when the launcher is running and the
		// caller can go on.
		if (mPaused) {
			mOnResumeNeedsLoad = true;
			return true;
		}
		return false;
	}

	public int getCurrentWorkspaceScreen() {
		return mWorkspace.getCurrentScreen();
	}

	public boolean isAllAppsVisible() {
		// True for every drawer state except CLOSED, the opposite of isAllAppsClosed.
		return mAllAppsLayout.getState() != TabHostLayout.CLOSED;
	}
}
