package com.jalvaza.store.context;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.jalvaza.launcher.R;

/**
 * The online store: a TabHost (id Theme_select, which the tab screens look up through
 * getParent()) hosting the desktop themes, plug-ins, topics and live wallpapers. The extra
 * "which" (1 themes, 2 plug-ins, 3 topics, 4 wallpapers) picks the first tab shown.
 * It is an ActivityGroup because TabActivity insists on the id android:id/tabhost.
 * The screens switch to tab 4, the account page, when nobody is logged in; here that is the
 * stand-in AccountPage, through which nobody can log in.
 */
public class MainTheme extends ActivityGroup {
	/** Device fields for the store requests when Launcher has not set its own. */
	public static String sImei;
	public static String sChannelId;
	public static String sVersion;

	private static MainTheme sInstance;

	private TabHost mTabHost;
	private View mMaskLayer;

	public static Context getInstance() {
		return sInstance;
	}

	/** Dims the store while a category popup of a tab screen is open. */
	public static void showMaskLayer(boolean show) {
		if (sInstance != null) {
			sInstance.mMaskLayer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		sInstance = this;
		sChannelId = getString(R.string.channel_id);
		sVersion = getString(R.string.versionName);
		setContentView(R.layout.theme_main);
		mMaskLayer = findViewById(R.id.mask_layer);
		mTabHost = (TabHost) findViewById(R.id.Theme_select);
		mTabHost.setup(getLocalActivityManager());
		addTab("theme", R.string.launcher_theme, DeskTheme.class);
		addTab("plug", R.string.plug_expand_title, PlugExpand.class);
		addTab("zhuanti", R.string.characteristic_zhuanti, ZhuantiActivity.class);
		addTab("wallpaper", R.string.live_wallpaper, Wallpaper.class);
		addTab("account", R.string.account_page, AccountPage.class);
		mTabHost.setCurrentTab(getIntent().getIntExtra("which", 1) - 1);
	}

	private void addTab(String tag, int label, Class<?> cls) {
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, cls)));
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
}
