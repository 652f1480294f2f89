/*
 * Shows the preview images of one not-installed theme APK in a gallery with a dot indicator, and
 * offers install or delete. onCreate reads packageName and apkName from the launching intent,
 * checks that the file name resolves inside the themes folder, loads the theme, and finishes with
 * a toast when that fails. Deleting broadcasts delete_theme so ThemeNotinsListActivity drops the
 * row, then removes the download record and the file and closes.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.jalvaza.launcher.common.theme.ThemeNotinsFactory;
import com.jalvaza.launcher.view.PreviewPager;
import com.jalvaza.store.downloadutill.CacheHoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 预览界面
 */
public class ThemeNotinsPreviewer extends Activity implements View.OnClickListener {

	private Theme mTheme;
	private Gallery mPreviewGallery;
	private PreviewPager mIndicator;

	private GalleryAdapter mAdapter;

	private String mPackageName;
	private String apkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_theme_previews);

		Button apply = (Button) findViewById(R.id.theme_preview_apply);
		apply.setOnClickListener(this);
		apply.setText(R.string.install_theme);

		Button delete = (Button) findViewById(R.id.theme_preview_delete);
		delete.setOnClickListener(this);
		delete.setText(R.string.delete_theme);

		mIndicator = (PreviewPager) findViewById(R.id.theme_preview_indicator);
		mPreviewGallery = (Gallery) findViewById(R.id.theme_preview_gallery);

		Intent intent = getIntent();
		mPackageName = intent.getStringExtra("packageName");
		apkName = intent.getStringExtra("apkName");

		String apkPath = "/sdcard/jalvaza_download/shangcheng/themes/";

		Context context = this;
		mTheme = isInDirectory(apkPath, apkName)
				? ThemeNotinsFactory.loadTheme(context, mPackageName, apkPath+apkName)
				: null;

		if (mTheme == null) {
			Toast.makeText(context, R.string.theme_not_exist, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// The default theme package cannot be deleted from here either.
		if (mPackageName.equals("com.jalvaza.launcher")) {
			findViewById(R.id.theme_preview_delete).setEnabled(false);

		}

		// The gallery shows the theme's preview drawables, and the indicator gets one dot per
		// preview.
		mAdapter = new GalleryAdapter(this, mTheme.getPreviews());
		mPreviewGallery.setAdapter(mAdapter);

		mIndicator.setTotalItems(mAdapter.getCount());
		mIndicator.setCurrentItem(0);
		mIndicator.setDotDrawable("func_pager_dots");
		// Keeps the indicator dot in step with the gallery's selected image.
		mPreviewGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				mIndicator.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	
	/**
	 * Compares canonical paths: with "ocean.apk" the target lies under the folder and the check
	 * passes, while "../ocean.apk" resolves to the parent folder and fails. The separator is
	 * appended so a sibling such as ".../themes2/x.apk" does not match the prefix. A null name
	 * passes; an IOException counts as outside.
	 */
	private static boolean isInDirectory(String dirPath, String name) {
		if (name == null) {
			return true;
		}
		try {
			String dir = new File(dirPath).getCanonicalPath();
			String target = new File(dirPath, name).getCanonicalPath();
			return target.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 安装或删除操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.theme_preview_apply:
			// installPackage receives only the file name, as on the list screen.
			Utilities.installPackage(this, apkName);
			break;
		case R.id.theme_preview_delete:
			new AlertDialog.Builder(this)
			.setMessage(R.string.ensure_delete_theme)
			.setPositiveButton(R.string.sure_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The broadcast goes out first so the list screen removes the row while the
					// file still exists.
					Intent in = new Intent("android.intent.action.delete_theme");
					String packageName = Utilities.getPackageNameByApk(getPackageManager(), apkName);
					in.putExtra("packageName", packageName);
					sendBroadcast(in);
					try {
						// The UI thread pauses 250 ms after the broadcast and before the file is
						// deleted.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//对已下载列表的删除
					int i = apkName.lastIndexOf(".");
					String key = apkName.substring(0,i);
					//如果已下载列表里有此主题的记录，去除
					if (CacheHoder.Alldownloaded.contains(key)) {
						CacheHoder.Alldownloaded.remove(key);
					}
					Utilities.deleteThemeFile(apkName);
					finish();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;

		default:
			break;
		}
	}

	private class GalleryAdapter extends ArrayAdapter<Drawable> {

		public GalleryAdapter(Context context, List<Drawable> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				// Each item is an ImageView inside a FrameLayout; the binding below relies on the
				// ImageView being the frame's first child.
				ImageView imageView = new ImageView(getContext());
				imageView.setBackgroundResource(R.drawable.theme_preview_bg);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				FrameLayout frameLayout = new FrameLayout(getContext());
				frameLayout.addView(imageView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
						Gravity.CENTER));

				view = frameLayout;

				// Gallery.LayoutParams make each item fill the gallery, so one preview shows at a
				// time.
				view.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
			} else {
				view = convertView;
			}

			((ImageView) ((FrameLayout) view).getChildAt(0))
					.setImageDrawable(getItem(position));

			return view;
		}

	}
}
