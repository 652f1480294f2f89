/*
 * Shows six full-screen intro images in a ViewPager, with one dot per image in a row below. The
 * adapter reports Integer.MAX_VALUE pages and folds large positions back onto the six views with a
 * modulo, so swiping forward never ends. The listener marks the current dot and watches the folded
 * index. After page 5 has been seen, landing on index 0 again finishes the activity with RESULT_OK
 * and records the guide through the settings helper. The Back and Home keys are swallowed, so
 * swiping through is the way out.
 */
package com.jalvaza.launcher;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GuidePage extends Activity {

	/** 底部小圆点图片 */
	ImageView[] imageViews;

	/** 用于包裹小圆点ImageView的View */
	ViewGroup group;
	ImageView imageView;

	ViewGroup main;
	/** 左右滑动的ViewPager */
	private ViewPager mViewPager;

	/** 可滑动的引导页View */
	private List<View> viewsList;

	/**
	 * Becomes true on reaching index 5 and never resets, so only a later visit to index 0 closes
	 * the guide.
	 */
	private boolean flag = false;

	public static final String LauncherPREFERENCES = "LauncherPREFERENCES";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getLayoutInflater();
		viewsList = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			viewsList.add(getIntrView(i));
		}
		imageViews = new ImageView[viewsList.size()];
		ViewGroup main = (ViewGroup) inflater.inflate(R.layout.guide_layout, null);
		ViewGroup group = (ViewGroup) main.findViewById(R.id.guideViewGroup);
		mViewPager = (ViewPager) main.findViewById(R.id.guidePager);
		for (int i = 0; i < viewsList.size(); i++) {
			imageView = new ImageView(this);
			// Each dot is 20 by 20 pixels, with 10 pixels of padding left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(10, 0, 10, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.pagedot_selected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.pagedot_normal);
			}
			group.addView(imageView);
		}
		setContentView(main);
		mViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		mViewPager.setOnPageChangeListener(new MyListener());

	}

	/**
	 * Indexes 0 to 5 get introduction1 to introduction6 as background; any other index returns an
	 * empty ImageView.
	 */
	private View getIntrView(int i) {
		ImageView im = new ImageView(this);
		switch (i) {
			case 0: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction1);
				im.setBackgroundDrawable(dabg);
				break;
			}
			case 1: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction2);
				im.setBackgroundDrawable(dabg);
			}
				break;
			case 2: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction3);
				im.setBackgroundDrawable(dabg);
			}
				break;
			case 3: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction4);
				im.setBackgroundDrawable(dabg);
			}
				break;
			case 4: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction5);
				im.setBackgroundDrawable(dabg);
			}
				break;
			case 5: {
				Drawable dabg = getResources().getDrawable(R.drawable.introduction6);
				im.setBackgroundDrawable(dabg);
			}
				break;
			default:
				break;
		}

		return im;
	}

	/**
	 * ViewPager的适配器
	 * 
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The huge count lets the pager scroll forward without end; real pages are picked by
			// position modulo six.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Only positions of 5 or more are folded and removed; for example, position 8 removes view
		 * 8 % 6 = 2.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position >= viewsList.size() - 1) {
				int newPosition = position % viewsList.size();
				((ViewPager) container).removeView(viewsList.get(newPosition));
			}
		}

		/**
		 * Positions below 5 are used directly, and from 5 up they are folded, e.g. position 7
		 * gives view 1.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			if (position >= viewsList.size() - 1) {
				int newPosition = position % viewsList.size();
				position = newPosition;
			}

			// Any exception from addView is ignored, and the same view is still returned as the
			// page key.
			try {
				((ViewPager) container).addView(viewsList.get(position), 0);
			} catch (Exception e) {
			}
			return viewsList.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means the pager saves no state for this adapter.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int arg0) {
			// 设置底部小点选中状态
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0 % viewsList.size()].setBackgroundResource(R.drawable.pagedot_selected);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.pagedot_normal);
				}
			}
			// Folds the pager position to a page index, for example position 12 gives 0.
			int pos = arg0 % viewsList.size();
			Logger.i("POS", "pos====" + pos);
			// For example, swiping from position 5 to 6 sets flag at 5, then 6 % 6 = 0 calls
			// startLauncher.
			switch (pos) {
				case 0:
					if (flag) {
						startLauncher();
					}
					break;
				case 5:
					flag = true;
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Marks the result OK and stores the guide state before closing, so the caller can tell the
	 * guide was completed.
	 */
	private void startLauncher() {
		setResult(RESULT_OK);
		AlmostNexusSettingsHelper.setGuidePageIndex(this);
		finish();
	}

	/**
	 * Back and Home return true here and in dispatchKeyEvent, so neither key leaves the guide.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
