/*
 * Hosts the app drawer tab. It inflates one of two drawer layouts picked from a setting and routes
 * the drawer's long-press and delete callbacks back to itself. A popup menu opens sorting, folder
 * creation, hidden-app selection and settings. Results from the folder and hide-apps screens come
 * back through static fields that are set just before those activities start. onCreateFolder and
 * onHideApps then update the database, the shared model and the drawer adapter together. The
 * context is cast to Launcher throughout, so this view must live inside that activity.
 */
package com.jalvaza.launcher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.adapter.ResourceListAdapter;
import com.jalvaza.launcher.bean.ItemSortBean;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.MenuWindow;
import com.jalvaza.launcher.common.widget.OnDeleteClickListener;
import com.jalvaza.launcher.common.widget.SecondOnItemLongClickListener;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.CreateFolder;
import com.jalvaza.launcher.context.HideApps;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.util.ArrayList;
import java.util.List;

public class TabAppsLayout extends TabLayout implements View.OnClickListener,
		DragController.DragListener, SecondOnItemLongClickListener,
		OnDeleteClickListener, CreateFolder.CreateFolderResult,
		HideApps.OnHideAppsListener {

	private View mShowAsDownView;
	private MoveZone mMoveZone;
	private RelativeLayout mBottomMenuLayout;

	private ListView mListView;

	public MenuWindow mPopupMenu;

	private ResourceListAdapter mResourceListAdapter;

	/**
	 * Parallel to mTxtList: entry i of both arrays forms one menu row. onItemClick dispatches on
	 * mImgList[position], so the two arrays must stay aligned and the drawable IDs must stay
	 * distinct.
	 */
	private int[] mImgList = { R.drawable.menu_sort, R.drawable.menu_newfolder,
			R.drawable.menu_hideapps, R.drawable.menu_fun_settings };
	private int[] mTxtList = { R.string.menu_sort, R.string.menu_newfolder,
			R.string.menu_hideapps, R.string.menu_allappsSettings };

	/**
	 * Holds the sort choice while the dialog is open. It is reset to the stored sort type each
	 * time the dialog is built and is only applied on OK.
	 */
	private int mSelectSortType;
	/**
	 * Serializes background resorts, so two quickly confirmed sorts never run resortAppDrawerItems
	 * at the same time.
	 */
	private Object mSortLock = new Object();

	private int mNumcolumns = 4;
	private int mNumrows = 4;

	/**
	 * Index 0 is the old drawer and index 1 the new one. onFinishInflate clamps the setting with
	 * Math.min, so a style of 2 or more still uses the new layout.
	 */
	private static final int[] mDrawerStyles = {
			R.layout.old_drawer, R.layout.new_drawer,
	};

	private Drawer mAppDrawer;

	public TabAppsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final ViewStub tmp = (ViewStub) findViewById(R.id.tab_allapps_stub);
		int drawerStyle = AlmostNexusSettingsHelper.getDrawerStyle(getContext());
		tmp.setLayoutResource(mDrawerStyles[Math.min(drawerStyle, 1)]);
		View view = tmp.inflate();
		// In the new style the Drawer sits inside the inflated layout and gets a page indicator.
		// In the old style the inflated root is itself the Drawer.
		if (drawerStyle > 0) {
            mAppDrawer = (Drawer) view.findViewById(R.id.drawer_slidingView);
            PreviewPager pager = (PreviewPager) view.findViewById(R.id.newDrawer_indicator);
            mAppDrawer.setPreviewPager(pager);
		} else {
            mAppDrawer = (Drawer) view;
		}
		mAppDrawer.setTextFilterEnabled(false);
		mAppDrawer.setSecondOnItemLongClickListener(this);
		mAppDrawer.setOnDeleteClickListener(this);
        mAppDrawer.setLauncher(((Launcher)getContext()));
	}

	/**
	 * Must be called before any drag starts, because onDragStart and onDragEnd dereference both
	 * the move zone and the bottom layout without null checks.
	 */
	public void setMoveZone(MoveZone mMoveZone, RelativeLayout bottomLayout) {
		this.mMoveZone = mMoveZone;
		this.mMoveZone.setLauncher((Launcher)getContext());
		this.mBottomMenuLayout = bottomLayout;
	}

	@Override
	public void onClick(View v) {
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
	}

	@Override
	public void closeMenu() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
	}

	private void showSortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String[] itemsStrings = new String[] {
				getContext().getString(R.string.desc_install_time),
				getContext().getString(R.string.asc_install_time),
				getContext().getString(R.string.order_app_name),
				getContext().getString(R.string.order_use_frequency) };

		// Preselects the stored sort type and seeds mSelectSortType in the same expression.
		// Tapping a radio item only records the index.
		builder.setSingleChoiceItems(itemsStrings,
				mSelectSortType = ItemSortBean.getCurrentSortType(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelectSortType = which;
					}
				}).setPositiveButton(R.string.sure_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The non-cancelable progress dialog keeps the user out while the resort
						// runs on a worker thread.
						final ProgressDialog progressDialog = new ProgressDialog(
								getContext());
						progressDialog.setMessage(getContext().getString(
								R.string.order_now));
						progressDialog.setCancelable(false);
						progressDialog.show();
						// The adapter and sort type are captured before the thread starts, so
						// changes made after OK do not affect this run.
						final ArrayAdapter<?> adapter = mAppDrawer.getAdapter();
						final int sortType = mSelectSortType;
						new Thread(new Runnable() {

							@Override
							public void run() {
								synchronized (mSortLock) {
									ItemSortBean.setSortType(
											(Launcher) getContext(), sortType);
									Launcher.getModel().resortAppDrawerItems(
											getContext());
									// Dismissing the dialog and notifying the adapter touch views,
									// so they are posted back to the UI thread.
									post(new Runnable() {

										@Override
										public void run() {
											progressDialog.dismiss();
											adapter.notifyDataSetChanged();
										}
									});

								}
							}
						}).start();
					}
				}).setNegativeButton(R.string.cancel, null)
				.setTitle(R.string.select_order_way).show();
	}

	private void createFolder() {
		Intent intent = new Intent(getContext(), CreateFolder.class);
		// CreateFolder reports back through this static reference by calling onCreateFolder.
		CreateFolder.sResult = this;
		getContext().startActivity(intent);
	}

	private void hideApps() {
		// The current hidden list goes to HideApps as its pre-checked set. Its answer arrives in
		// onHideApps.
		HideApps.sCheckedList = Launcher.getModel()
				.getHiddenApplicationInfos();
		HideApps.sHideAppsListener = this;
		Utilities.startActivity((Activity) getContext(), HideApps.class);
	}

	@Override
	public void onCreateFolder(int code, String name, List<ApplicationInfo> adds) {
		// Only RESULT_OK acts. The folder is stored in the drawer container (-300) at cellX 0, and
		// each chosen app is moved out of the top-level adapter into the folder's database rows.
		if (code == Activity.RESULT_OK) {
			final Context context = getContext();
			UserFolderInfo folderInfo = new UserFolderInfo();
			folderInfo.cellX = 0;
			folderInfo.title = name;
			folderInfo.createTime = System.currentTimeMillis();
			LauncherModel.addItemToDrawerDatabase(getContext(), folderInfo,
					-300L, folderInfo.cellX, false);

			final ApplicationsAdapter adapter = (ApplicationsAdapter) mAppDrawer
					.getAdapter();

			for (ApplicationInfo applicationInfo : adds) {
				adapter.remove(applicationInfo);
				folderInfo.add(applicationInfo);
				LauncherModel.addOrMoveItemInDrawerDatabase(context,
						applicationInfo, folderInfo.id, -1);
			}

			// Renumbers the remaining top-level items to leave slot 0 for the folder. For example,
			// items A, B, C become cellX 1, 2, 3 and the folder is inserted at position 0.
			ArrayList<ItemInfo> allItemInfos = adapter.getAllItems();
			int N = allItemInfos.size();
			for (int i = 0; i < N; i++) {
				ItemInfo itemInfo = allItemInfos.get(i);
				// Items with cellX -1 keep that value and are not written back.
				if (itemInfo.cellX != -1) {
					itemInfo.cellX = i + 1;
					LauncherModel.updateItemInDatabase(getContext(), itemInfo);
				}
			}
			adapter.add(0, folderInfo);

			folderInfo.updateIcon();
			Launcher.getModel().addFolderInAppDrawer(folderInfo);

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info,
			int dragAction) {
		// Swaps the bottom menu for the move zone only while this tab is visible. onDragEnd
		// restores them unconditionally.
		if (this.isShown()) {
			mMoveZone.setVisibility(View.VISIBLE);
			mBottomMenuLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDragEnd() {
		mMoveZone.setVisibility(View.INVISIBLE);
		mBottomMenuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The drawer uses the layer to start drags, and this view listens to it so it can swap the
	 * zones.
	 */
	public void setDragController(DragLayer dragLayer) {
        mAppDrawer.setDragger(dragLayer);
		dragLayer.addDragListener(this);
	}

    public void clearCacheView() {// 清除缓存的View
        // Does nothing until setApps has supplied an adapter. The notify makes the drawer rebuild
        // the cleared views.
        if (mAppDrawer.getAdapter() != null) {
            ((ApplicationsAdapter) mAppDrawer.getAdapter()).clearViews();
            mAppDrawer.getAdapter().notifyDataSetChanged();
        }
    }

    public void onDestroy() {
        mAppDrawer.clearTextFilter();
        // Detaching the adapter lets the drawer drop its item views when the launcher is
        // destroyed.
        mAppDrawer.setAdapter(null);
    }

    /**
     * 设置显示全部应用程序的list
     * 
     * @param apps
     */
    public void setApps(ApplicationsAdapter apps) {
        mAppDrawer.setAdapter(apps);
    }

	public void setNumColumns(int numcolumns) {
		mAppDrawer.setNumColumns(numcolumns);
	}

	public void setNumRows(int numrows) {
		mAppDrawer.setNumRows(numrows);
	}

	public void setDeleteZone(DeleteZone deleteZone) {

	}

	public void setView(View v) {
		// This is the anchor view the popup menu is shown against in onShowOrHideMenu.
		mShowAsDownView = v;
	}

	/**
	 * 菜单事件
	 */

	@Override
	public void onShowOrHideMenu() {
		// Acts as a toggle: with no popup it builds and shows one, otherwise it dismisses it. The
		// dismiss listener nulls the field, so a popup closed by an outside touch is rebuilt on
		// the next call.
		if (mPopupMenu == null) {
			mPopupMenu = new MenuWindow((Activity) getContext(),
					R.layout.apps_menu_layout);
			View popUpView = mPopupMenu.getContentView();
			mPopupMenu.setAnimationStyle(R.style.MenuAnimation);// 动画效果
			mListView = (ListView) popUpView.findViewById(R.id.menu_lv);

			mResourceListAdapter = new ResourceListAdapter(getContext(),
					R.layout.res_list_item, R.id.list_res_img,
					R.id.list_res_txt, mImgList, mTxtList);
			mListView.setAdapter(mResourceListAdapter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Dispatches by drawable ID rather than by position, so the action
							// follows its icon.
							switch (mImgList[arg2]) {
							case R.drawable.menu_hideapps:
								hideApps();
								break;
							case R.drawable.menu_sort:
								showSortDialog();
								break;
							case R.drawable.menu_newfolder:
								createFolder();
								break;
							case R.drawable.menu_fun_settings:
								Intent intent = new Intent();
								intent.setClass(getContext(),
										DrawerLauncherSettings.class);
								((Activity) getContext()).startActivity(intent);
								break;
							}

							// Every menu action closes the popup afterwards.
							if (mPopupMenu != null) {
								mPopupMenu.dismiss();
								mPopupMenu = null;
							}
						}

					});
			mListView
					.setBackgroundDrawable(LauncherDrawableHelper
							.getBgDrawable("res_menu_item_bg"));
			mPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mPopupMenu = null;
				}
			});
			mPopupMenu.appMenuShow(mShowAsDownView);
		} else {
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}

	}

	/**
	 * 抽屉可视状态改变
	 * 
	 * @param visible
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		// Hiding the drawer always leaves edit mode, so delete badges do not persist into the next
		// opening.
		if (!visible && ((Launcher) getContext()).isInEdit()) {
			((Launcher) getContext()).setInEdit(false);
		}
	}

	/**
	 * 抽屉item长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters edit mode. Returning true consumes the event.
		if (!((Launcher) getContext()).isInEdit()) {
			((Launcher) getContext()).setInEdit(true);
		}
		return true;
	}

	public void setInEdit(boolean isInEdit) {
        mAppDrawer.setInEdit(isInEdit);
	}

	@Override
	public void onDeleteClick(final View view) {
		// Item types 0 and 1 are treated as applications and start an uninstall of their package.
		// Type 2 is a folder, and any other type is ignored.
		ItemInfo itemInfo = (ItemInfo) view.getTag();
		switch (itemInfo.itemType) {
		case 0:
		case 1:
			ApplicationInfo applicationInfo = (ApplicationInfo) itemInfo;
			Utilities.uninstallPackage(getContext(), applicationInfo.intent
					.getComponent().getPackageName());
			break;
		case 2:
			final UserFolderInfo folderInfo = (UserFolderInfo) itemInfo;
			final ArrayList<ItemInfo> contents = folderInfo.contents;
			int N = contents.size();
			// A non-empty folder needs confirmation, because its contents are moved back to the
			// drawer's top level rather than deleted.
			if (N > 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getContext());
				dialog.setTitle(R.string.ensure_delete);
				dialog.setMessage(R.string.not_null_folder);
				dialog.setPositiveButton(R.string.sure_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Switches Arrays.sort to the legacy merge sort before the resort
								// below, which tolerates comparators that are not fully
								// consistent.
								System.setProperty(
										"java.util.Arrays.useLegacyMergeSort",
										"true");
								// The hidden apps go back to the drawer before the folder's rows
								// are deleted, so that their rows stay.
								Launcher.getModel()
										.resetHideAppsFromDrawerFolder(
												getContext(), folderInfo.id);
								LauncherModel.deleteUserFolderFromDatabase(
										getContext(), folderInfo);
								// Clears the tag so the badge view no longer points at the deleted
								// folder.
								view.setTag(null);
								ApplicationsAdapter adapter = Launcher
										.getModel().getApplicationsAdapter();
								// Change notifications are off so the remove and the adds below
								// trigger a single refresh at the end.
								adapter.setNotifyOnChange(false);
								adapter.remove(folderInfo);
								int size = contents.size();
								for (int i = 0; i < size; i++) {
									ItemInfo itemInfo = contents.get(i);
									// Each item becomes a new top-level drawer entry: id -1 marks
									// it as having no row, and container -300 is the drawer.
									itemInfo.id = -1L;
									itemInfo.container = -300L;
									adapter.add(itemInfo);
								}
								// Empties the folder so its removed object keeps no stale
								// children.
								contents.clear();
								Launcher.getModel().resortAppDrawerItems(
										getContext());
								adapter.notifyDataSetChanged();
							}
						});
				dialog.setNegativeButton(R.string.cancel, null);
				dialog.show();
			} else {
				// An empty folder is deleted at once, without a dialog.
				LauncherModel.deleteItemFromDrawerDatabase(getContext(),
						folderInfo);
				Launcher.getModel().resetHideAppsFromDrawerFolder(getContext(),
						folderInfo.id);
				ApplicationsAdapter adapter = (ApplicationsAdapter) mAppDrawer
						.getAdapter();
				adapter.remove(folderInfo);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onHideApps(ArrayList<ItemInfo> resultList) {
		// Diffs the new selection against the old hidden list. For example, old {A, B} and result
		// {B, C} hide C and show A, while B is untouched.
		Context context = getContext();
		ArrayList<ApplicationInfo> toHiddens = new ArrayList<ApplicationInfo>();
		ArrayList<ApplicationInfo> toShows = new ArrayList<ApplicationInfo>();
		ArrayList<ApplicationInfo> oldHiddens = Launcher.getModel()
				.getHiddenApplicationInfos();

		ApplicationsAdapter adapter = (ApplicationsAdapter) mAppDrawer
				.getAdapter();
		// Notifications stay off until the single notifyDataSetChanged at the end.
		adapter.setNotifyOnChange(false);
		for (ItemInfo info : resultList) {
			if (!oldHiddens.contains(info)) {
				toHiddens.add((ApplicationInfo) info);
			}
		}
		for (ApplicationInfo info : oldHiddens) {
			if (!resultList.contains(info)) {
				toShows.add(info);
			}
		}

		LauncherApplication app = LauncherApplication.getInstance();
		LauncherModel model = app.getModel();
		for (ApplicationInfo info : toHiddens) {
			info.isHidden = true;
			// An id of -1 means the app has no database row yet, so one is inserted in the drawer
			// container. Otherwise the existing row is updated with isHidden set.
			if (info.id == -1L) {
				LauncherModel.addItemToDrawerDatabase(context, info,
						-300L, info.cellX, false);
			} else {
				LauncherModel.updateItemInDatabase(context, info);
			}
			// A top-level app leaves the adapter. An app inside a folder leaves the folder's
			// contents, and the folder's cached view is dropped so its icon is redrawn.
			if (info.container == -300L) {
				adapter.remove(info);
			} else {
				UserFolderInfo folderInfo = Launcher.getModel()
						.findDrawerFolderById(info.container);
				folderInfo.contents.remove(info);
				adapter.removeCachedView(folderInfo);
				folderInfo.requestUpdateIcon();
			}
		}

		for (ApplicationInfo info : toShows) {
			info.isHidden = false;
			// An app shown again that sits at the top level with no position has its row deleted.
			// Any other app keeps its row with the updated flag.
			if (info.cellX == -1
					&& info.container == -300L) {
				LauncherModel.deleteItemFromDatabase(context, info);
			} else {
				LauncherModel.updateItemInDatabase(context, info);
			}
			if (info.container == -300L) {
				adapter.add(info);
			} else {
				UserFolderInfo folderInfo = Launcher.getModel()
						.findDrawerFolderById(info.container);
				folderInfo.contents.add(info);
				adapter.removeCachedView(folderInfo);
				folderInfo.requestUpdateIcon();
			}
		}

		// The list returned by the model is changed in place, so the model's hidden set matches
		// the selection before the drawer is re-sorted.
		oldHiddens.addAll(toHiddens);
		oldHiddens.removeAll(toShows);
		model.removeApplicationsInAllApplications(toHiddens);
		model.addApplicationsToAllApplications(toShows);
		Launcher.getModel().sortDrawerItems();
		adapter.notifyDataSetChanged();
	}

    public void onTabWidgetVisibleChanged() {
        // Blocks layout passes and then requests one, so the drawer relays out once after the tab
        // bar's visibility changes.
        mAppDrawer.blockLayouts();
        mAppDrawer.requestLayout();
    }

    @Override
    public Drawer getDrawer() {
        return mAppDrawer;
    }
}
