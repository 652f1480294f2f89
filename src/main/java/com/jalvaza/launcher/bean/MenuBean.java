/*
 * Builds and controls the launcher's pop-up menus: a main menu of three swipeable icon grids and a
 * full-screen app menu popup. A single shared instance is created by getInstance() and must get
 * init(Launcher) before any menu is shown, because init stores the launcher, the root view and the
 * UI-thread handler. Each grid item or app-menu view id is dispatched to a launcher action, a
 * system settings screen, a share chooser, a store link fetched on a worker thread, or a version
 * check. Worker threads report back through myHandler or runOnUiThread, so every UI call happens
 * on the main thread.
 */
package com.jalvaza.launcher.bean;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.appwidgets.WidgetManagerActivity;
import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.common.widget.MenuItemView;
import com.jalvaza.launcher.common.widget.MenuWindow;
import com.jalvaza.launcher.context.FeedbackActivity;
import com.jalvaza.launcher.context.ScreenEditer;
import com.jalvaza.launcher.context.ThemeInsListActivity;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.launcher.context.UpdateVesionActivity;
import com.jalvaza.launcher.context.UpdateVesionbrocast;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.view.MenuEffectSetting;
import com.jalvaza.launcher.view.MyLauncherSettings;
import com.jalvaza.store.context.SoftDialog;
import com.jalvaza.store.downloadutill.Utils;
import com.jalvaza.store.model.UpdataList;
import com.jalvaza.store.model.UrlBack;
import com.jalvaza.store.parseJson.PhoneClient;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps menu state in fields that are rebuilt on each showMainMenu() call; onClick serves the
 * views of the app menu popup.
 */
public class MenuBean extends BaseBean implements View.OnClickListener {
	/**
	 * Values accepted by showMenu(int); any other value is ignored.
	 */
	public static final int MENU_MAIN = -100;
	public static final int MENU_APP = -200;

	/**
	 * Cleared by release(), so the next getInstance() makes a fresh instance that needs init()
	 * again.
	 */
	private static MenuBean sInstance;

	private PopupWindow popup;

	private GridView mGridView_often;
	private GridView mGridView_recreation;
	private GridView mGridView_hot;

	private View mRootView;

	/**
	 * Replaced with a newly built window on every showMainMenu() call.
	 */
	private MenuWindow mMainMenu;
	/**
	 * Built lazily on the first showAppMenu() call, then reused.
	 */
	private PopupWindow mAppMenu;

	private static final int ICON_WIDTH = 36;
	private static final int ICON_HEIGHT = 36;

	private int mTextColor;
	
	public static Handler handler;
	/**
	 * Receives the version-check result from the worker thread started in the hot grid; arg1
	 * selects the action.
	 */
	private Handler myHandler;

	public static synchronized MenuBean getInstance() {
		if (sInstance == null) {
			sInstance = new MenuBean();
		}
		return sInstance;
	}

	public static synchronized void release() {
		sInstance = null;
	}

	/**
	 * Handler() with no Looper binds to the calling thread, so init must run on the UI thread for
	 * myHandler to touch dialogs and toasts. The resource fields written to UpdateVesionbrocast
	 * are static and shared with the update activity.
	 */
	@Override
	public void init(Launcher launcher) {
		super.init(launcher);
		mLauncher = launcher;
		mRootView = launcher.findViewById(R.id.drag_layer);
		
		UpdateVesionbrocast.mResource.resourceId = Integer.MAX_VALUE - 2;
		UpdateVesionbrocast.mResource.resourceName = mLauncher.getString(R.string.jalvaza_desktop);
		UpdateVesionbrocast.mResource.packageName = "com.jalvaza.launcher";

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int x = msg.arg1;
				// Codes 1 to 3 cancel the progress dialog created by the version check before
				// reporting; code 4 installs the File carried in msg.obj and leaves the dialog
				// alone. Toast duration 1 is LENGTH_LONG.
				switch (x) {
				case 1:
					dialog.cancel();
					showUpdate();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(mLauncher, R.string.no_new_version, 1).show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(mLauncher, R.string.no_net, 1).show();
					break;
				case 4:
					CommTool.InstallFile((File) msg.obj, mLauncher);

					break;
				case 5:
					break;
				default:
					dialog.cancel();
					break;
				}
			}

		};
	}

	/**
	 * Unknown menu codes fall through the switch and do nothing.
	 */
	public void showMenu(int menu) {
		switch (menu) {
		case MENU_MAIN:
			showMainMenu();
			break;
		case MENU_APP:
			showAppMenu();
			break;
		}
	}

	public void dismissMenus() {
		dismissMainMenu();
		dismissAppMenu();
	}

	/**
	 * Does not open mAppMenu directly; it posts empty message 40 through Messager for a listener
	 * elsewhere to handle.
	 */
	public void toggleAppMenu() {
		Messager.sendEmptyMessage(40);
	}

	private boolean isAppMenuShowing() {
		return mAppMenu != null && mAppMenu.isShowing();
	}

	/**
	 * The desk menu button fades back in when the menu closes and fades out when it opens, so its
	 * visibility follows the menu.
	 */
	public void toggleMainMenu() {
		if (isMainMenuShowing()) {
			dismissMainMenu();
			mLauncher.findViewById(R.id.openDeskMenu).startAnimation(AnimationUtils.loadAnimation(mLauncher, R.anim.fade_in_fast));
		} else {
			showMainMenu();
			mLauncher.findViewById(R.id.openDeskMenu).startAnimation(AnimationUtils.loadAnimation(mLauncher, R.anim.fade_out_fast));
		}
	}

	private boolean isMainMenuShowing() {
		return mMainMenu != null && mMainMenu.isShowing();
	}
	
	/**
	 * Builds the three page grids with identical layout: 4 columns, 10 px spacing and padding.
	 * Each click listener dismisses the main menu first and then acts on the item position, so
	 * each case number must match the order of the label and icon arrays in setGridViewAdapter.
	 */
	private void menuLayout() {
		mGridView_often = new GridView(mLauncher);
		mGridView_often.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView_often.setNumColumns(4);// 设置每行列数
		mGridView_often.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
		mGridView_often.setVerticalSpacing(10);// 垂直间隔
		mGridView_often.setHorizontalSpacing(10);// 水平间隔
		mGridView_often.setPadding(10, 10, 10, 10);
		mGridView_often.setGravity(Gravity.CENTER);
		
		setGridViewAdapter(GRIDVIEW_OFETN);
		final PackageManager pm = mLauncher.getPackageManager();

		// Positions 1 to 4 ask the launcher for a package name; null shows a toast, while a
		// package that has no launch intent does nothing. Toast duration 0 is LENGTH_SHORT.
		mGridView_often.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMainMenu.dismiss();
				switch (position) {
				case 0:
					mLauncher.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
					break;
				case 1:
					if (mLauncher.getSysClock() != null) {
						Intent intent = pm.getLaunchIntentForPackage(mLauncher.getSysClock());
						if (intent != null)
							mLauncher.startActivity(intent);
					} else {
						Toast.makeText(mLauncher, R.string.no_clock, 0).show();
					}
					break;
				case 2:
					if (mLauncher.getSysCalendar() != null) {
						Intent intent = pm.getLaunchIntentForPackage(mLauncher.getSysCalendar());
						if (intent != null)
							mLauncher.startActivity(intent);
					} else {
						Toast.makeText(mLauncher, R.string.no_calendar, 0).show();
					}
					break;
				case 3:
					if (mLauncher.getSysCalculator() != null) {
						Intent intent = pm.getLaunchIntentForPackage(mLauncher.getSysCalculator());
						if (intent != null)
							mLauncher.startActivity(intent);
					} else {
						Toast.makeText(mLauncher, R.string.no_counter, 0).show();
					}
					break;
				case 4:
					if (mLauncher.getSysRadio() != null) {
						Intent intent = pm.getLaunchIntentForPackage(mLauncher.getSysRadio());
						if (intent != null)
							mLauncher.startActivity(intent);
					} else {
						Toast.makeText(mLauncher, R.string.no_radio, 0).show();
					}

					break;
				case 5:
					Intent it = new Intent();
					it.setAction(Settings.ACTION_WIFI_SETTINGS);
					mLauncher.startActivity(it);
					break;
				// Sends plain text through the system chooser, so the user picks the target app.
				case 6:
					Intent intentshare = new Intent(Intent.ACTION_SEND);
					intentshare.setType("text/plain");
					intentshare.putExtra(Intent.EXTRA_SUBJECT, mLauncher.getString(R.string.play_jalvaza));
					intentshare.putExtra(Intent.EXTRA_TEXT, mLauncher.getString(R.string.share_content));
					mLauncher.startActivity(Intent.createChooser(intentshare, mLauncher.getString(R.string.share_way)));
					break;
				default:
					break;
				
				}
			}
		});

		mGridView_recreation = new GridView(mLauncher);
		mGridView_recreation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView_recreation.setNumColumns(4);// 设置每行列数
		mGridView_recreation.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
		mGridView_recreation.setVerticalSpacing(10);// 垂直间隔
		mGridView_recreation.setHorizontalSpacing(10);// 水平间隔
		mGridView_recreation.setPadding(10, 10, 10, 10);
		mGridView_recreation.setGravity(Gravity.CENTER);
		
		setGridViewAdapter(GRIDVIEW_RECREATION);

		// Positions 4 to 6 open store pages via createHttpThread; 3 and 7 open SoftDialog with
		// different softType extras.
		mGridView_recreation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMainMenu.dismiss();
				Intent intent;
				switch (position) {
				case 0:
					intent = new Intent();
					intent.setClass(mLauncher, ThemeTabActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ThemeTabActivity in the task
					// instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mLauncher.startActivity(intent);
					break;
				case 1:
					mLauncher.startWallpaper();
					break;
				case 2:
					Intent wigetIntent = new Intent(mLauncher,WidgetManagerActivity.class);
					mLauncher.startActivity(wigetIntent);
					break;
				case 3:
					Intent intent2 = new Intent(mLauncher, SoftDialog.class);
					intent2.putExtra("softType", "yuedu");
					mLauncher.startActivity(intent2);
					break;
				case 4:
					createHttpThread(SOFTLINK);
					break;
				case 5:
					createHttpThread(GAMELINK);
					break;
				case 6:
					createHttpThread(MUSICLINK);
					break;
				case 7:
					Intent intent3 = new Intent(mLauncher, SoftDialog.class);
					intent3.putExtra("softType", "shuzi");
					mLauncher.startActivity(intent3);
					break;
				default:
					break;

				}

			}
		});

		mGridView_hot = new GridView(mLauncher);
		mGridView_hot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView_hot.setNumColumns(4);// 设置每行列数
		mGridView_hot.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
		mGridView_hot.setVerticalSpacing(10);// 垂直间隔
		mGridView_hot.setHorizontalSpacing(10);// 水平间隔
		mGridView_hot.setPadding(10, 10, 10, 10);
		mGridView_hot.setGravity(Gravity.CENTER);// 设置居中
		
		setGridViewAdapter(GRIDVIEW_HOT);

		// Position 4 toggles the edit lock and rebuilds the hot adapter, because its labels depend
		// on the lock state.
		mGridView_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMainMenu.dismiss();
				Intent intent;
				switch (position) {
				case 0:
					mLauncher.addItems();
					break;
				case 1:
					Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
					mLauncher.startActivity(settingIntent);
					break;
				case 2:
					intent = new Intent();
					intent.setClass(mLauncher, MyLauncherSettings.class);
					// Request code 15 is the same one onClick uses for desktop settings, so the
					// launcher treats the result the same way from either menu.
					mLauncher.startActivityForResult(intent, 15);
					break;
				case 3:
					Intent setEffectIntent = new Intent(mLauncher, MenuEffectSetting.class);
					mLauncher.startActivity(setEffectIntent);
					break;
				case 4:
					// Locking needs confirmation in a dialog; unlocking happens at once.
					if (!mLauncher.isEditLocked()) {
						new AlertDialog.Builder(mLauncher).setTitle(R.string.lock_edit).setMessage(R.string.attention_txt)
								.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mLauncher.setEditLocked(true);
										setGridViewAdapter(GRIDVIEW_HOT);
										Toast.makeText(mLauncher, R.string.lock_edit,0 ).show();
										Utilities.showNotification(mLauncher, mLauncher.getString(R.string.lock_edit));
									}
								}).setNegativeButton(R.string.cancel, null).show();

					} else {
						mLauncher.setEditLocked(false);
						setGridViewAdapter(GRIDVIEW_HOT);
						Toast.makeText(mLauncher, R.string.unlock_edit,0).show();
						Utilities.showNotification(mLauncher, mLauncher.getString(R.string.unlock_edit));
					}
					break;
				// Screen editing is refused while the edit lock is on, the same rule as menu_edit
				// in onClick.
				case 5:
					if(mLauncher.isEditLocked())
						Utilities.showNotification(mLauncher, mLauncher.getString(R.string.screen_lock));
					else
						editScreens();
					break;
				case 6:
					// Without a connection the check stops here, before the progress dialog is
					// created, so myHandler is never asked to cancel it.
					if (!Utils.haveInternet(mLauncher)) {
						Toast.makeText(mLauncher, R.string.net_unusual, 1).show();
						return;
					}

					// Stored in the shared dialog field so myHandler can cancel it when the worker
					// thread reports back.
					dialog = new ProgressDialog(mLauncher);
					dialog.setTitle(R.string.check_up_version);
					dialog.setMessage(mLauncher.getString(R.string.wait_latter));
					dialog.show();

					// Network and parsing run off the UI thread. Any exception, including a null
					// server response or a version name that does not parse as an int, is caught
					// and sent as code 3.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								PackageInfo info = mLauncher.getPackageManager().getPackageInfo(mLauncher.getApplication().getPackageName(), 0);
								String version = info.versionName;
								UpdateVesionbrocast.currentVersion = version;
								String version_a = UpdateVesionbrocast.currentVersion
										.replace(".", "");
								
								// Dots are stripped before parsing, e.g. "2.1.3" becomes 213; a
								// name with letters throws NumberFormatException and lands in the
								// catch.
								int mInteger = Integer.parseInt(version_a);
								String mString = PhoneClient.doPostUpdate(
										mLauncher, "update", "5", Launcher.imei);

								Gson gson = new Gson();
								UpdataList jb = gson.fromJson(mString,
										UpdataList.class);

								UpdateVesionbrocast.mResource.downloadUrl = jb.latest.downloadUrl;
								int newVer;
								UpdateVesionbrocast.new_version = jb.latest.version;
								String version2 = null;
								if (UpdateVesionbrocast.new_version != null) {
									 version2 = UpdateVesionbrocast.new_version.replace(".", "");
									
								} 
								if (null != version2) {
									newVer = Integer.parseInt(version2);
								} else {
									newVer = -1;
								}

								// An update is offered only when the server gave a version and
								// compareVersion(new, current) returns a positive number; anything
								// else, including a missing version, sends code 2.
								if (version2 != null && UpdateVesionbrocast.compareVersion(UpdateVesionbrocast.new_version, version) > 0) {
									UpdateVesionbrocast.mResource.downloadUrl = jb.latest.downloadUrl;
									UpdateVesionbrocast.mResource.description = jb.latest.description;
									Message arg1 = new Message();
									arg1.arg1 = 1;
									myHandler.sendMessage(arg1);
								} else {
									Message arg1 = new Message();
									arg1.arg1 = 2;
									myHandler.sendMessage(arg1);
								}
							} catch (Exception e) {
								Message arg1 = new Message();
								arg1.arg1 = 3;
								myHandler.sendMessage(arg1);
								
								e.printStackTrace();
							}

						}
					}).start();
					break;
				case 7:
					Intent intentfeedbackIntent = new Intent(mLauncher, FeedbackActivity.class);
					mLauncher.startActivity(intentfeedbackIntent);

					break;
				default:
					break;

				}
			}
		});

	}
	
	CheckBoxPreference jalvaza_screenlock;
	/**
	 * Shared between the version-check click and myHandler; it is set only after the connection
	 * test passes.
	 */
	ProgressDialog dialog;

	/**
	 * The menu is rebuilt on every call, because mMainMenu is cleared just before the null test.
	 * Order matters: the grids must exist before InitViewPager adds them as pages, and the cursor
	 * and tab labels must exist before setCurrentItem fires onPageSelected, which uses them.
	 */
	private void showMainMenu() {
		mMainMenu = null;
		currIndex = 0;
		if (mMainMenu == null) {
			Logger.i("menu15", "mainMenu==null");
			mLayout = (LinearLayout) LayoutInflater.from(mLauncher).inflate(R.layout.mainmenu_lay, null);
			menuLayout();
			InitImageView();
			InitTextView();
			InitViewPager();
			// Makes the first page selection place the cursor at the target tab without sliding
			// from the old one.
			isFirstShow = true;
			// titleNum is a field that onPageSelected updates, so a menu reopened later returns to
			// the page last shown; at first it is 3001, which is page index 1.
			mPager.setCurrentItem(titleNum);
			mMainMenu = new MenuWindow(mLauncher, mLayout);
			mMainMenu.setBackgroundDrawable(mLauncher.getResources().getDrawable(R.drawable.menu_bg));
			mMainMenu.update();
		}
		// The launcher is notified before the window appears.
		mLauncher.onPrepareOptionsMenu(MENU_MAIN);
		mMainMenu.show();
	}
	
	/**
	 * Applies themed icons and item backgrounds to the view ids named in setMenuIcon calls.
	 */
	private final void setMainMenuIcons(View contentView) {
		setMenuIcon(contentView, R.id.menu_add, "menu_add_default");
		setMenuIcon(contentView, R.id.menu_wallpaper, "menu_wallpaper_default");
		setMenuIcon(contentView, R.id.menu_theme, "menu_theme_default");
		setMenuIcon(contentView, R.id.menu_store, "menu_store_default");

		setMenuIcon(contentView, R.id.menu_edit, "menu_edit_default");
		setMenuIcon(contentView, R.id.menu_systemSettings, "menu_system_settings_default");
		setMenuIcon(contentView, R.id.menu_desktopSettings, "menu_desktop_settings_default");
		setMenuIcon(contentView, R.id.menu_lockEdit, "menu_lock_default");
	}

	/**
	 * The id must resolve to a MenuItemView in parent, or the cast or the null view throws.
	 */
	private void setMenuIcon(View parent, int id, String iconName) {
		MenuItemView view = (MenuItemView) parent.findViewById(id);
		view.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("menu_item_background"));
		view.setIconDrawable(LauncherDrawableHelper.getIcDrawable(iconName));
	}

	public void dismissMainMenu() {
		if (mMainMenu != null && mMainMenu.isShowing()) {
			mMainMenu.dismiss();
		}
	}

	/**
	 * Pairs names and icons by index, so imageResourceArray needs at least as many entries as
	 * menuNameArray, or the loop throws ArrayIndexOutOfBoundsException. The keys "itemImage" and
	 * "itemText" map to item_image and item_text in item_menu.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(mLauncher, data, R.layout.item_menu, new String[] { "itemImage", "itemText" }, new int[] {
				R.id.item_image, R.id.item_text });
		return simperAdapter;
	}

	/**
	 * Selectors for setGridViewAdapter; each matches one grid.
	 */
	private static final int GRIDVIEW_OFETN = 0;
	private static final int GRIDVIEW_RECREATION = 1;
	private static final int GRIDVIEW_HOT = 2;

	/**
	 * The often grid has 7 icons and the other two have 8; each string array is expected to have
	 * at most that many entries.
	 */
	private void setGridViewAdapter(int i) {
		switch (i) {
		case GRIDVIEW_OFETN:
			mGridView_often.setAdapter(getMenuAdapter(mLauncher.getResources().getStringArray(R.array.often_menu_array), new int[] {
					R.drawable.menu_camera_default, R.drawable.menu_clock_default, R.drawable.menu_calendardefault, 
					R.drawable.menu_calculator_default, R.drawable.menu_radio_default,
					R.drawable.menu_wifi ,R.drawable.menu_share_default }));
			break;
		case GRIDVIEW_RECREATION:
			mGridView_recreation.setAdapter(getMenuAdapter(mLauncher.getResources().getStringArray(R.array.recreation_menu_array), new int[] {
					R.drawable.menu_theme_default, R.drawable.menu_wallpaper_default,
					R.drawable.menu_wiget_default, R.drawable.menu_read,
					R.drawable.menu_bibei_default, R.drawable.menu_game_default,
					R.drawable.menu_music_default, R.drawable.menu_store_default }));
			break;
		case GRIDVIEW_HOT:
			// Both branches use the same icons; only the label array changes with the lock state.
			if(mLauncher.isEditLocked())
				mGridView_hot.setAdapter(getMenuAdapter(mLauncher.getResources().getStringArray(R.array.hot_menu_array), new int[] {
						 R.drawable.menu_add_default, R.drawable.menu_system_settings_default, R.drawable.menu_desktop_settings_default, R.drawable.menu_effect_default ,R.drawable.menu_lock_default, R.drawable.menu_edit_default, R.drawable.menu_update_default, R.drawable.menu_idea }));
			else
				mGridView_hot.setAdapter(getMenuAdapter(mLauncher.getResources().getStringArray(R.array.hot_menu_lock_array), new int[] {
						 R.drawable.menu_add_default, R.drawable.menu_system_settings_default, R.drawable.menu_desktop_settings_default, R.drawable.menu_effect_default ,R.drawable.menu_lock_default, R.drawable.menu_edit_default, R.drawable.menu_update_default, R.drawable.menu_idea }));
			break;
		}
	}

	/**
	 * The touch interceptor returns true for every event and dismisses only on ACTION_OUTSIDE.
	 * Clicks on the content view go to this class's onClick, which closes the menus afterwards.
	 */
	private void showAppMenu() {
		if (mAppMenu == null) {
			View contentView = mLauncher.getLayoutInflater().inflate(R.layout.layout_appmenu, null);
			mAppMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			contentView.setOnClickListener(this);
			mAppMenu.setTouchInterceptor(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						dismissAppMenu();
					}
					return true;
				}

			});

		}
		// The two menus are never meant to be open together, so the main menu closes first.
		dismissMainMenu();
		mAppMenu.showAtLocation(mRootView, Gravity.TOP, 0, 0);
	}

	public void dismissAppMenu() {
		if (mAppMenu != null && mAppMenu.isShowing()) {
			mAppMenu.dismiss();
		}
	}

	@Override
	protected void onThemeChanged(com.jalvaza.launcher.common.message.Message msg) {

	}

	/**
	 * Closes whichever popups are still showing after the base class handles the destroy message.
	 */
	@Override
	protected void onDestroy(com.jalvaza.launcher.common.message.Message msg) {
		super.onDestroy(msg);

		if (mMainMenu != null && mMainMenu.isShowing()) {
			mMainMenu.dismiss();
		}

		if (mAppMenu != null && mAppMenu.isShowing()) {
			mAppMenu.dismiss();
		}
	}

	/**
	 * Only caches the theme color; nothing shown here applies mTextColor to views.
	 */
	public void updateUiWithTheme() {
		mTextColor = LauncherDrawableHelper.getColor("menu_text_color");
	}

	/**
	 * Every branch ends in dismissMenus() except menu_edit while locked, which returns early and
	 * leaves the menus open.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_add:
			mLauncher.addItems();
			break;
		case R.id.menu_wallpaper:
			mLauncher.startWallpaper();
			break;
		case R.id.menu_edit:
			if (mLauncher.isEditLocked()) {
				Utilities.showNotification(mLauncher, mLauncher.getString(R.string.screen_lock));
				return;
			}
			editScreens();
			break;
		case R.id.menu_theme:
			Intent intent2 = new Intent();
			intent2.setClass(mLauncher, ThemeInsListActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mLauncher.startActivity(intent2);
			break;
		case R.id.menu_desktopSettings:
			Intent intent3 = new Intent();
			intent3.setClass(mLauncher, MyLauncherSettings.class);
			mLauncher.startActivityForResult(intent3, 15);
			break;
		case R.id.menu_systemSettings:
			Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
			mLauncher.startActivity(settingIntent);
			break;
		case R.id.menu_lockEdit:
			// Same lock rule as the hot grid: locking needs confirmation, unlocking is immediate.
			// There is no adapter to refresh here.
			if (!mLauncher.isEditLocked()) {
				new AlertDialog.Builder(mLauncher).setTitle(R.string.lockedit_settings).setMessage(mLauncher.getString(R.string.attention_txt))
						.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mLauncher.setEditLocked(true);
								Toast.makeText(mLauncher, R.string.lock_edit, 0).show();
								Utilities.showNotification(mLauncher, mLauncher.getString(R.string.lock_edit));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			} else {
				mLauncher.setEditLocked(false);
				Toast.makeText(mLauncher, R.string.unlock_edit, 0).show();
				Utilities.showNotification(mLauncher, mLauncher.getString(R.string.unlock_edit));
			}
		}

		dismissMenus();
	}

	/**
	 * Creates a new editor on the drag layer each time and refreshes its previews before showing
	 * it.
	 */
	public void editScreens() {
		ScreenEditer pe = new ScreenEditer(mLauncher, mLauncher.getDragLayer());
		pe.updatePreviews();
		pe.show();
	}

	/**
	 * Closes both menus through the shared instance, whatever view was clicked.
	 */
	public void onMenuItemClick(View view) {
		view.getId();

		getInstance().dismissMenus();
	}

	private LinearLayout mLayout;
	private TextView txt_hot;
	private TextView txt_often;
	private TextView txt_recreation;
	private ImageView cursor;// 动画图片
	private ViewPager mPager;// 页面容器
	private List<View> listViews;// Tab页面列表
	/**
	 * Set by showMainMenu and cleared by the first onPageSelected call.
	 */
	private boolean isFirstShow = false;

	/**
	 * text1, text2 and text3 label page indexes 0, 1 and 2: recreation, often and hot.
	 */
	private void InitTextView() {
		txt_recreation = (TextView) mLayout.findViewById(R.id.text1);
		txt_often = (TextView) mLayout.findViewById(R.id.text2);
		txt_hot = (TextView) mLayout.findViewById(R.id.text3);

		txt_recreation.setOnClickListener(new MyOnClickListener());
		txt_often.setOnClickListener(new MyOnClickListener());
		txt_hot.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Moves to the tapped tab with relative page numbers, because the pager has a huge page count
	 * and each tab repeats every 3 pages. titleIndex holds titleNum % 3 after each selection.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text1:
			
				// Goes back to the nearest page with index 0, e.g. titleNum 3004 with titleIndex 1
				// gives page 3003.
				mPager.setCurrentItem(titleNum - titleIndex);
				
				break;
			case R.id.text2:
				switch (titleIndex) {
				case 0:
					
					mPager.setCurrentItem(titleNum + 1);
					break;
				case 2:
					
					mPager.setCurrentItem(titleNum - 1);
					break;
				default:
					break;
				}
				break;
			case R.id.text3:
				// Steps back to the previous page with index 2: from 3003 (index 0) to 3002, or
				// from 3004 (index 1) minus 2 to 3002.
				switch (titleIndex) {
				case 0:
					
					mPager.setCurrentItem(titleNum -1);
					break;
				case 1:
				
					mPager.setCurrentItem(titleNum -2);
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Page order here defines the tab indexes used everywhere else: recreation 0, often 1, hot 2.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) mLayout.findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.add(mGridView_recreation);
		listViews.add(mGridView_often);
		listViews.add(mGridView_hot);
		mPager.setAdapter(new MyPagerAdapter(listViews));

		mPager.setBackgroundResource(R.drawable.main_menu_item_bg);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Fakes an endless carousel over three views: the count is Integer.MAX_VALUE and positions
	 * wrap modulo the list size.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Views are never removed from the pager, so they stay attached when scrolled away.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		/**
		 * Positions at or above size-1 are wrapped, e.g. 3001 % 3 = 1, while 0 and 1 are used as
		 * is. A view already in the pager makes addView throw, as a child may have only one
		 * parent; that exception is swallowed and the existing view is returned.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			if (arg1 >= mListViews.size() - 1) {
				arg1 = arg1 % mListViews.size();
			}
			try {
				((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			} catch (Exception e) {
			}
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Field values are computed when InitViewPager builds the listener: one and two are the
	 * cursor's x positions for tabs 1 and 2, e.g. a 720 px wide display gives 240 and 480.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int bm = mLauncher.getWindowManager().getDefaultDisplay().getWidth() / 3;
		int one = bm;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Slides the tab cursor and recolors the labels. titleNum keeps the raw page number, and
		 * the index drops to page % 3.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			titleNum = arg0;
			arg0 = arg0 % listViews.size();
			
			// On the first selection the start and end of the animation match, so the cursor jumps
			// straight to the tab.
			if (isFirstShow) {
				switch (arg0) {
				case 0:
					animation = new TranslateAnimation(0, 0, 0, 0);
					textViewChanged(0);
					break;
				case 1:
					animation = new TranslateAnimation(one, one, 0, 0);
					textViewChanged(1);
					break;
				case 2:
					animation = new TranslateAnimation(two, two, 0, 0);
					textViewChanged(2);
					break;
				}
				isFirstShow = false;
			} else {
				// Later selections slide from currIndex's slot to the new one; offset stands for
				// slot 0 and is zero.
				switch (arg0) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					textViewChanged(0);
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					textViewChanged(1);
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					textViewChanged(2);
					break;
				}
			}
			// currIndex and titleIndex are updated before the animation starts, so the tab click
			// listener sees the new index.
			currIndex = arg0;
			titleIndex = currIndex;
			// If no case set an animation, such as when the index did not change, the call on null
			// throws and the catch leaves the cursor in place. setFillAfter keeps the cursor at
			// its end slot after the 100 ms slide.
			try {
				animation.setFillAfter(true);
				animation.setDuration(100);
				cursor.startAnimation(animation);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The selected tab gets the blue color and the other two get dark gray.
	 */
	private void textViewChanged(int index) {
		switch (index) {
		case 0:
			txt_recreation.setTextColor(Color.rgb(11, 178, 255));
			txt_often.setTextColor(Color.rgb(49,49, 49));
			txt_hot.setTextColor(Color.rgb(49, 49, 49));
			break;
		case 1:
			txt_recreation.setTextColor(Color.rgb(49, 49, 49));
			txt_often.setTextColor(Color.rgb(11, 178, 255));
			txt_hot.setTextColor(Color.rgb(49, 49, 49));
			break;
		case 2:
			txt_recreation.setTextColor(Color.rgb(49, 49, 49));
			txt_often.setTextColor(Color.rgb(49, 49, 49));
			txt_hot.setTextColor(Color.rgb(11, 178, 255));
			break;
		}
	}

	/**
	 * titleIndex starts at 1 to match titleNum 3001, which is page index 1.
	 */
	private int titleIndex = 1;
	private int currIndex = 0;
	/**
	 * Chosen far from zero so the user can swipe many pages either way; 3001 % 3 = 1 opens on the
	 * often grid.
	 */
	private int titleNum = 3001;
	private int offset = 0;

	/**
	 * Sizes the cursor to a third of the display width and 7 px high, one tab's width.
	 */
	private void InitImageView() {
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(mLauncher.getWindowManager().getDefaultDisplay()
				.getWidth() / 3, 7);
		cursor = (ImageView) mLayout.findViewById(R.id.cursor);// 初始化动画
		cursor.setLayoutParams(lp);
		int dm = mLauncher.getWindowManager().getDefaultDisplay().getWidth();
		// Both terms read the same display width, so offset always comes out as 0 and the cursor
		// starts at the left edge.
		offset = (dm / 3 - mLauncher.getWindowManager().getDefaultDisplay().getWidth() / 3) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 1);// 设置动画的初始位置
		cursor.setImageMatrix(matrix);// 将动画位置的偏移量设置到cursor
	}

	private final static int SOFTLINK = 0;
	private final static int GAMELINK = 1;
	private final static int MUSICLINK = 2;

	/**
	 * Opens the update screen; the new version's data was already stored in UpdateVesionbrocast's
	 * static fields by the version check.
	 */
	public void showUpdate() {
		Intent notificationIntent = new Intent(mLauncher, UpdateVesionActivity.class);

		mLauncher.startActivity(notificationIntent);
	}

	private String typeString = null;
	private String uriString = null;

	/**
	 * A network status of 0 means no network, and only a toast is shown. Otherwise the type and
	 * fallback URL are stored in fields that the worker thread reads, since the anonymous Runnable
	 * cannot read the non-final local switch values.
	 */
	private void createHttpThread(int typecase) {
		if (LauncherHttpService.checkNetworkStatus(mLauncher) != 0) {
			switch (typecase) {
			case SOFTLINK:
				typeString = "soft";
				uriString = "http://launcher-store.example/store/soft/list/type/mustsoft";
				break;
			case GAMELINK:
				typeString = "game";
				uriString = "http://launcher-store.example/store/game";
				break;
			case MUSICLINK:
				typeString = "music";
				uriString = "http://launcher-store.example/store/music";
				break;

			}

			// Asks the server for a link for the type; the reply decides what is opened.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					try {
						String getUrl = PhoneClient.doGetUrl(typeString, mLauncher);
						UrlBack bb = gson.fromJson(getUrl, UrlBack.class);
						// A null reply shows a toast; a reply without downloadURL falls back to
						// the fixed page for the type.
						if (bb != null) {
							String url_down = bb.downloadURL;

							Uri getIntentUri;
							if (url_down != null) {
								getIntentUri = Uri.parse(url_down);
							} else {
								getIntentUri = Uri.parse(uriString);
							}
							final Intent uriBibeiIntent = new Intent(Intent.ACTION_VIEW, getIntentUri);
							uriBibeiIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							// startActivity is sent back to the UI thread instead of being called
							// from this worker thread.
							mLauncher.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mLauncher.startActivity(uriBibeiIntent);
								}
							});

						} else {

							mLauncher.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mLauncher, R.string.link_net, 0).show();
								}
							});

						}

					} catch (Exception e) {
						// Any failure in the request or the JSON parsing ends here with a toast
						// asking the user to check the network.
						mLauncher.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mLauncher, R.string.ensure_net, 0).show();
							}
						});

					}

				}
			});

			thread.start();
		} else {
			Toast.makeText(mLauncher, R.string.link_net, 0).show();
		}

	}
}
