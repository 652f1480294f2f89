/*
 * Hosts a launcher drawer with five tabs (apps, pictures, home, music, video) whose tab strip is
 * hidden, so navigation runs through a popup resource menu and a bottom bar instead. Once
 * inflation finishes, initUi builds the tabs, wires the popup list and the home and menu buttons,
 * and registers three MediaStore observers. The observers only set static changed flags;
 * onTabChanged reads those flags and reloads a media tab on its first visit or after a change.
 * open and close drive a four-state status, and onAnimationEnd finishes the animated transitions.
 * unRegisterSDCardListener releases the child listeners and the observers that initUi registered.
 */
package com.jalvaza.launcher.view;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.adapter.ResourceListAdapter;
import com.jalvaza.launcher.common.widget.MenuWindow;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.icon.LauncherDrawableHelper;
import com.jalvaza.utils.Logger;

public class TabHostLayout extends TabHost implements View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * Tab indices follow the addTab order in initUi: apps 0, pic 1, home 2, music 3, video 4; the
	 * home tab sits at index 2, which is why MUSIC is 3 rather than 2.
	 */
	private static final int PIC = 1;
	private static final int MUSIC = 3;
	private static final int VIDEO = 4;
	private static final int APPS = 0;
	
	/**
	 * Tags given to newTabSpec in initUi and compared against the tabId in onTabChanged.
	 */
	private static final String TAG_HOME = "home";
	private static final String TAG_APPS = "apps";
	private static final String TAG_PIC = "pic";
	private static final String TAG_MUSIC = "music";
	private static final String TAG_VIDEO= "video";
	
	/**
	 * View id assigned to the home tab indicator in initUi, so that onClick can route taps on it
	 * to the same branch as the home image button.
	 */
	public static final int TAB_HOME = 102;
	
	/**
	 * Static flags set to true by the content observers at the end of the class, and read in
	 * onTabChanged to decide whether a media tab reloads.
	 */
	public static boolean mPicChanged= false;//是否有图片更新
	public static boolean mMusicChanged= false;//是否有乐曲更新
	public static boolean mVideoChanged = false;//是否有影片更新
	
	
	public static boolean mPicLoadFinish = true;//图片是否加载完成
	public static boolean mMusicLoadFinish = true;//乐曲是否加载完成
	public static boolean mViewLoadFinish = true;//影片是否加载完成

	/**
	 * Values of mStatus; because an int field starts at 0, a new instance begins CLOSED.
	 */
	public static final int CLOSED = 0;
	public static final int OPENING = 1;
	public static final int OPENED = 2;
	public static final int CLOSING = 3;

	private int mStatus;

	private MoveZone mMoveZone;
	private AllAppsLayout mAllAppsLayout;
	private TabPicLayout mTabPicLayout;
	private TabMusicLayout mTabMusicLayout;
	private TabVideoLayout mTabVideoLayout;
	public MenuWindow mPopupMenu;

	private ListView mListView;
	private ResourceListAdapter mResourceListAdapter;
	private LinearLayout mResLayout,mHomeImageLayout,mMenuImageLayout;
	private TextView res_selectTextView;
	private ImageView res_iconImageView,res_menu_img;
	private TabWidget tabWidget;
	private RelativeLayout mBottomMenuLayout;

	/**
	 * Parallel arrays of icon and text resources for the popup list; the adapter is built over
	 * these same arrays, entries are swapped in place by the item click handler, and
	 * notifyDataSetChanged then redraws the list.
	 */
	private int[] mImageList = { R.drawable.tab_pics_icon,
			R.drawable.tab_musics_icon, R.drawable.tab_videos_icon };
	private int[] mTextList = { R.string.pic_name, R.string.music_name,
			R.string.video_name };
	
	/**
	 * The entry currently shown in the resource header (res_icon and res_selected), which is the
	 * one item missing from the popup list.
	 */
	private int defaultImage = R.drawable.tab_apps_icon;
	private int defaultText = R.string.res_app_name;
	/**
	 * True while the header shows the apps entry; set by initResMenu and cleared on the first list
	 * pick.
	 */
	private boolean openAllApp = false;
	/**
	 * Tab index last chosen through the popup; onClick opens the all-apps menu only while this is
	 * APPS.
	 */
	private int mCurrentTab = 0;
	/**
	 * Make the first visit to each media tab load its content even when no media change has been
	 * observed.
	 */
	private boolean picFirst = true;
	private boolean musicFirst = true;
	private boolean videoFirst = true;
	private boolean videoFirstLoad = true;
	
	/**
	 * Both constructors register this view as its own tab change listener, so onTabChanged runs on
	 * every tab switch.
	 */
	public TabHostLayout(Context context) {
		super(context);
		this.setOnTabChangedListener(this);

	}

	public TabHostLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTabChangedListener(this);
	}
	
	/**
	 * Leaves edit mode, then sets the menu button. On any tab other than apps it is disabled with
	 * a grey icon; on the apps tab it is enabled only if the all-apps view shows its apps or
	 * running page, and otherwise it is left as it was.
	 */
	public void onTabChanged(String tabId) {  
		((Launcher)getContext()).setInEdit(false);
		
		if(!tabId.toString().trim().equals(TAG_APPS)){
			mMenuImageLayout.setEnabled(false);
			res_menu_img.setImageResource(R.drawable.res_menu_unenable);
		}else
			if(mAllAppsLayout!=null && (mAllAppsLayout.isTabApps||mAllAppsLayout.isTabRunning)){
				mMenuImageLayout.setEnabled(true);
				res_menu_img.setImageResource(R.drawable.gd_menu_more_overflow);
			}
		
		
		// Example: on the first visit with the card mounted, picFirst goes from true to false and
		// the layout reloads; on a later visit it reloads only if mPicChanged is true.
		if(tabId.toString().trim().equals(TAG_PIC)){
			String extend = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts as available; any other storage state, including a
			// read-only mount, hides the tab's content.
			if (extend.equals(Environment.MEDIA_MOUNTED)) {
				if(mPicChanged||picFirst){
					picFirst = false;
					mTabPicLayout.returnToFirstLay();
				}
				
			}else{
				mTabPicLayout.setViewGone();
			}
		}else if(tabId.toString().trim().equals(TAG_MUSIC)){
			String extend = Environment.getExternalStorageState();
			if (extend.equals(Environment.MEDIA_MOUNTED)) {
				if(mMusicChanged||musicFirst){
					musicFirst = false;
					mTabMusicLayout.returnToFirstLay();
				}
					
			}else{
				mTabMusicLayout.setViewGone();
			}
		}
		else if(tabId.toString().trim().equals(TAG_VIDEO)){
			String extend = Environment.getExternalStorageState();
			if (extend.equals(Environment.MEDIA_MOUNTED)) {
				if(mVideoChanged||videoFirst){
					videoFirst = false;
					// The video tab reloads through loadData, while the picture and music tabs use
					// returnToFirstLay.
					mTabVideoLayout.loadData();
				}
					
			}else{
				mTabVideoLayout.setViewGone();
			}
		}
		
	} 

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initUi();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case TAB_HOME:
		case R.id.home_img_lay:
			((Launcher)getContext()).setInEdit(false);
			((Launcher)getContext()).closeAllApps(true);
			break;
		case R.id.menu_img_lay:
			((Launcher)getContext()).closeFolder();
			switch (mCurrentTab) {
			case APPS:
				if(mAllAppsLayout.isTabApps){
					mAllAppsLayout.getAppsLayout().onShowOrHideMenu();
				}else
					if(mAllAppsLayout.isTabRunning){
						mAllAppsLayout.getRunningLayout().onShowOrHideMenu();
					}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 每次重新加载布局文件重新初时化这里边的控件
	 */
	private void initUi(){
		// TabHost requires setup() before addTab when it is not hosted by a TabActivity. The popup
		// is created before initResMenu so that its adapter exists when initResMenu refreshes it.
		setup();
		initPopwindow();
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		mResLayout = (LinearLayout)this.findViewById(R.id.res_lay);
		mMenuImageLayout = (LinearLayout) this.findViewById(R.id.menu_img_lay);
		mHomeImageLayout = (LinearLayout)this.findViewById(R.id.home_img_lay);
		mBottomMenuLayout = (RelativeLayout) this.findViewById(R.id.bottom_menu);
		res_menu_img = (ImageView) this.findViewById(R.id.res_menu_img);
		
		res_iconImageView = (ImageView)this.findViewById(R.id.res_icon);
		res_selectTextView = (TextView)this.findViewById(R.id.res_selected);
		// initResMenu needs res_icon and res_selected, so it must come after their lookups.
		initResMenu();
		mHomeImageLayout.setOnClickListener((OnClickListener)this);
		mMenuImageLayout.setOnClickListener((OnClickListener)this);
		
		mMoveZone = (MoveZone) this.findViewById(R.id.tab_allapps_movezone);
		mMoveZone.setLauncher((Launcher) getContext());

		// apps
		View tabs_apps = inflater.inflate(R.layout.tab_view, null);
		// The order of these addTab calls fixes the tab indices that the constants, setShowTabs
		// and the popup mapping rely on.
		this.addTab(this
				.newTabSpec(TAG_APPS).setIndicator(tabs_apps)
				.setContent(R.id.all_apps_view));
		
		// pic
		View tabs_pic = inflater.inflate(R.layout.tab_view, null);
		this.addTab(this
				.newTabSpec(TAG_PIC).setIndicator(tabs_pic)
				.setContent(R.id.tab_pic));
		
		// home
		View tabs_home = inflater.inflate(R.layout.tab_view, null);
		((ImageView)tabs_home.findViewById(R.id.tab_icon)).setImageResource(R.drawable.ic_home_selector);
		// The home tab reuses the picture content view; its indicator gets the id TAB_HOME and
		// this click listener, so a tap on it closes the drawer through onClick.
		this.addTab(this
				.newTabSpec(TAG_HOME).setIndicator(tabs_home)
				.setContent(R.id.tab_pic));
		tabs_home.setId(TAB_HOME);
		tabs_home.setOnClickListener((OnClickListener)this);
		
		//music
		View tabs_music = inflater.inflate(R.layout.tab_view, null);
		this.addTab(this
				.newTabSpec(TAG_MUSIC).setIndicator(tabs_music)
				.setContent(R.id.tab_music));
		
		//video
		View tabs_video = inflater.inflate(R.layout.tab_view, null);
		this.addTab(this
				.newTabSpec(TAG_VIDEO).setIndicator(tabs_video)
				.setContent(R.id.tab_video));
		

		// Must follow the addTab calls, because it hides the strip and calls setCurrentTab(0) on
		// tabs that must already exist.
		updateUiWithTheme();
		

		mAllAppsLayout = (AllAppsLayout)findViewById(R.id.all_apps_view);
		mTabPicLayout = (TabPicLayout)findViewById(R.id.tab_pic);
		mTabVideoLayout = (TabVideoLayout)findViewById(R.id.tab_video);
		mTabMusicLayout = (TabMusicLayout)findViewById(R.id.tab_music);
		mAllAppsLayout.setMoveZone(mMoveZone, mBottomMenuLayout);
		mAllAppsLayout.setView(mMenuImageLayout);
		mAllAppsLayout.setTabHostLayout(TabHostLayout.this);
		
		// notifyForDescendants is true, so a change to any item under the external images, audio
		// or video URIs sets the matching changed flag.
		getContext().getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				mImageObserver);
		getContext().getContentResolver().registerContentObserver(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
				mAudioObserver);
		getContext().getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
				mVideoObserver);
		
		// Toggles the resource popup, closing any open folder first.
		mResLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Launcher) getContext()).closeFolder();
				if (  mPopupMenu != null && mPopupMenu.isShowing()) {
					mPopupMenu.dismiss();  
				}else{
					mPopupMenu.resMenuShow(v);
				}
			}
		});
	}
	
	/**
	 * Resets the header to apps, restores the list to pictures, music, video in that order, and
	 * sets mCurrentTab to 0; it does not switch the visible tab itself.
	 */
	public  void initResMenu(){
		defaultImage = R.drawable.tab_apps_icon;
		defaultText = R.string.res_app_name;
		openAllApp = true;

		res_iconImageView.setBackgroundResource(defaultImage);
		res_selectTextView.setText(defaultText);
		
		mImageList[0] = R.drawable.tab_pics_icon;
		mImageList[1] = R.drawable.tab_musics_icon;
		mImageList[2] = R.drawable.tab_videos_icon;
		
		mTextList[0] = R.string.pic_name;
		mTextList[1] = R.string.music_name;
		mTextList[2] = R.string.video_name;
		
		mCurrentTab = 0;
		if(mResourceListAdapter!=null)
		mResourceListAdapter.notifyDataSetChanged();
	}
	
	private void initPopwindow() {
		mPopupMenu = new MenuWindow((Activity)this.getContext(), R.layout.res_layout);
		View contentView = mPopupMenu.getContentView();
		mPopupMenu.setAnimationStyle(R.style.MenuAnimation);

		mListView = (ListView) contentView.findViewById(R.id.lv);
		mResourceListAdapter = new ResourceListAdapter(this.getContext(),
				R.layout.res_list_item, R.id.list_res_img, R.id.list_res_txt,
				mImageList, mTextList);
		mListView.setAdapter(mResourceListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Swaps the tapped entry with the header. Example: the header shows apps and the
				// list is [pic, music, video]; tapping position 1 puts apps into slot 1, shows
				// music in the header, leaves the list as [pic, apps, video], and selects tab 3.
				int img_id = mImageList[position];
				int item_txtString = mTextList[position];
				// In this branch the apps entry is forced into the tapped slot, whatever
				// defaultImage held; after that, both branches behave the same way.
				if (openAllApp) {
					defaultImage = R.drawable.tab_apps_icon;
					defaultText = R.string.res_app_name;
					mImageList[position] = defaultImage;
					mTextList[position] = defaultText;
					res_iconImageView.setBackgroundResource(img_id);
					res_selectTextView.setText(item_txtString);
					defaultImage = img_id;
					defaultText = item_txtString;
					openAllApp = false;
					
				} else {
					mImageList[position] = defaultImage;
					mTextList[position] = defaultText;
					res_iconImageView.setBackgroundResource(img_id);
					res_selectTextView.setText(item_txtString);
					defaultImage = img_id;
					defaultText = item_txtString;
				}
				// The list is refreshed only while the popup is showing, which is the case for a
				// tap that comes from the popup itself.
				if ( mPopupMenu != null && mPopupMenu.isShowing()) {
					mPopupMenu.dismiss();
					mResourceListAdapter.notifyDataSetChanged();
				}
				// Maps the header text to a tab index and mirrors it in mCurrentTab; the home tab
				// (index 2) is never chosen from this menu.
				if(defaultText == R.string.res_app_name){
					setCurrentTab(0);
					mCurrentTab  = 0;
				}
				else if(defaultText == R.string.pic_name){
					setCurrentTab(1);
					mCurrentTab = 1;
				}
				else if(defaultText == R.string.music_name){
					setCurrentTab(3);
					mCurrentTab = 3;
				}
				else if(defaultText == R.string.video_name){
					setCurrentTab(4);
					mCurrentTab = 4;
				}
			}
		});
		mListView.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("res_menu_item_bg"));
	}

	public AllAppsLayout getAllApps() {
		return mAllAppsLayout;
	}

	/**
	 * Acts only when CLOSED; in any other state the call is ignored. When animated, it starts the
	 * entrance effect for values 0 to 5 (other values start none) and moves to OPENING, and
	 * onAnimationEnd later moves it to OPENED. Without animation it becomes visible and OPENED at
	 * once.
	 */
	public void open(boolean animated,int home_effectOpenValue) {
		Logger.i("sdf", "AllAppsLayout---open");
		switch (mStatus) {
			case CLOSED:{
				if (animated) {
					Logger.i("sdf", "AllAppsLayout->open：功能进出特效索引值 = "+AlmostNexusSettingsHelper.getHomeScreenEffects(getContext()));
					Logger.i("sdf", "AllAppsLayout->case CLOSED:");
					this.setVisibility(View.VISIBLE);
					switch(home_effectOpenValue){
						case 0:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.apps_trans_in));
							break;
						case 1:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.xunlei_in));
							break;
						case 2:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.xunlei_in));
							break;
						case 3:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.myown_in));
							break;
						case 4:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.scale_rotate_in));
							break;
						case 5:
							startAnimation(AnimationUtils.loadAnimation(
									this.getContext(), R.anim.shake));
							break;
						default:
							
							break;
					}
					mStatus = OPENING;
				} else {
					this.setVisibility(View.VISIBLE);
					mStatus = OPENED;
				}
				break;
			}
		}
	}

	/**
	 * Finishes animated transitions: CLOSING hides the view and becomes CLOSED, and OPENING
	 * becomes OPENED.
	 */
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (mStatus == CLOSING) {
			this.setVisibility(View.GONE);
			mStatus = CLOSED;
		} else {
			if (mStatus == OPENING) {
				mStatus = OPENED;
			}
		}
	}

	/**
	 * Acts only when OPENED. When animated, it starts the exit effect for values 0 to 5 and moves
	 * to CLOSING, and the view is hidden in onAnimationEnd. Without animation it is hidden and
	 * CLOSED immediately.
	 */
	public void close(boolean animated,int home_effectOpenValue) {
		switch (mStatus) {
		case OPENED:
			if (animated) {
				switch(home_effectOpenValue){
					case 0:
						startAnimation(AnimationUtils.loadAnimation(this.getContext(),
								R.anim.apps_trans_out));
						break;
					case 1:
						startAnimation(AnimationUtils.loadAnimation(this.getContext(),
								R.anim.xunlei_out));
						break;
					case 2:
						startAnimation(AnimationUtils.loadAnimation(
								this.getContext(), R.anim.myown_out));
						break;
					case 3:
						startAnimation(AnimationUtils.loadAnimation(this.getContext(),
								R.anim.scale_rotate_out));
						break;
					case 4:
						startAnimation(AnimationUtils.loadAnimation(this.getContext(),
								R.anim.scale_rotate_out));
						break;
					case 5:
						startAnimation(AnimationUtils.loadAnimation(this.getContext(),
								R.anim.hyperspace_in));
						break;
					default:
						
						break;
				}
				mStatus = CLOSING;
			} else {
				this.setVisibility(View.GONE);
				mStatus = CLOSED;
			}
			break;
		}
	}

	public boolean isOpened() {
		return mStatus == OPENED;
	}

	public int getState() {
		return mStatus;
	}
	
	/**
	 * The null checks let this be called before initUi has looked up the menu views; in that case
	 * it does nothing.
	 */
	public void setImageViewEnabled(Boolean flag){
		if ((mMenuImageLayout != null) && (res_menu_img != null)) {
			if (flag) {
				mMenuImageLayout.setEnabled(true);
				res_menu_img.setImageResource(R.drawable.gd_menu_more_overflow);
			} else {
				mMenuImageLayout.setEnabled(false);
				res_menu_img.setImageResource(R.drawable.res_menu_unenable);
			}
		}
	}
	
	public void updateUiWithTheme(){
		tabWidget = this.getTabWidget();
		tabWidget.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable("bottom_tabwidget_bg"));
		AlmostNexusSettingsHelper.getFunctionTabSetting(this.getContext());
		// The tab strip is always hidden here, so setShowTabs takes its reset branch.
		setShowTabs(false);
		updateWallpaper();
	}
	
	/**
	 * A setting that starts with the app's files directory path is loaded as a bitmap file; any
	 * other value is treated as a theme drawable name for LauncherDrawableHelper.
	 */
	public void updateWallpaper(){
		String name = AlmostNexusSettingsHelper.getDrawerBg(getContext());
		if (name.startsWith(getContext().getFilesDir().getPath())) {
			Drawable drawable = BitmapDrawable.createFromPath(name);
			this.setBackgroundDrawable(drawable);
		} else {
			this.setBackgroundDrawable(LauncherDrawableHelper.getBgDrawable(name));
		}	
	}
	
	/**
	 * When shown, each indicator is themed by child index 0 to 4, matching the addTab order; the
	 * home indicator keeps the icon set in initUi. When hidden, the view switches to tab 0 and
	 * clears the content padding.
	 */
	public void setShowTabs(boolean show) {
		int tabWidgetVisibility = show ? View.VISIBLE : View.GONE;
		tabWidget.setVisibility(tabWidgetVisibility);
		if (show) {
			// 应用程序
			View apps = tabWidget.getChildAt(0);
			apps.setBackgroundDrawable(LauncherDrawableHelper
					.getBgDrawable("bottom_tab_selector"));
			ImageView iv_apps = (ImageView) apps.findViewById(R.id.tab_icon);
			iv_apps.setImageDrawable(LauncherDrawableHelper
					.getBgDrawable("tabs_apps_selector"));
			((TextView) apps.findViewById(R.id.tab_title)).setVisibility(View.GONE);

			// 图片
			View pic = tabWidget.getChildAt(1);
			pic.setBackgroundDrawable(LauncherDrawableHelper
					.getBgDrawable("bottom_tab_selector"));

			ImageView iv_pic = (ImageView) pic.findViewById(R.id.tab_icon);
			iv_pic.setImageDrawable(LauncherDrawableHelper
					.getBgDrawable("tabs_pic_selector"));
			((TextView) pic.findViewById(R.id.tab_title)).setVisibility(View.GONE);

			// 首页
			View home = tabWidget.getChildAt(2);
			home.setBackgroundDrawable(LauncherDrawableHelper
					.getBgDrawable("bottom_tab_selector"));
			
			((TextView) home.findViewById(R.id.tab_title)).setVisibility(View.GONE);
			
			// 音乐
			View music = tabWidget.getChildAt(3);
			music.setBackgroundDrawable(LauncherDrawableHelper
					.getBgDrawable("bottom_tab_selector"));

			ImageView iv_music = (ImageView) music.findViewById(R.id.tab_icon);
			iv_music.setImageDrawable(LauncherDrawableHelper
					.getBgDrawable("tabs_music_selector"));
			((TextView) music.findViewById(R.id.tab_title)).setVisibility(View.GONE);
			
			// 视频
			View video = tabWidget.getChildAt(4);
			video.setBackgroundDrawable(LauncherDrawableHelper
					.getBgDrawable("bottom_tab_selector"));

			ImageView iv_video = (ImageView) video.findViewById(R.id.tab_icon);
			iv_video.setImageDrawable(LauncherDrawableHelper
					.getBgDrawable("tabs_video_selector"));
			((TextView) video.findViewById(R.id.tab_title)).setVisibility(View.GONE);

		} else {
			this.setCurrentTab(0);
			findViewById(android.R.id.tabcontent).setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * True on the apps tab, on the video tab, or on the picture or music tab while that layout's
	 * secondLay() returns true.
	 */
	public boolean judge(){
		return getCurrentTab()==APPS || (getCurrentTab()==PIC && mTabPicLayout.secondLay()) || (getCurrentTab()==MUSIC && mTabMusicLayout.secondLay()) || (getCurrentTab()==VIDEO);
	}
	
	/**
	 * Calls returnToFirstLay on the current picture or music tab only while its secondLay()
	 * returns false.
	 */
	public void setToFirst(){
		if(getCurrentTab()==PIC && mTabPicLayout.secondLay() == false){
				mTabPicLayout.returnToFirstLay();
		}else if(getCurrentTab()==MUSIC && mTabMusicLayout.secondLay() == false){
				mTabMusicLayout.returnToFirstLay();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so these observers exist by the time
	 * initUi registers them; each Handler binds to the looper of the thread that builds this view.
	 */
	private ContentObserver mImageObserver = new ContentObserver(new Handler()){
		public void onChange(boolean selfChange){
			mPicChanged = true;
			super.onChange(selfChange);
		}
	};
	
	private ContentObserver mAudioObserver = new ContentObserver(new Handler()){
		public void onChange(boolean selfChange){
			mMusicChanged = true;
			super.onChange(selfChange);
		}
	};
	
	private ContentObserver mVideoObserver = new ContentObserver(new Handler()){
		public void onChange(boolean selfChange){
			mVideoChanged = true;
			super.onChange(selfChange);
		}
	};

	
	/**
	 * Releases the child layouts' listeners and then the three observers. Any exception is
	 * printed, and every call after the one that failed is skipped.
	 */
	public void unRegisterSDCardListener(){
		try {
			mTabPicLayout.unRegister();
			mTabMusicLayout.unRegister();
			mTabVideoLayout.unRegister();
			getContext().getContentResolver().unregisterContentObserver(mImageObserver);
			getContext().getContentResolver().unregisterContentObserver(mAudioObserver);
			
			getContext().getContentResolver().unregisterContentObserver(mVideoObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}					
		}
}
