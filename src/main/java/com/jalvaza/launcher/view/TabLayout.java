package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One page of the drawer's tab host (all apps, recent, running, requisite). The host tells the
 * shown page when it becomes visible or hidden and when the menu key toggles its menu.
 */
public abstract class TabLayout extends RelativeLayout {

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The drawer is shown (true) or hidden (false) with this tab on top. */
	public abstract void onVisibilityChanged(boolean visible);

	/** Opens the tab's menu, or closes it when it is showing. */
	public abstract void onShowOrHideMenu();

	public abstract void closeMenu();

	/** The grid of items this tab shows. */
	public abstract Drawer getDrawer();
}
