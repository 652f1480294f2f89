/*
 * Shows three swipeable lists and a sliding cursor under three tab labels. The first list uses
 * BRWidgetAdapter, the second lists installed widget providers from non-system packages with an
 * uninstall button, and the third lists plugins that are not installed with an install button.
 * onCreate fills unsystemWidget and otherWidget first, then sets up the cursor, the tabs and the
 * ViewPager. The pager reports an unbounded page count and maps positions onto the three lists by
 * modulo, while currIndex records the selected list for the cursor animation and tab clicks. Every
 * resume after the first reloads both lists.
 */
package com.jalvaza.appwidgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.download.DownloadHelper;
import com.jalvaza.launcher.download.DownloadWorker;
import com.jalvaza.launcher.download.RedirectRequest;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WidgetManagerActivity extends Activity {
	private PackageManager packageManager;
	private AppWidgetManager appWidgetManager;
	private Button btnMore;
	private WidgetAdapter systemWidgetAdapter;
	private OtherWidgetAdapter otherWidgetAdapter;
	/**
	 * Providers whose package Utilities.isSystemApp reports as non-system; getUnSystemWidget
	 * rebuilds it and WidgetAdapter reads it by position.
	 */
	private final ArrayList<AppWidgetProviderInfo> unsystemWidget = new ArrayList<AppWidgetProviderInfo>();
	/**
	 * Plugin entries to offer for install. getOtherWidget only appends to it, so callers must
	 * clear it first or entries repeat.
	 */
	private final ArrayList<OtherItem> otherWidget = new ArrayList<OtherItem>();
	private TextView btnJalvaZa;
	private TextView btnSystem;
	private TextView btnNotInstall;
	
	private ViewPager mViewPager ;
	private List<View> viewsList;
	private ListView listJalvaZa;
	private ListView listSystem;
	private ListView listNotInstall;
	
	private ImageView cursor; // 动画图片
    private int bmpW; // 动画图片宽度
    private int offset = 0; // 动画图片偏移量
    private int currIndex = 0; // 当前页卡编号
    
    /**
     * True from onCreate until the first onResume, so that first resume skips reloading data
     * onCreate has just loaded.
     */
    private boolean mOnCreate;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOnCreate = true;
		setContentView(R.layout.widgetmanager_layout);
		appWidgetManager = AppWidgetManager.getInstance(this);
		packageManager = getPackageManager();
		btnMore = (Button) findViewById(R.id.btn_more);

		// Opens MainTheme with the extra "which" set to 2.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.putExtra("which", 2);
				intent2.setClass(WidgetManagerActivity.this, MainTheme.class);
				startActivity(intent2);
			}
			
		});

		// Data is gathered before InitViewPager so the adapters have rows when the lists are first
		// laid out.
		getUnSystemWidget();
		getOtherWidget();
		
		// InitImageView must run before InitViewPager: MyOnPageChangeListener, created there,
		// computes its step sizes from offset and bmpW when it is constructed.
		InitImageView();
		InitTextView();
		InitViewPager();
	}

	/**
	 * Clears the list and then keeps each installed provider whose package is not a system app.
	 * Because it clears first, repeated calls do not duplicate entries, but the list views still
	 * need notifyDataSetChanged afterwards.
	 */
	private void getUnSystemWidget() {
		List<AppWidgetProviderInfo> systemWidget = appWidgetManager
				.getInstalledProviders();
		unsystemWidget.clear();
		for (int i = 0; i < systemWidget.size(); i++) {
			AppWidgetProviderInfo appinfo = systemWidget.get(i);
			if (!Utilities.isSystemApp(packageManager,
					appinfo.provider.getPackageName())) {
				unsystemWidget.add(appinfo);
			}
		}
	}
	
	/**
	 * Adds the weather plugin entry only while its package is absent. This method never clears
	 * otherWidget.
	 */
	private void getOtherWidget() {
		Resources res = getResources();
		if (!Utilities.checkPackageExist(this, "sina.mobile.tianqitong.simple") ) {
			otherWidget.add(new OtherItem(res,getString(R.string.tianqitong_plug),R.drawable.ic_weather, "sina.mobile.tianqitong.simple"));
		}
	}
	
	/**
	 * Each tab label carries the index of the list it selects: 0, 1 and 2.
	 */
	private void InitTextView() {
		btnJalvaZa = (TextView) findViewById(R.id.btnbr);
		btnSystem = (TextView) findViewById(R.id.btnsystem);
		btnNotInstall = (TextView) findViewById(R.id.btnno);
		
		btnJalvaZa.setOnClickListener(new MyOnClickListener(0));
		btnSystem.setOnClickListener(new MyOnClickListener(1));
		btnNotInstall.setOnClickListener(new MyOnClickListener(2));
	}
	
	private void InitViewPager() {
		Drawable drawable = this.getResources().getDrawable(R.drawable.widget_divline);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		viewsList = new ArrayList<View>();
		
		listJalvaZa = new ListView(this);
		BRWidgetAdapter brWidgerAdapter = new BRWidgetAdapter(this,this);
		listJalvaZa.setAdapter(brWidgerAdapter);
		// A transparent cache colour hint keeps ListView from painting a solid background behind
		// rows while scrolling.
		listJalvaZa.setCacheColorHint(0);
		listJalvaZa.setDivider(drawable);   
		listJalvaZa.setDividerHeight(2);
		
		listSystem = new ListView(this);
		systemWidgetAdapter = new WidgetAdapter();
		listSystem.setAdapter(systemWidgetAdapter);
		listSystem.setCacheColorHint(0);
		listSystem.setDivider(drawable);   
		listSystem.setDividerHeight(2);
		
		listNotInstall = new ListView(this);
		otherWidgetAdapter = new OtherWidgetAdapter();
		listNotInstall.setAdapter(otherWidgetAdapter);
		listNotInstall.setCacheColorHint(0);
		listNotInstall.setDivider(drawable);   
		listNotInstall.setDividerHeight(2);
		
		viewsList.add(listJalvaZa);
		viewsList.add(listSystem);
		viewsList.add(listNotInstall);
		mViewPager.setAdapter(new MyPagerAdapter(viewsList));
		// Starting far from zero leaves room to swipe left. 30 % 3 = 0, so the first list is shown
		// first.
		mViewPager.setCurrentItem(30);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Centres the slider bitmap within one third of the screen width. For example, a 720 px screen
	 * and a 60 px bitmap give offset = (240 - 60) / 2 = 90.
	 */
	private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.widget_slider).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW / 3 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        
    }
	
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Subtracting currIndex from the current position finds the first page of the current
			// group of three, and adding index picks the tab's page. For example, at position 31
			// with currIndex 1, tapping tab 2 goes to 31 - 1 + 2 = 32.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - currIndex + index);			
		}
		
	};
	
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			// An effectively unlimited count lets the user keep swiping in either direction around
			// the three lists.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// the pager reports an unbounded count, so map the position back onto the three pages
			if (position >= mListViews.size() - 1) {
				// Positions 0 and 1 pass through unchanged and every larger one wraps. For
				// example, 31 % 3 = 1 selects the second list.
				position = position % mListViews.size();
			}
			// destroyItem leaves pages attached, so adding a list that already has a parent
			// throws. The exception is caught here, and the same list view is still returned as
			// the page key.
			try {
				((ViewPager) container).addView(mListViews.get(position), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself, so identity comparison suffices.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	};
		
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * one is the distance between the cursor's positions over adjacent tabs and two spans two
         * tabs. With offset 90 and bmpW 60, one = 240 and two = 480.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			Logger.i("POS","arg0======"+position);
			// Reduces the unbounded pager position to the list index: 0, 1 or 2.
			int pos = position % viewsList.size();
			Logger.i("POS","pos===="+pos);
			
			// Each case animates the cursor from the slot of the previous list (currIndex) to the
			// slot of the new one and highlights the new tab's label. The animation stays null
			// when the previous list is the same one.
			switch (pos) {
			case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			btnJalvaZa.setTextColor(Color.parseColor("#0bb2ff"));
			btnSystem.setTextColor(Color.parseColor("#4f4f4f"));
			btnNotInstall.setTextColor(Color.parseColor("#4f4f4f"));
			break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				btnJalvaZa.setTextColor(Color.parseColor("#4f4f4f"));
    			btnSystem.setTextColor(Color.parseColor("#0bb2ff"));
    			btnNotInstall.setTextColor(Color.parseColor("#4f4f4f"));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				btnJalvaZa.setTextColor(Color.parseColor("#4f4f4f"));
    			btnSystem.setTextColor(Color.parseColor("#4f4f4f"));
    			btnNotInstall.setTextColor(Color.parseColor("#0bb2ff"));
				break;
			default:
				break;
			}
			// Updated only after the animation is chosen, because its starting point depends on
			// the old value.
			currIndex = pos;
			// If no animation was created, the null-reference exception from the next line is
			// caught here and the cursor is left where it is.
			try {
				animation.setFillAfter(true);// true:图片停在动画结束位置
				animation.setDuration(300);
				cursor.startAnimation(animation);
			} catch (Exception e) {
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	};
		
		/**
		 * A row in the not-installed list. An image id of -1 leaves the image null, so the row
		 * shows no icon.
		 */
		private class OtherItem {
			public final String text;

			public final Drawable image;

			public OtherItem(Resources res, String textName, int imageResourceId, String packageName) {
				text = textName;
				if (imageResourceId != -1) {
					image = res.getDrawable(imageResourceId);
				} else {
					image = null;
				}
			}
		}
		
		/**
		 * Binds unsystemWidget rows into a shared item layout, reusing inflated rows through a
		 * GridHolder stored in the view tag.
		 */
		private class WidgetAdapter extends BaseAdapter {
			

			public WidgetAdapter() {
				super();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public int getCount() {
				return unsystemWidget.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final AppWidgetProviderInfo appinfo = unsystemWidget
						.get(position);
				GridHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(
							WidgetManagerActivity.this).inflate(
							R.layout.widgetitem_layout, null);
					holder = new GridHolder();
					
					holder.name = (TextView) convertView
							.findViewById(R.id.txt_widgetname);
					holder.btndel = (Button) convertView
							.findViewById(R.id.btn_usewidget);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.img_widgeticon);
					holder.bg = (RelativeLayout)convertView.findViewById(R.id.widgetitem_layout);
					convertView.setTag(holder);
				} else {
					holder = (GridHolder) convertView.getTag();
				}
                final String packageName = appinfo.provider.getPackageName();
				holder.name.setText(appinfo.label);
				Drawable d = null;
				// The icon id belongs to the provider's own package, so it is resolved through
				// that package's resources. If the package or drawable is not found, d stays null
				// and the icon background is cleared.
				try {
					d = packageManager.getResourcesForApplication(packageName)
							.getDrawable(appinfo.icon);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Even and odd rows get different background colours to form stripes.
				if ((position % 2) == 0) {			
					holder.bg.setBackgroundColor(Color.parseColor("#EFEEE9"));			
				} else {
					holder.bg.setBackgroundColor(Color.parseColor("#E3E0DB"));			
				}
				holder.icon.setBackgroundDrawable(d);
				holder.btndel
						.setText(getString(R.string.uninstall_space));
				// The listener is rebound on every bind because a recycled row would otherwise
				// keep the previous row's package. It asks the system to uninstall through
				// ACTION_DELETE with a package: URI.
				holder.btndel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("package:" + packageName);
						Intent intent = new Intent(Intent.ACTION_DELETE, uri);
						startActivity(intent);
					}
					
				});
				return convertView;
			}

			private class GridHolder {
				TextView name;
				Button btndel;
				ImageView icon;
				RelativeLayout bg;
			}

		}

		/**
		 * Binds otherWidget rows into the same item layout as WidgetAdapter, with an install
		 * button in place of uninstall.
		 */
		private class OtherWidgetAdapter extends BaseAdapter {

			public OtherWidgetAdapter() {
				super();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public int getCount() {
				return otherWidget.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final OtherItem otherItem = otherWidget.get(position);
				GridHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(
							WidgetManagerActivity.this).inflate(
							R.layout.widgetitem_layout, null);
					holder = new GridHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.txt_widgetname);
					holder.btndel = (Button) convertView
							.findViewById(R.id.btn_usewidget);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.img_widgeticon);
					holder.bg = (RelativeLayout)convertView.findViewById(R.id.widgetitem_layout);
					convertView.setTag(holder);
				} else {
					holder = (GridHolder) convertView.getTag();
				}
				if ((position % 2) == 0) {			
					holder.bg.setBackgroundColor(Color.parseColor("#f8f8f8"));			
				} else {
					holder.bg.setBackgroundColor(Color.parseColor("#e8e8e8"));			
				}
				holder.name.setText(otherItem.text);
				holder.icon.setBackgroundDrawable(otherItem.image);
				holder.btndel.setText(getString(R.string.install_space));
				holder.btndel.setEnabled(true); 
				holder.btndel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Context context = WidgetManagerActivity.this;
						// A status of 0 is treated as no network: a toast is shown and no download
						// starts.
						if ( LauncherHttpService.checkNetworkStatus(context) == 0) {	
							Toast.makeText(context,
									context.getString(R.string.net_false), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						startDownload();
					}
					
				});
				return convertView;
			}

			private class GridHolder {
				TextView name;
				Button btndel;
				ImageView icon;
				RelativeLayout bg;
			}

		}
		
		/**
		 * Returns early on the first resume, because onCreate has already loaded the lists. Later
		 * resumes refresh them so that widgets installed or removed elsewhere are reflected.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			if (mOnCreate) {
				mOnCreate =false;
				return ;
			}
			// getUnSystemWidget clears its own list, but otherWidget must be cleared here before
			// getOtherWidget appends. Both adapters are then told to redraw.
			getUnSystemWidget();
			otherWidget.clear();
			getOtherWidget();
			systemWidgetAdapter.notifyDataSetChanged();
			otherWidgetAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Installs the plugin APK directly when a copy already exists under the fixed download
		 * folder on external storage. Otherwise it queues a download worker on DownloadPool that
		 * targets the same folder and file name.
		 */
		private void startDownload() {
			File file = new File("/sdcard/jalvaza_download/folderapp/" + getString(R.string.tianqitong_plug) + ".apk");
			if (file.exists()) {
				CommTool.InstallFile(file, this);
			} else {
				DownloadWorker worker = DownloadHelper.getDownloadWorker(this, 
						getString(R.string.download_tianqitong),
						getString(R.string.tianqitong_plug) + ".apk", 
						"/jalvaza_download/folderapp/", 
						new RedirectRequest("http://downloads.example/download/get/tqt"));
				DownloadPool.getInstance().execute(worker);
			}
		}
}
