/*
 * Shows a gallery of bundled wallpaper thumbnails, decodes the full image of the selected item on
 * a background pool to preview it, and applies the choice through WallpaperService. findWallpapers
 * fills three parallel lists (names, thumbnail ids, image ids), and the adapter, the loader and
 * selectWallpaper all index them by the same gallery position. Each selection replaces mLoader
 * with a new WallpaperLoader and asks the previous one to cancel, and onDestroy cancels any loader
 * still running. The set button broadcasts the chosen name, starts the service with the image
 * resource id, and finishes the activity.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.Utilities;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.context.SoftDialog;
import com.jalvaza.utils.Logger;

import java.util.ArrayList;

public class WallpaperChooser extends Activity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Broadcast by selectWallpaper with the chosen wallpaper's name in the "wallpaper_name" extra.
	 */
	public static final String ACTION_SET_WALLPAPER = "com.jalvaza.launcher.action.SET_WALLPAPER";
	private WallpaperLoader mLoader;
	private Gallery mGallery;
	private ImageView mImageView;
	/**
	 * Bitmap currently shown in the preview; it is recycled when a newer decode replaces it.
	 */
	private Bitmap mBitmap;
	/**
	 * Parallel lists: index i in each list describes the same wallpaper, so they must only ever
	 * grow together.
	 */
	private ArrayList<Integer> mThumbs, mImages;
	private ArrayList<String> mNames;
	/**
	 * Guards selectWallpaper so one visit to the activity applies at most one wallpaper; onResume
	 * clears it.
	 */
	private boolean mIsWallpaperSet;
	private String mWallpaperName;

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setTitle(getString(R.string.jalvaza_wallpaper));
		// Must run before the adapter is created, because the adapter's getCount reads mThumbs.
		findWallpapers();

		setContentView(R.layout.wallpaper_chooser);

		SharedPreferences sp = getSharedPreferences(
				"launcher_profile", Context.MODE_PRIVATE);
		// Read once per creation; getView compares each entry's name with it to show the in-use
		// marker.
		mWallpaperName = sp.getString("wallpaper_name", "");
		mGallery = (Gallery) findViewById(R.id.gallery);
		mGallery.setAdapter(new ImageAdapter(this));
		mGallery.setOnItemSelectedListener(this);
		// With this off, Gallery reports a selection only when a fling settles, so a loader is not
		// started for every item scrolled past.
		mGallery.setCallbackDuringFling(false);
		findViewById(R.id.set).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);

		mImageView = (ImageView) findViewById(R.id.wallpaper);

	}

	private void findWallpapers() {
		// 24 is only the initial capacity; the lists grow past it.
		mThumbs = new ArrayList<Integer>(24);
		mImages = new ArrayList<Integer>(24);
		mNames = new ArrayList<String>(24);

		final Resources resources = getResources();
		final String packageName = getApplication().getPackageName();

		addWallpapers(resources, packageName, R.array.wallpapers);
		// Entries from the main array come first, so their gallery positions precede the extra
		// ones.
		addWallpapers(resources, packageName, R.array.extra_wallpapers);
	}

	private void addWallpapers(Resources resources, String packageName, int list) {
		final String[] extras = resources.getStringArray(list);
		for (String extra : extras) {
			// getIdentifier returns 0 when the package has no drawable of that name.
			int res = resources.getIdentifier(extra, "drawable", packageName);
			if (res != 0) {
				// The thumbnail must be named entry + "_small"; for an entry "sea", both "sea" and
				// "sea_small" must exist, otherwise the entry is skipped and the lists stay
				// aligned.
				final int thumbRes = resources.getIdentifier(extra + "_small",
						"drawable", packageName);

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
		// Nothing to cancel if no loader was started or the last one already ran.
		if (mLoader == null || mLoader.finished) {
			return;
		}
		mLoader.cancel();
		// Also takes the loader out of the pool in case it has not started yet.
		DownloadPool.getInstance().remove(mLoader);
		mLoader = null;
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// The old loader's result is discarded in onPostExecute once its decode has been
		// cancelled.
		if (mLoader != null && !mLoader.finished) {
			mLoader.cancel();
		}
		mLoader = new WallpaperLoader();
		// Set before execute, because run reads position on the pool thread.
		mLoader.position = position;

		DownloadPool.getInstance().execute(mLoader);
	}

	private void selectWallpaper(int position) {
		if (!mIsWallpaperSet) {
			mIsWallpaperSet = true;

			Intent intent = new Intent(ACTION_SET_WALLPAPER);
			// The name is taken from the same position as the resource id below, so the broadcast
			// and the service agree.
			intent.putExtra("wallpaper_name", mNames.get(position));
			sendBroadcast(intent);

			Intent service = new Intent(this, WallpaperService.class);
			service.putExtra(WallpaperService.TAG_FROM_CHOOSER, true);
			// The service applies this drawable id with WallpaperManager.setResource.
			service.putExtra(WallpaperService.TAG_WALLPAPER_ID,
					mImages.get(position));
			startService(service);

			setResult(RESULT_OK);
			Toast.makeText(this, R.string.set_wallpaper_success,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Supplies gallery cells; each cell shows the thumbnail and an in-use marker for the saved
	 * wallpaper name.
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		ImageAdapter(WallpaperChooser context) {
			mLayoutInflater = context.getLayoutInflater();
		}

		public int getCount() {
			return mThumbs.size();
		}

		/**
		 * Both the item and its id are simply the position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View contentViewGroup = null;
			// Inflates only when the gallery has no recycled cell to reuse.
			if (convertView == null) {
				contentViewGroup = mLayoutInflater.inflate(
						R.layout.wallpaper_item, parent, false);
			} else {
				contentViewGroup = convertView;
			}
			ImageView image = (ImageView) contentViewGroup
					.findViewById(R.id.wallpaper_item_thumb);

			final int thumbRes = mThumbs.get(position);
			String name = mNames.get(position);
			// Must set visibility in both branches because a reused cell may still show the marker
			// from an earlier position.
			if (name.equals(mWallpaperName)) {
				contentViewGroup.findViewById(R.id.wallpaper_item_used)
						.setVisibility(View.VISIBLE);
			} else {
				contentViewGroup.findViewById(R.id.wallpaper_item_used)
						.setVisibility(View.GONE);
			}
			image.setImageResource(thumbRes);
			Drawable thumbDrawable = image.getDrawable();
			// A null drawable means the thumbnail failed to decode; it is logged with its id and
			// position.
			if (thumbDrawable != null) {
				thumbDrawable.setDither(true);
			} else {
				Logger.e("Launcher",
						String.format(
								"Error decoding thumbnail resId=%d for wallpaper #%d",
								thumbRes, position));
			}
			return contentViewGroup;
		}
	}

	/**
	 * Decodes one full-size wallpaper off the UI thread and hands the bitmap to the preview on the
	 * UI thread.
	 */
	class WallpaperLoader implements Runnable {
		BitmapFactory.Options mOptions;
		int position;
		boolean finished;

		WallpaperLoader() {
			mOptions = new BitmapFactory.Options();
			mOptions.inDither = false;
			// Decodes in full 32-bit colour without dithering during the decode.
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		/**
		 * finished becomes true once onPostExecute returns, which can be before the posted UI
		 * update has run.
		 */
		public void run() {
			Bitmap bmp = doInBackground(position);
			onPostExecute(bmp);
			finished = true;
		}

		/**
		 * Returns null when cancelled or when memory runs out, and onPostExecute ignores a null
		 * result.
		 */
		protected Bitmap doInBackground(int position) {
			if (isCancelled()) {
				return null;
			}
			try {
				return BitmapFactory.decodeResource(getResources(),
						mImages.get(position), mOptions);
			} catch (OutOfMemoryError e) {
				return null;
			}
		}

		boolean cancled;

		private boolean isCancelled() {
			return cancled;
		}

		protected void onPostExecute(Bitmap b) {
			if (b == null)
				return;

			// requestCancelDecode in cancel sets mOptions.mCancel; a bitmap finished after that
			// request is recycled instead of shown.
			if (isCancelled() || mOptions.mCancel) {

				b.recycle();
				return;
			}

			final ImageView view = mImageView;
			// View changes must happen on the UI thread, so the rest is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					view.setImageBitmap(b);

					// The old bitmap is recycled only after the view has been switched to the new
					// one.
					if (mBitmap != null) {
						mBitmap.recycle();
					}
					mBitmap = b;

					final Drawable drawable = view.getDrawable();
					drawable.setFilterBitmap(true);
					drawable.setDither(true);
					view.postInvalidate();
					// Clears mLoader only if no newer selection has replaced it meanwhile.
					if (mLoader == WallpaperLoader.this) {
						mLoader = null;
					}
				}
			});
		}

		void cancel() {
			// Asks BitmapFactory to stop a decode that is using these options.
			mOptions.requestCancelDecode();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// Builds a dialog with two side-by-side text buttons offering ways to get more
			// wallpapers.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.select_download_way);
			LinearLayout main = new LinearLayout(this);
			main.setGravity(Gravity.CENTER_HORIZONTAL);
			main.setOrientation(LinearLayout.HORIZONTAL);

			TextView oneKey = new TextView(this);
			oneKey.setText(getString(R.string.jalvaza_wallpaper_channel));
			oneKey.setTextColor(Color.parseColor("#FFFFFF"));
			oneKey.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.action_theme_settings, 0, 0);
			oneKey.setPadding(15, 15, 15, 15);
			oneKey.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// First option opens a web page through Utilities.openUrl.
					Utilities.openUrl(
							WallpaperChooser.this,
							"http://vendor.example/store/beautify/index/mid/0");
				}
			});

			main.addView(oneKey);

			TextView theMyTheme = new TextView(this);
			theMyTheme.setTextColor(Color.parseColor("#FFFFFF"));
			theMyTheme.setText(R.string.jalvaza_phone_client);
			theMyTheme.setGravity(Gravity.CENTER);
			theMyTheme.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.action_appstore, 0, 0);
			theMyTheme.setPadding(15, 15, 15, 15);
			theMyTheme.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Second option opens SoftDialog with the "softType" extra.
					Intent intent = new Intent(WallpaperChooser.this,
							SoftDialog.class);
					intent.putExtra("softType", "shuzi");
					startActivity(intent);
				}
			});
			main.addView(theMyTheme);

			b.setView(main);
			b.show();

			break;
		case R.id.set:
			// Applies whichever wallpaper the gallery has selected.
			selectWallpaper(mGallery.getSelectedItemPosition());
			break;
		}
	}
}
