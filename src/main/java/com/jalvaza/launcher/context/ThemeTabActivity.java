/*
 * Builds a two-tab screen and shows the first tab on start. The first tab hosts
 * ThemeInsListActivity and the second hosts ThemeNotinsListActivity, and each tab is labelled by a
 * TextView inflated from the same tab layout. Below the tabs, one button opens MainTheme. The
 * other launches a separate store package when it is installed and otherwise opens SoftDialog.
 */
package com.jalvaza.launcher.context;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.context.SoftDialog;

public class ThemeTabActivity extends TabActivity {
	private TabHost tabHost;
	private Button download_more;
	private Button figure_store;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_theme);
		// setContentView runs first so that the host returned here is the one inside
		// tabhost_theme.
		tabHost=getTabHost();
		
		Intent intent1=new Intent(this,ThemeInsListActivity.class);
		LayoutInflater inflater=getLayoutInflater();
		// Each tab inflates its own TextView because a view can have only one parent, so one
		// instance cannot serve as both indicators.
		TextView view=(TextView)inflater.inflate(R.layout.tab_theme, null);
		view.setText(R.string.theme_installed);
		TabHost.TabSpec spec=tabHost.newTabSpec("tab1").setIndicator(view).setContent(intent1);
		tabHost.addTab(spec);
		
		TextView view1=(TextView)inflater.inflate(R.layout.tab_theme, null);
		view1.setText(R.string.theme_not_installed);
		Intent intent2=new Intent(this,ThemeNotinsListActivity.class);
		spec=tabHost.newTabSpec("tab2").setIndicator(view1).setContent(intent2);
		tabHost.addTab(spec);
		
		
		// Index 0 is the installed-themes tab, since it was added first.
		tabHost.setCurrentTab(0);
		
		download_more=(Button)findViewById(R.id.download_more);
		download_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ThemeTabActivity.this,MainTheme.class);
				startActivity(intent);
			}
		});
		
		
		figure_store=(Button)findViewById(R.id.figure_store);
		figure_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store package is launched directly only when it exists on the device;
				// otherwise SoftDialog is started with a softType extra instead.
				if(Utilities.checkPackageExist(ThemeTabActivity.this, "com.jalvaza.appstore")){
					Utilities.startActivity(ThemeTabActivity.this, "com.jalvaza.appstore");
				}else{
					Intent intent1=new Intent(ThemeTabActivity.this,SoftDialog.class);
					intent1.putExtra("softType", "shuzi");
					startActivity(intent1);
				}
			}
		});
	}
}
