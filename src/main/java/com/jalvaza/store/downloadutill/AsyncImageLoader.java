package com.jalvaza.store.downloadutill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the pictures of a detail page (icon, screenshots) off the UI thread.
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Returns the picture at once when a cache holds it; otherwise returns null, fetches it on a
	 * new thread and hands it to callback. memoryCache 1 keeps the picture in this loader's
	 * memory cache; diskCache 1 keeps a copy in Constant.picCache and reads it from there next
	 * time.
	 */
	public Bitmap loadDrawable(final String imageUrl, final CallBackImpl callback,
			final int memoryCache, final int diskCache) {
		if (imageUrl == null) {
			return null;
		}
		if (memoryCache == 1) {
			synchronized (imageCache) {
				SoftReference<Bitmap> ref = imageCache.get(imageUrl);
				if (ref != null && ref.get() != null) {
					return ref.get();
				}
			}
		}
		final File file = new File(Constant.picCache, "detail_" + imageUrl.hashCode() + ".jpg");
		if (diskCache == 1 && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null) {
					if (memoryCache == 1) {
						synchronized (imageCache) {
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
					}
					if (diskCache == 1) {
						saveToFile(bitmap, file);
					}
				}
				callback.imageLoaded(bitmap);
			}
		}).start();
		return null;
	}

	private static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void saveToFile(Bitmap bitmap, File file) {
		try {
			file.getParentFile().mkdirs();
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} finally {
				bos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
