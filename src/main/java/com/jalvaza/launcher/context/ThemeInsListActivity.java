/*
 * Lists the installed theme packages in a grid and lets the user apply, uninstall or preview each
 * one. onCreate starts a ThemeListLoader thread that loads each theme and appends it to mThemeList
 * on the UI thread, while ThemeAdapter binds the rows and queues CoverLoader jobs on the shared
 * WorkerPool. Finished covers come back through onCoverLoaded into the soft-reference icon cache.
 * ThemePkgReceiver keeps the list in step with package installs and removals, and its
 * THEME_APPLIED branch ends the apply wait. A change to the "ic" preference moves the in-use
 * marker.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.common.theme.Theme;
import com.jalvaza.launcher.common.theme.ThemeInsFactory;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.store.adapter.WorkerPool;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeInsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Result code that ThemeInsPreviewer sets when its package is removed; onActivityResult only
	 * refreshes the grid on it.
	 */
	public static final int RE_THEME_DELETE = 105;

	/**
	 * Request code for the previewer; onActivityResult switches on the result code, so this value
	 * is never checked there.
	 */
	public static final int RE_THEME_PREVIEW = 1000;

	private GridView mThemeGridView;
	private ArrayList<Theme> mThemeList;
	/**
	 * Covers are held through soft references so memory pressure can reclaim them; getView treats
	 * a cleared reference as a miss and queues a new load.
	 */
	private HashMap<Theme, SoftReference<Bitmap>> mIconCache;

	/**
	 * getView looks up a row's previous theme here to pull its pending loader out of the pool.
	 */
	private HashMap<Theme, CoverLoader> mCoverLoaders;

	private ThemePkgReceiver mThemePkgReceiver;
	private ThemeAdapter mAdapter;

	private ThemeListLoader mThemeListLoader;
	private ProgressDialog mProgressDialog;

	private SharedPreferences mThemeSp;
	/**
	 * Package of the applied theme; the row that matches it gets a disabled apply button and a
	 * visible in-use marker.
	 */
	private String mThemeUsing;
	/**
	 * Set when the theme in use is uninstalled rather than replaced; it makes onResume show the
	 * change_default_theme dialog and stops applyCompeleted from finishing.
	 */
	private boolean mUsingThemeDelete;
	private WorkerPool mThreadPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_theme_list);

		mThreadPool = WorkerPool.getInstance();

		mThemeGridView = (GridView) findViewById(R.id.theme_list_grid);
		mThemeGridView.setOnItemClickListener(this);

		mThemeList = new ArrayList<Theme>();
		mIconCache = new HashMap<Theme, SoftReference<Bitmap>>();
		mCoverLoaders = new HashMap<Theme, ThemeInsListActivity.CoverLoader>();

		mThemeUsing = AlmostNexusSettingsHelper.getUsingThemePkg(this);
		mAdapter = new ThemeAdapter(this, mThemeList);
		// mThemeList is the adapter's backing list and is changed directly, so every change must
		// be followed by refreshList or notifyDataSetChanged.
		mAdapter.setNotifyOnChange(false);
		mThemeGridView.setAdapter(mAdapter);

		mThemePkgReceiver = new ThemePkgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(mThemePkgReceiver, filter);

		IntentFilter filter2 = new IntentFilter("com.jalvaza.launcher.action.THEME_APPLIED");
		// The same receiver is registered twice; onReceive tells the two filters apart by action.
		registerReceiver(mThemePkgReceiver, filter2);

		SharedPreferences sp = getSharedPreferences("theme_config", MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		mThemeSp = sp;

		mThemeListLoader = new ThemeListLoader(this);
		new Thread(mThemeListLoader).start();

	}

	@Override
	protected void onDestroy() {
		if (mThemeListLoader != null) {
			// The flag is checked only between packages, so a theme that is already loading still
			// finishes.
			mThemeListLoader.mStopped = true;
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// Listeners are removed before the fields are nulled, so no later callback can reach the
		// cleared collections.
		mThemeSp.unregisterOnSharedPreferenceChangeListener(this);

		unregisterReceiver(mThemePkgReceiver);

		mThemeList.clear();
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
		mIconCache.clear();
		mCoverLoaders.clear();
		mThemeList = null;
		mIconCache = null;
		mCoverLoaders = null;

		Handler handler = mThemeGridView.getHandler();
		if (handler != null) {
			// A null token removes every pending runnable, including the 5 s apply fallback and
			// the 10 s cancel enabler, before mThemeGridView is nulled.
			handler.removeCallbacksAndMessages(null);
		}
		mThemeGridView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After the uninstaller returns from removing the theme in use, the spinner stays up until
		// THEME_APPLIED or the timeout arrives.
		if (mUsingThemeDelete && mProgressDialog == null) {
			showProgressDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK means the previewer applied a theme, so this list closes as well.
		switch (resultCode) {
		case Activity.RESULT_OK:
			mAdapter.notifyDataSetChanged();
			finish();
			break;
		case RE_THEME_DELETE:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread so that the loader thread can call it too.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_theme_apply:
			// getView stores the row's package name in the button tag.
			String packageName = (String) v.getTag();

			showProgressDialog();

			// The SET_THEME broadcast goes out 100 ms after the dialog is shown.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent("com.jalvaza.launcher.action.SET_THEME");
					intent.putExtra("package", packageName);
					intent.putExtra("from_launcher", true);
					sendBroadcast(intent);
				}
			}, 100);

			// Fallback after 5000 ms; the activity is the token, so the
			// removeCallbacksAndMessages(this) in applyCompeleted cancels it when THEME_APPLIED
			// comes first.
			mThemeGridView.getHandler().postAtTime(new Runnable() {

				@Override
				public void run() {
					applyCompeleted();
				}
			}, ThemeInsListActivity.this, SystemClock.uptimeMillis() + 5000);

			break;
		case R.id.item_theme_delete:

			String packageNameDe = (String) v.getTag();

			// The list is updated later, when the removal broadcast reaches ThemePkgReceiver.
			Utilities.uninstallPackage(this, packageNameDe);

			break;
		}
	}

	/**
	 * The first of THEME_APPLIED or the 5 s fallback dismisses the dialog and finishes; any later
	 * call finds no dialog and only clears mUsingThemeDelete.
	 */
	private void applyCompeleted() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Toast.makeText(this, R.string.theme_use_finish, Toast.LENGTH_SHORT).show();

			mThemeGridView.getHandler().removeCallbacksAndMessages(this);
			if (!mUsingThemeDelete) {
				finish();
			}
		}
		mUsingThemeDelete = false;
	}

	private void showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(R.string.theme_prompt);
		if (mUsingThemeDelete) {
			dialog.setMessage(getString(R.string.change_default_theme));
		} else {
			dialog.setMessage(getString(R.string.using_theme));
		}
		dialog.setCancelable(false);
		dialog.show();
		mProgressDialog = dialog;

		// delay cancel 10s
		Handler handler = mThemeGridView.getHandler();
		// The handler is null while the grid is detached, and then the dialog is never made
		// cancelable.
		if (handler != null)
			handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.setCancelable(true);
					}
				}
			}, ThemeInsListActivity.this, SystemClock.uptimeMillis() + 10000);
	}

	/**
	 * Linear search by package name that removes the first match; an unknown or null package
	 * changes nothing.
	 */
	private void removePackage(String pkg) {
		if (pkg != null) {
			Theme toRemove = null;
			for (Theme theme : mThemeList) {
				if (theme.getPackageName().equals(pkg)) {
					toRemove = theme;
					break;
				}
			}

			if (toRemove != null) {
				mThemeList.remove(toRemove);
				refreshList();
			}
		}
	}

	private void addPackage(String pkg) {
		Theme newTheme = ThemeInsFactory.loadTheme(this, pkg);
		// A newly installed theme goes to the top at index 0; the receiver calls this on the main
		// thread, so notifying directly is enough.
		mThemeList.add(0, newTheme);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, ThemeInsPreviewer.class);
		// The previewer reads the package name from the "package" extra.
		intent.putExtra("package", ((Theme) parent.getItemAtPosition(position)).getPackageName());
		startActivityForResult(intent, RE_THEME_PREVIEW);
	}

	/**
	 * The holder is kept under the TAG_VIEWHOLDER key so that the plain tag can hold the bound
	 * Theme.
	 */
	private static class ViewHolder {
		ImageView preview;
		TextView name;
		Button apply;
		Button delete;
		View using;
	}

	private class ThemeAdapter extends ArrayAdapter<Theme> {

		private LayoutInflater mInflater;

		public ThemeAdapter(Context context, List<Theme> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View content;
			ViewHolder holder;
			if (convertView == null) {
				content = mInflater.inflate(R.layout.item_theme, null);
				holder = new ViewHolder();
				holder.preview = (ImageView) content.findViewById(R.id.item_theme_cover);
				holder.name = (TextView) content.findViewById(R.id.item_theme_name);
				holder.apply = (Button) content.findViewById(R.id.item_theme_apply);
				holder.delete = (Button) content.findViewById(R.id.item_theme_delete);
				holder.delete.setText(R.string.uninstall);
				holder.using = (View) content.findViewById(R.id.item_theme_using);
				content.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				content = convertView;
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			}

			// The plain tag is the theme last bound to this view, so the cover is reloaded only
			// when a recycled view gets a different theme; onCoverLoaded relies on this tag
			// through findViewWithTag.
			Theme oldTheme = (Theme) content.getTag();
			Theme theme = getItem(position);
			if (oldTheme != theme) {
				if (oldTheme != null) {
					CoverLoader oldLoader = mCoverLoaders.get(oldTheme);
					if (oldLoader != null) {
						mThreadPool.remove(oldLoader);
						mCoverLoaders.remove(theme);
					}
				}

				Bitmap b = null;
				SoftReference<Bitmap> bitmapReference = mIconCache.get(theme);
				if (bitmapReference != null) {
					b = bitmapReference.get();
				}
				// On a miss or a reclaimed bitmap, the placeholder is shown and a load is queued.
				if (b == null) {
					CoverLoader loader = new CoverLoader();
					loader.theme = theme;
					mThreadPool.execute(loader);
					holder.preview.setImageResource(R.drawable.theme_loading);
					holder.preview.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					holder.preview.setImageBitmap(b);
				}
			}

			holder.name.setText(theme.getThemeName());
			holder.apply.setTag(theme.getPackageName());
			holder.apply.setOnClickListener(ThemeInsListActivity.this);

			if (theme.getPackageName().equals(mThemeUsing)) {
				holder.apply.setTextColor(Color.parseColor("#787878"));
				holder.apply.setEnabled(false);
				holder.apply.setText(R.string.theme_used);
				holder.using.setVisibility(View.VISIBLE);

			} else {
				holder.apply.setText(R.string.use_theme);
				holder.apply.setEnabled(true);
				holder.apply.setTextColor(Color.parseColor("#ffffff"));
				holder.using.setVisibility(View.GONE);
			}

			holder.delete.setTag(theme.getPackageName());
			holder.delete.setOnClickListener(ThemeInsListActivity.this);

			// The row for this fixed package, the default in onSharedPreferenceChanged, cannot be
			// uninstalled from the list.
			if (theme.getPackageName().equals("com.jalvaza.launcher")) {
				holder.delete.setEnabled(false);
				holder.delete.setTextColor(Color.parseColor("#787878"));
			} else {
				holder.delete.setEnabled(true);
				holder.delete.setTextColor(Color.parseColor("#ffffff"));
			}

			content.setTag(theme);
			return content;
		}
	}

	private class ThemeListLoader implements Runnable {
		final WeakReference<Context> mContext;
		volatile boolean mStopped;

		public ThemeListLoader(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		public void run() {
			Context context = mContext.get();
			if (context != null) {
				PackageManager pm = context.getPackageManager();

				Intent intent = new Intent("com.jalvaza.launcher.ACTION_THEME");

				List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				int i = 0;
				// The list reference is captured here, so adds that are still queued after
				// onDestroy nulls mThemeList go to the old list.
				final List<Theme> themes = mThemeList;

				for (ResolveInfo ri : resolveInfos) {

					if (mStopped) {
						break;
					}
					// Packages whose theme fails to load (a null result) are skipped and do not
					// count towards the batch.
					final Theme theme = ThemeInsFactory.loadTheme(ThemeInsListActivity.this, ri.activityInfo.packageName);
					if (theme != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								themes.add(theme);
							}
						});

						// The adds are posted before the refresh, so the refresh runs after them.
						// With 14 themes, the grid refreshes after 6, after 12, and once more
						// after the loop.
						if (++i >= 6) {
							i = 0;
							refreshList();
						}
					}
				}
				refreshList();
				// Clearing the field lets onDestroy skip stopping a loader that has already
				// finished.
				mThemeListLoader = null;
			}
		}
	}

	private class ThemePkgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jalvaza.launcher.action.THEME_APPLIED".equals(action)) {
				applyCompeleted();
			} else {
				// The data string has the form "package:a.b", and stripping the prefix leaves
				// "a.b".
				String pkg = intent.getDataString().substring("package:".length());
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					if (ThemeInsFactory.isTheme(ThemeInsListActivity.this, pkg)) {
						addPackage(pkg);
					}
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

					// EXTRA_REPLACING marks an update, so only a real uninstall of the theme in
					// use sets the flag; replaced broadcasts match neither branch.
					if (pkg.equals(mThemeUsing) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
						mUsingThemeDelete = true;
					}

					removePackage(pkg);
				}
			}
		}
	}

	private class CoverLoader implements Runnable {

		Theme theme;

		@Override
		public void run() {
			// Scaling runs on a pool thread, and only the result is handed to the UI thread.
			Bitmap b = Utilities.drawableScaleBitmap(theme.getThemeCover(), ThemeInsListActivity.this);
			onCoverLoaded(theme, b);
			theme = null;
		}
	}

	private void onCoverLoaded(final Theme theme, final Bitmap bitmap) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mThemeGridView != null) {
					// If no row is still tagged with this theme, because it scrolled away or was
					// rebound, the bitmap is dropped and not cached.
					View view = mThemeGridView.findViewWithTag(theme);
					if (view != null) {
						ImageView preview = (ImageView) view.findViewById(R.id.item_theme_cover);
						preview.setImageBitmap(bitmap);
						mIconCache.remove(theme);
						mIconCache.put(theme, new SoftReference<Bitmap>(bitmap));
					}
				}
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("ic")) {
			// The fixed package name is the fallback when the key has no value.
			mThemeUsing = sharedPreferences.getString(key, "com.jalvaza.launcher");
			refreshList();
		}
	}
}
