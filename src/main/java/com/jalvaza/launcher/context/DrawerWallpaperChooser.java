/*
 * Lets the user pick an app-drawer background from drawables named in a string array, previewing
 * the full image as the gallery selection moves and saving the chosen name through the settings
 * helper. findWallpapers fills three parallel lists before the gallery adapter is attached, and
 * ImageAdapter serves thumbnails and names from those lists. Each selection runs a WallpaperLoader
 * on the download pool, which decodes the full image off the UI thread and posts it to the preview
 * view, cancelling the previous loader if it has not finished. The set button stores the selected
 * name and finishes with RESULT_OK.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;

public class DrawerWallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	private Gallery mGallery;

	private ImageView mImageView;
	/**
	 * Stops selectWallpaper from running more than once per visit; onResume clears it.
	 */
	private boolean mIsWallpaperSet;

	/**
	 * Bitmap currently shown in the preview, kept so it can be recycled when a newer one replaces
	 * it.
	 */
	private Bitmap mBitmap;
	/**
	 * Most recent loader; it is cleared once its own result is shown, or cancelled on destroy if
	 * still running.
	 */
	private WallpaperLoader mLoader;

	/**
	 * mThumbs, mImages and mNames are parallel: index i in each describes the same wallpaper,
	 * because addWallpapers appends to all three together.
	 */
	private ArrayList<Integer> mThumbs;
	private ArrayList<Integer> mImages;
	private ArrayList<String> mNames;

	public static final String ACTION_SET_WALLPAPER = "com.jalvaza.launcher.action.SET_WALLPAPER";
	/**
	 * Saved name under "wallpaper_name" in the launcher_profile preferences, or "" if none, used
	 * only to mark the item in use.
	 */
	private String mWallpaperName;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setTitle(getString(R.string.jalvaza_wallpaper));

		// Must run before the adapter is created, since getCount and getView read the lists it
		// fills.
		findWallpapers();

		setContentView(R.layout.wallpaper_chooser);

		mWallpaperName = getSharedPreferences("launcher_profile",
				MODE_PRIVATE).getString("wallpaper_name", "");

		// Set the gallery adapter

		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setOnItemSelectedListener(this);
		// With this off, selection callbacks are not delivered mid-fling, so only the item the
		// gallery settles on starts a decode.
		mGallery.setCallbackDuringFling(false);

		findViewById(R.id.set).setOnClickListener(this);
		((TextView) findViewById(R.id.set)).setText(R.string.set_background);
		// The button is hidden, but its listener is still set, so onClick keeps a path for it.
		findViewById(R.id.more).setVisibility(View.GONE);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.buttonbg).setBackgroundResource(R.drawable.bottom_bg_store);

		mImageView = (ImageView) findViewById(R.id.wallpaper);

	}

	private void findWallpapers() {
		mThumbs = new ArrayList<Integer>(3);
		mImages = new ArrayList<Integer>(3);
		mNames = new ArrayList<String>(3);

		final Resources resources = getResources();
		final String packageName = getApplication().getPackageName();

		addWallpapers(resources, packageName, R.array.drawer_wallpapers);
	}

	// Only wallpapers that have both a drawable and a matching "_thumb" drawable are listed.
	private void addWallpapers(Resources resources, String packageName, int list) {
		final String[] extras = resources.getStringArray(list);
		for (String extra : extras) {
			// getIdentifier returns 0 when no resource matches; for an entry "x", both "x" and
			// "x_thumb" must resolve before anything is added.
			int res = resources.getIdentifier(extra, "drawable", packageName);
			if (res != 0) {
				final int thumbRes = resources.getIdentifier(extra + "_thumb", "drawable",
						packageName);
				if (thumbRes != 0) {
					mNames.add(extra);
					mThumbs.add(thumbRes);
					mImages.add(res);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsWallpaperSet = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a loader that has not finished is cancelled and taken out of the pool's queue.
		if (mLoader != null && mLoader.finished == false) {
			mLoader.cancel();
			DownloadPool.getInstance().remove(mLoader); // remove the task in
														// task list
			mLoader = null;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Requests that the older decode stop; its result is discarded in onPostExecute.
		if (mLoader != null && mLoader.finished == false) {
			mLoader.cancel();
		}
		mLoader = new WallpaperLoader();
		mLoader.position = position;
		DownloadPool.getInstance().execute(mLoader);
	}

	private void selectWallpaper(int position) {
		// Repeated taps on set are ignored until onResume resets the flag.
		if (mIsWallpaperSet) {
			return;
		}

		mIsWallpaperSet = true;

		AlmostNexusSettingsHelper
				.setDrawerBg(DrawerWallpaperChooser.this, (String) mGallery
						.getItemAtPosition(position));

		setResult(RESULT_OK);
		finish();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		ImageAdapter(DrawerWallpaperChooser context) {
			mLayoutInflater = context.getLayoutInflater();
		}

		public int getCount() {
			return mThumbs.size();
		}

		public Object getItem(int position) {
			return mNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Recycled item views are reused, so the "used" marker must be set explicitly both
			// ways below.
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.wallpaper_item, parent, false);
			} else {
				view = convertView;
			}

			ImageView image = (ImageView) view.findViewById(R.id.wallpaper_item_thumb);
			int thumbRes = mThumbs.get(position);

			String wallpaperName = mNames.get(position);
			if (wallpaperName.equals(mWallpaperName)) {
				view.findViewById(R.id.wallpaper_item_used).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.wallpaper_item_used).setVisibility(View.GONE);
			}

			image.setImageResource(thumbRes);
			Drawable thumbDrawable = image.getDrawable();
			if (thumbDrawable != null) {
				thumbDrawable.setDither(true);
			} else {
				Logger.e("Launcher", String.format(
						"Error decoding thumbnail resId=%d for wallpaper #%d", thumbRes, position));
			}

			return view;
		}
	}

	/**
	 * Runs on a pool thread; finished is set only after onPostExecute returns, so onDestroy and
	 * onItemSelected treat a loader as live until then.
	 */
	class WallpaperLoader implements Runnable {
		BitmapFactory.Options mOptions;

		int position;
		boolean cancled;
		boolean finished;

		WallpaperLoader() {
			mOptions = new BitmapFactory.Options();
			mOptions.inDither = false;
			// Decodes at full ARGB_8888 colour without dithering during decode; dithering is set
			// later on the drawable.
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		public void run() {
			Bitmap bitmap = doInBackground(position);
			onPostExecute(bitmap);
			finished = true;
		}

		protected Bitmap doInBackground(int position) {

			Bitmap b = null;

			if (isCancelled()) {
				return null;
			}

			try {
				// An OutOfMemoryError leaves b null, and onPostExecute then does nothing.
				b = BitmapFactory.decodeResource(getResources(), mImages.get(position), mOptions);
			} catch (OutOfMemoryError e) {
			}

			return b;
		}

		private boolean isCancelled() {
			return cancled;
		}

		protected void onPostExecute(Bitmap b) {
			if (b == null) {
				return;
			}

			// requestCancelDecode sets mOptions.mCancel, so a loader cancelled during decode
			// recycles its bitmap here instead of showing it.
			if (!isCancelled() && !mOptions.mCancel) {
				final ImageView view = mImageView;
				runOnUiThread(new Runnable() {
					public void run() {

						view.setImageBitmap(b);

						// Help the GC
						if (mBitmap != null && mBitmap != b) {
							mBitmap.recycle();
						}
						mBitmap = b;

						Drawable drawable = view.getDrawable();
						drawable.setFilterBitmap(true);
						drawable.setDither(true);

						view.postInvalidate();

						// A newer loader may already have replaced this one; only clear the field
						// if it still points here.
						if (mLoader == WallpaperLoader.this) {
							mLoader = null;
						}
					}
				});
			} else {
				b.recycle();
			}
		}

		void cancel() {
			mOptions.requestCancelDecode();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			selectWallpaper(mGallery.getSelectedItemPosition());
			break;
		case R.id.more:

			// The dialog offers two choices side by side: open a web page, or start the store app
			// by package name.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_download_way);

			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			TextView mTextView = new TextView(this);
			mTextView.setText(getString(R.string.jalvaza_wallpaper_channel));
			mTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon, 0, 0);
			mTextView.setPadding(15, 15, 15, 15);

			mTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "http://downloads.example/download/downpage/wallpaper/mid/0";
					Utilities.openUrl(DrawerWallpaperChooser.this, url);
				}
			});

			layout.addView(mTextView);

			TextView mTextView2 = new TextView(this);
			mTextView2.setText(R.string.jalvaza_client);
			mTextView2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon, 0, 0);
			mTextView2.setPadding(15, 15, 15, 15);

			mTextView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utilities.startActivity(DrawerWallpaperChooser.this,
							"com.jalvaza.appstore");
				}
			});

			layout.addView(mTextView2);

			builder.setView(layout);

			builder.show();

			break;

		}
	}
}
