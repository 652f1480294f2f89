/*
 * Tab host with three pages (all apps, recent, running) that are already children of the layout
 * and are found by id once inflation finishes. After that, most setters just pass their value on
 * to the pages. Tab changes update two public flags, enable or disable an image on the
 * TabHostLayout, and tell each page whether it is now visible. updateUiWithTheme reskins the tab
 * bar and the pages' pager dots. A message receiver registered in initUi toggles the current
 * page's menu while the host is shown.
 */
package com.jalvaza.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.message.Message;
import com.jalvaza.launcher.common.message.MessageReceiver;
import com.jalvaza.launcher.common.message.Messager;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;

public class AllAppsLayout extends TabHost implements View.OnClickListener, TabHost.OnTabChangeListener{
	
	public static final int CLOSED = 0;
	public static final int OPENING = 1;
	public static final int OPENED = 2;
	public static final int CLOSING = 3;
	
	/**
	 * Match the order in which initUi adds the tabs, which also gives child indices 0 to 2 in the
	 * tab widget that setShowTabs and setTabTextShow rely on.
	 */
	public static final int TAB_ALLAPPS = 0;
	public static final int TAB_RECENT = 1;
	public static final int TAB_RUNNING = 2;
	
	/**
	 * onTabChanged checks tab ids against these tags.
	 */
	private static final String TAG_ALLAPPS = "allapps";
	private static final String TAG_RECENT = "recent";
	private static final String TAG_RUNNING = "running";
	
	private TabRunningLayout mRunningLayout;
	private TabRecentLayout mRecentLayout;
	private TabAppsLayout mAppsLayout;
	private TabHostLayout mTabHostLayout;
	/**
	 * Both start false and change only in onTabChanged; both are false while the recent tab is
	 * selected.
	 */
	public boolean isTabRunning = false;
	public boolean isTabApps = false;

	public AllAppsLayout(Context context) {
		super(context);
		setOnTabChangedListener(this);
	}
	public AllAppsLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnTabChangedListener(this);
	}
	/**
	 * Needs the three page fields, which are only set in onFinishInflate.
	 */
	public void clearView(){
		mAppsLayout.clearCacheView();
		mRecentLayout.clearCacheView();
		mRunningLayout.clearCacheView();
	}
	
	/**
	 * Only the all-apps page gets the view, and only if it has been found.
	 */
	public void setView(View view){
		if(mAppsLayout != null){
			mAppsLayout.setView(view);
		}
	}
	public void releaseViews(){
		//TODO 手动回收三个TabLayout的view占用的内存，暂时先不做
	}
	public void setTabHostLayout(TabHostLayout tab){
		this.mTabHostLayout = tab;
	}
	private void initUi(){
		// TabHost needs setup() before addTab can be called.
		setup();
		// 默认显示功能表
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With the function-tab setting off, the tab bar starts hidden; setShowTabs applies the
		// same setting again later.
		if (!AlmostNexusSettingsHelper.getFunctionTabSetting(getContext())) {
			getTabWidget().setVisibility(View.GONE);
			requestLayout();
		}
		View allApps = inflater.inflate(R.layout.tab_view, null);
		((TextView)allApps.findViewById(R.id.tab_title)).setText(R.string.all_app_title);
		// setContent with an id shows the page already in the layout instead of building a new
		// one.
		addTab(newTabSpec(TAG_ALLAPPS).setIndicator(allApps).setContent(R.id.tab_allapps));
		
		View recent = inflater.inflate(R.layout.tab_view, null);
		((TextView)recent.findViewById(R.id.tab_title)).setText(R.string.recent_app_title);
		addTab(newTabSpec(TAG_RECENT).setIndicator(recent).setContent(R.id.tab_recent));
		
		View running = inflater.inflate(R.layout.tab_view, null);
		((TextView)running.findViewById(R.id.tab_title)).setText(R.string.running_app_title);
		addTab(newTabSpec(TAG_RUNNING).setIndicator(running).setContent(R.id.tab_running));
		
		// Only message 40 is subscribed; mMessageReceiver handles it.
		mMessageReceiver.addMessageFilter(40);
		Messager.addMessageReceiver(mMessageReceiver);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The pages are looked up before initUi because the tabs it creates point at these same
		// ids.
		mAppsLayout = (TabAppsLayout)findViewById(R.id.tab_allapps);
		mRecentLayout = (TabRecentLayout)findViewById(R.id.tab_recent);
		mRunningLayout = (TabRunningLayout)findViewById(R.id.tab_running);
		initUi();
	}
	
	public void setMoveZone(MoveZone moveZone, RelativeLayout rl_menulayout) {
		mAppsLayout.setMoveZone(moveZone,rl_menulayout);
	}
	public void setDeleteZone(DeleteZone deleteZone) {
		mAppsLayout.setDeleteZone(deleteZone);
	}
	
	public void setDragController(DragLayer dragLayer){
		mAppsLayout.setDragController(dragLayer);
		mRecentLayout.setDragController(dragLayer);
		mRunningLayout.setDragController(dragLayer);
	}
	
	public void onDestroy(){
		mAppsLayout.onDestroy();
	}
	public void setApps(ApplicationsAdapter apps){
		mAppsLayout.setApps(apps);
	}
	public void setRecents(ApplicationsAdapter recents){
		mRecentLayout.setRecents(recents);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	public void setNumColumns(int columns) {
		mAppsLayout.setNumColumns(columns);
		mRecentLayout.setNumColumns(columns);
		mRunningLayout.setNumColumns(columns);
	}

	/**
	 * Only the apps and recent pages get a row count; the running page does not.
	 */
	public void setNumRows(int rows) {
		mAppsLayout.setNumRows(rows);
		mRecentLayout.setNumRows(rows);
	}

	public void setDrawerStyle(int drawerStyle) {
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only VISIBLE counts as shown; INVISIBLE and GONE both pass false. changedView may be an
		// ancestor, not this view.
		onVisibilityChanged(visibility == View.VISIBLE);
	}
	
	public void onVisibilityChanged(boolean visible){
		// The current tab content is cast to TabLayout, so each page has to be one. It is null
		// before any tab exists.
		TabLayout currentTabLayout = (TabLayout) getCurrentView();
		if (currentTabLayout != null) {
			currentTabLayout.onVisibilityChanged(visible);
		}
	}
	@Override
	public void onTabChanged(String tabId) {
		// Exactly one page is told it is visible. The TabHostLayout image is disabled only on the
		// recent tab.
		if (TAG_ALLAPPS.equals(tabId)) {
			isTabRunning = false;	
			isTabApps = true;
			if(mTabHostLayout != null){
				mTabHostLayout.setImageViewEnabled(true);
			}
			mAppsLayout.onVisibilityChanged(true);
			mRecentLayout.onVisibilityChanged(false);
			mRunningLayout.onVisibilityChanged(false);
		} else if (TAG_RECENT.equals(tabId)) {
			isTabRunning = false;	
			isTabApps = false;
			if(mTabHostLayout != null){
				mTabHostLayout.setImageViewEnabled(false);
			}
			mAppsLayout.onVisibilityChanged(false);
			mRecentLayout.onVisibilityChanged(true);
			mRunningLayout.onVisibilityChanged(false);
		} else {
			isTabRunning = true;	
			isTabApps = false;
			if(mTabHostLayout != null){
				mTabHostLayout.setImageViewEnabled(true);
			}
			mAppsLayout.onVisibilityChanged(false);
			mRecentLayout.onVisibilityChanged(false);
			mRunningLayout.onVisibilityChanged(true);
		}
	}
	private TabWidget tabWidget;
	public void updateUiWithTheme() {
		// Cached here because setShowTabs and setTabTextShow read this field, so they need this
		// method to have run first.
		tabWidget = getTabWidget();
		tabWidget.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("tabwidget_bg"));
		// tabs的显示和隐藏
		boolean showTabs = AlmostNexusSettingsHelper.getFunctionTabSetting(getContext());
		setShowTabs(showTabs);
		
		setIc(R.id.tab_recent_clean, "ic_clean_selector");
		setIc(R.id.tab_running_kill, "task_kill_selector");
		setIc(R.id.tab_running_killall, "task_killall_selector");
		// Each page's drawer must exist; a missing preview pager is just skipped.
		PreviewPager pre = mAppsLayout.getDrawer().getPreviewPager();
		if (pre != null) {
			pre.setDotDrawable("func_pager_dots");
		}
		PreviewPager recentPre = mRecentLayout.getDrawer().getPreviewPager();
		if (recentPre != null) {
			recentPre.setDotDrawable("func_pager_dots");
		}
		PreviewPager runningPre = mRunningLayout.getDrawer().getPreviewPager();
		if(runningPre != null){
			runningPre.setDotDrawable("func_pager_dots");
		}
		mRunningLayout.updateUiWithTheme();
	}
	
	public void setShowTabs(boolean showTabs){
		// Tab widget children 0, 1 and 2 are the all-apps, recent and running indicators, in the
		// order initUi added them.
		tabWidget.setVisibility(showTabs ? View.VISIBLE : View.GONE);
		if(showTabs){
			View v = tabWidget.getChildAt(0);
			v.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("tab_bg_selector"));
			((ImageView)v.findViewById(R.id.tab_icon)).setImageDrawable(LauncherDrawableHelper.getIcDrawable(
					"tab_allapps_selector"));
			((TextView)v.findViewById(R.id.tab_title)).setTextColor(LauncherDrawableHelper
					.getColorStateList("tab_text_color"));
			v = tabWidget.getChildAt(1);
			v.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("tab_bg_selector"));
			((ImageView)v.findViewById(R.id.tab_icon)).setImageDrawable(LauncherDrawableHelper.getIcDrawable(
					"tab_recent_selector"));
			((TextView)v.findViewById(R.id.tab_title)).setTextColor(LauncherDrawableHelper
					.getColorStateList("tab_text_color"));			
			v = tabWidget.getChildAt(2);
			v.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("tab_bg_selector"));
			((ImageView)v.findViewById(R.id.tab_icon)).setImageDrawable(LauncherDrawableHelper.getIcDrawable(
					"tab_running_selector"));
			((TextView)v.findViewById(R.id.tab_title)).setTextColor(LauncherDrawableHelper
					.getColorStateList("tab_text_color"));	
			boolean showText = AlmostNexusSettingsHelper.getTabTextShow(getContext());
			setTabTextShow(showText);
			
			// Pushes the content down below the visible tab bar: 65 times Utilities.getDensity, so
			// a value of 1.5 gives 97 px because the cast truncates 97.5.
			findViewById(android.R.id.tabcontent).setPadding(0, (int)(65 * Utilities.getDensity(getContext())), 0, 0);
		}else{
			// With the bar hidden the user has no way to switch tabs, so the first (all-apps) tab
			// is forced and the top padding is removed.
			setCurrentTab(0);
			findViewById(android.R.id.tabcontent).setPadding(0, 0, 0, 0);
		}
		// The apps page is told after the padding has changed.
		mAppsLayout.onTabWidgetVisibleChanged();
	}
	/**
	 * Hides or shows only the titles; the tab icons stay visible.
	 */
	public void setTabTextShow(boolean isShow){
		View v = tabWidget.getChildAt(0);
		((TextView)v.findViewById(R.id.tab_title)).setVisibility(isShow ? View.VISIBLE : View.GONE);
		v = tabWidget.getChildAt(1);
		((TextView)v.findViewById(R.id.tab_title)).setVisibility(isShow ? View.VISIBLE : View.GONE);
		v = tabWidget.getChildAt(2);
		((TextView)v.findViewById(R.id.tab_title)).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	/**
	 * The id is searched across the whole host and must point to an ImageView.
	 */
	private void setIc(int id, String key){
		((ImageView)findViewById(id)).setImageDrawable(LauncherDrawableHelper.getIcDrawable(key));
	}
	/**
	 * Returns true only when it acted, that is for message 40 while the host is on screen; in
	 * every other case it returns false.
	 */
	private MessageReceiver mMessageReceiver = new MessageReceiver() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			/** 显示隐藏 */
			case 40:
				if (AllAppsLayout.this.isShown()) {
					((TabLayout) AllAppsLayout.this.getCurrentView()).onShowOrHideMenu();
					return true;
				}
				break;
			}
			return false;
		}

	};

	

	/**
	 * Edit mode reaches the apps and running pages only.
	 */
	public void setInEdit(boolean editable) {
		mAppsLayout.setInEdit(editable);
		mRunningLayout.setInEdit(editable);
	}

	
	public TabAppsLayout getAppsLayout() {
		return mAppsLayout;
	}
	public TabRecentLayout getRecentLayout() {
		return mRecentLayout;
	}
	public TabRunningLayout getRunningLayout() {
		return mRunningLayout;
	}
}
