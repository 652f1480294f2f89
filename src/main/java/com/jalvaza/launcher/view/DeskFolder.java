/*
 * Desktop folder whose drawer shows app icons, built on UserFolder. fromXml inflates it and binds
 * it to the launcher and an anchor view, and onFinishInflate sets up the drawer's delete icon,
 * page indicator and text colour. Adding apps opens AppListActivity through static fields.
 * onEditComplete replaces the contents with a given list, rewrites the folder's database rows and
 * rebuilds the drawer. Deleting an icon and refreshing a package both act on the folder's shared
 * contents list.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.FolderSlidingAdapter;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.widget.IIconTextView;
import com.jalvaza.launcher.context.AppListActivity;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面上的普通（文件夹内容是app图标）文件夹
 * 
 */
public class DeskFolder extends UserFolder {

	public DeskFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeskFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeskFolder(Context context) {
		super(context);
	}

	public static UserFolder fromXml(Context context, View anchor, AnchorSpace anchorSpace) {

		// Inflated with no parent; the casts assume the layout root is a DeskFolder and the
		// context is the Launcher.
		DeskFolder folder = (DeskFolder) LayoutInflater.from(context).inflate(R.layout.folder_desk, null);

		folder.mLauncher = (Launcher) context;
		folder.setAnchorView(anchor, anchorSpace);

		return folder;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mDrawer.setDeleteDrawable(LauncherDrawableHelper.getIcDrawable("app_delete"));
		PreviewPager pager = (PreviewPager) findViewById(R.id.folder_drawer_indicator);
		pager.setDotDrawable("pager_dots");
		mDrawer.setPreviewPager(pager);
		// The text colour is taken from the workspace's static desk colour when inflation
		// finishes.
		mTextColor = Workspace.deskTextColor;
	};

	@Override
	public void openAddWindow() {
		super.openAddWindow();
		// add app page
		AppListActivity.sCheckedList = mFolderInfo.contents;
		AppListActivity.sResultConfirmListener = this;
		AppListActivity.sTitle = "添加应用";
		Intent intent = new Intent(mLauncher, AppListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mLauncher.startActivity(intent);
	}

	@Override
	public void onDeleteClick(View v) {
		// The tag holds the item. The view is removed first, then the folder model and icon are
		// updated, and then the database row is deleted.
		ItemInfo itemInfo = (ItemInfo) v.getTag();
		Utilities.removeView(v);
		removeAndUpdateFolderIcon(itemInfo);
		LauncherModel.deleteItemFromDatabase(mLauncher, itemInfo);
	}

	@Override
	public void onEditComplete(ArrayList<ItemInfo> shortcuts) {
		// All old rows are deleted before the new list is written, so only the new order survives.
		// Each shortcut is saved under the folder id with its list index as a position, so the
		// third chosen app gets 2.
		mFolderInfo.contents.clear();
		// update database
		LauncherModel.deleteUserFolderContentsFromDatabase(mLauncher, mFolderInfo);
		mFolderInfo.contents.addAll(shortcuts);
		int size = shortcuts.size();
		for (int i = 0; i < size; i++) {
			LauncherModel.addItemToDesktopDatabase(mLauncher, shortcuts.get(i), mFolderInfo.id, -1, i, -1, false);
		}
		// update folder icon
		mFolderInfo.updateIcon();
		mFolderIcon.setIconDrawable(mFolderInfo.getIcon());
		// re-set adapter
		FolderSlidingAdapter adapter = new FolderSlidingAdapter(getContext(), mFolderInfo.contents, R.layout.item_folder);
		mDrawer.setAdapter(adapter);
		mDrawer.getAdapter().notifyDataSetChanged();
		mDrawer.snapToScreen(0);
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		super.onDropCompleted(target, success);
	}

	@Override
	public void updatePackage(String packageName) {
		// Only shortcut-action app items whose intent package matches have their cached icon
		// dropped and redrawn; the drawer view is found by its tag, which is the item itself.
		List<ItemInfo> items = mFolderInfo.contents;
		for (ItemInfo itemInfo : items) {
			if (itemInfo instanceof ApplicationInfo) {
				ApplicationInfo appInfo = (ApplicationInfo) itemInfo;
				if ("com.jalvaza.launcher.ACTION_SHORTCUT".equals(appInfo.intent.getAction()) && packageName.equals(appInfo.intent.getPackage())) {
					LauncherApplication.getIconCache().removeCacheByIntent(appInfo.intent);
					((IIconTextView) ((View) mDrawer).findViewWithTag(appInfo)).setIconDrawable(appInfo.updateIcon());
				}
			}
		}

	}
}
