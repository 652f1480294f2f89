package com.jalvaza.store.downloadutill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts an image that AsyncImageLoader fetched into its ImageView, on the activity's UI thread.
 */
public class CallBackImpl {
	private ImageView imageView;
	private Activity activity;

	public CallBackImpl(ImageView imageView, Activity activity) {
		this.imageView = imageView;
		this.activity = activity;
	}

	/** Called from the loading thread; a null bitmap (failed load) leaves the placeholder. */
	public void imageLoaded(final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
}
