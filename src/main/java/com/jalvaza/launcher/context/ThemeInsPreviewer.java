/*
 * Shows a swipeable gallery of preview drawables for the theme package named by the "package"
 * extra, with a dot indicator that follows the selection, and buttons to apply or uninstall it.
 * Applying shows a non-cancelable dialog and sends a SET_THEME broadcast 100 ms later, and
 * THEME_APPLIED then closes the dialog, returns RESULT_OK and finishes. If this package is
 * removed, RE_THEME_DELETE is returned to ThemeInsListActivity. If the theme cannot be loaded, the
 * activity shows a toast and finishes without registering its receiver.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.theme.Theme;
import com.jalvaza.launcher.common.theme.ThemeInsFactory;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.view.PreviewPager;

import java.util.List;

public class ThemeInsPreviewer extends Activity implements View.OnClickListener {

	private PreviewPager mIndicator;
	private Gallery mPreviewGallery;
	private GalleryAdapter mAdapter;

	private String mPackageName;
	private Theme mTheme;
	private ProgressDialog mProgressDialog;

	/**
	 * One receiver handles both the removal filter and the applied filter.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// The full data string is compared, so for the package x.y only "package:x.y"
				// matches.
				if (mPackageName != null && ("package:" + mPackageName).equals(intent.getDataString())) {
					ThemeInsPreviewer.this.setResult(ThemeInsListActivity.RE_THEME_DELETE);
					finish();
				}
			} else if ("com.jalvaza.launcher.action.THEME_APPLIED".equals(action)) {
				// The applied broadcast is acted on only while this activity's own dialog is
				// showing.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
					Toast.makeText(ThemeInsPreviewer.this, R.string.theme_use_finish, Toast.LENGTH_SHORT).show();
					ThemeInsPreviewer.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_previews);
		findViewById(R.id.theme_preview_apply).setOnClickListener(this);
		findViewById(R.id.theme_preview_delete).setOnClickListener(this);

		mIndicator = (PreviewPager) findViewById(R.id.theme_preview_indicator);
		mPreviewGallery = (Gallery) findViewById(R.id.theme_preview_gallery);

		mPackageName = getIntent().getStringExtra("package");
		mTheme = ThemeInsFactory.loadTheme(this, mPackageName);
		if (mTheme == null) {
			Toast.makeText(this, R.string.theme_not_exist, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The same fixed package that the list protects cannot be uninstalled here either.
			if (mPackageName.equals("com.jalvaza.launcher")) {
				findViewById(R.id.theme_preview_delete).setEnabled(false);
				((Button) findViewById(R.id.theme_preview_delete)).setTextColor(getResources().getColor(
						R.color.gray_color));
			}

			// The theme already in use cannot be applied again.
			if (mPackageName.equals(AlmostNexusSettingsHelper.getUsingThemePkg(this))) {
				((Button) findViewById(R.id.theme_preview_apply)).setText(R.string.using_now);
				((Button) findViewById(R.id.theme_preview_apply)).setTextColor(getResources().getColor(
						R.color.gray_color));
				findViewById(R.id.theme_preview_apply).setEnabled(false);

			}
			mAdapter = new GalleryAdapter(this, mTheme.getPreviews());
			mPreviewGallery.setAdapter(mAdapter);

			// The indicator gets one dot per preview and starts at the first one.
			mIndicator.setTotalItems(mAdapter.getCount());
			mIndicator.setCurrentItem(0);
			mIndicator.setDotDrawable("func_pager_dots");

			mPreviewGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mIndicator.setCurrentItem(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(mBroadcastReceiver, filter);

			IntentFilter filter2 = new IntentFilter("com.jalvaza.launcher.action.THEME_APPLIED");
			registerReceiver(mBroadcastReceiver, filter2);
		}

	}

	@Override
	protected void onDestroy() {
		// the receiver is only registered when the theme was loaded
		if (mTheme != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_preview_apply:
			showProgressDialog();
			// Only the THEME_APPLIED branch of the receiver dismisses this dialog.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent("com.jalvaza.launcher.action.SET_THEME");
					i.putExtra("package", mPackageName);
					sendBroadcast(i);
				}
			}, 100);

			break;
		case R.id.theme_preview_delete:
			// The outcome comes back through the ACTION_PACKAGE_REMOVED branch of the receiver.
			Utilities.uninstallPackage(this, mPackageName);
			break;

		}
	}

	private void showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.theme_prompt);
		dialog.setMessage(getString(R.string.using_theme));
		dialog.setCancelable(false);
		dialog.show();
		mProgressDialog = dialog;
	}

	private class GalleryAdapter extends ArrayAdapter<Drawable> {

		public GalleryAdapter(Context context, List<Drawable> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout layout = null;

			// Each item is a FrameLayout wrapping one ImageView, and a recycled view reuses that
			// child at index 0.
			if (convertView == null) {
				ImageView view = new ImageView(getContext());
				view.setBackgroundResource(R.drawable.theme_preview_bg);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);

				layout = new FrameLayout(getContext());
				layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				Gallery.LayoutParams lp = new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(lp);
			} else {
				layout = (FrameLayout) convertView;
			}

			ImageView view = (ImageView) layout.getChildAt(0);
			view.setImageDrawable(getItem(position));

			return layout;
		}
	}

}
