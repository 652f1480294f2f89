/*
 * Interface through which the model pushes loaded launcher data to the UI. A load starts with
 * startBinding and passes through binds for all apps, recents, workspace items, the dockbar,
 * folders and widgets, ending with finishBindingItems. The remaining methods report added, updated
 * or removed apps, package, searchable and theme changes, or answer questions about the UI's
 * state. Workspace items and folders are passed as a list with a start index and a count.
 */
package com.jalvaza.launcher;

import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.CustomWidgetInfo;
import com.jalvaza.launcher.model.FolderInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;

import java.util.ArrayList;

public interface LauncherCallbacks {

	public void startBinding();

	public void bindAllApps(ApplicationsAdapter apps);

	public void bindRecents(ApplicationsAdapter recents);

	public void bindWorkspace(ArrayList<ItemInfo> context, int start, int count);

	public void bindDockbar(ArrayList<ItemInfo> items);

	public void bindFolders(ArrayList<FolderInfo> folderInfos, int start, int count);

	public void bindAppsAdded(ArrayList<ApplicationInfo> apps);

	public void bindAppsUpdated(ArrayList<ApplicationInfo> apps);

	public void bindAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent);

	public void bindAppWidget(LauncherAppWidgetInfo item);

	public void bindCustomWidget(CustomWidgetInfo item);

	public void finishBindingItems();

	public boolean setLoadOnResume();

	public int getCurrentWorkspaceScreen();

	public boolean isAllAppsVisible();

	public void bindPackagesUpdated();

	public void bindSearchablesChanged();

	public void onThemeChanged();

}
