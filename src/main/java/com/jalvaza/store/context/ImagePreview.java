/*
 * Shows the pictures named in the static tempStrings array in a Gallery, one full-size cell each,
 * and selects the entry at CacheHoder.clickPreview. Both statics must be set before the activity
 * starts, and a null array gives an empty gallery. Each cell starts with the theme_loading
 * drawable and takes the bitmap at once when AsyncImageLoader already returns one; otherwise the
 * view is handed to a CallBackImpl.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.AsyncImageLoader;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.CallBackImpl;

/**
 * Shows the large pictures of a resource one at a time, starting at the screenshot that was
 * tapped. The detail page sets tempStrings (the picture addresses) and CacheHoder.clickPreview
 * (the tapped one) before starting it.
 */
public class ImagePreview extends Activity {
	public static String[] tempStrings;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		// The adapter keeps this local array, so replacing tempStrings later does not change the
		// open gallery.
		final String[] urls = tempStrings == null ? new String[0] : tempStrings;
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public Object getItem(int position) {
				return urls[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made on every call and convertView is never reused, so each
				// cell starts again from the placeholder.
				ImageView imageView = new ImageView(ImagePreview.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageResource(R.drawable.theme_loading);
				Bitmap bitmap = asyncImageLoader.loadDrawable(urls[position],
						new CallBackImpl(imageView, ImagePreview.this), 1, 0);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				return imageView;
			}
		});
		// An index at or past the end of the array is ignored and the gallery stays on its first
		// picture.
		if (CacheHoder.clickPreview < urls.length) {
			gallery.setSelection(CacheHoder.clickPreview);
		}
	}
}
