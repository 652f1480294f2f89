package com.jalvaza.launcher.bean;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalvaza.launcher.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cover art of songs from the media store.
 */
public class MusicUtils {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The art of the album albumId, else the picture embedded in the song songId, else the
	 * default album picture when allowDefault is set, else null.
	 */
	public Bitmap getArtwork(Context context, int songId, int albumId, boolean allowDefault) {
		final ContentResolver resolver = context.getContentResolver();
		Bitmap bitmap = null;
		if (albumId >= 0) {
			bitmap = decode(resolver, ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
		}
		if (bitmap == null && songId >= 0) {
			bitmap = decode(resolver, Uri.parse("content://media/external/audio/media/" + songId + "/albumart"));
		}
		if (bitmap == null && allowDefault) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_listitem_album);
		}
		return bitmap;
	}

	/**
	 * Null when the media store has no picture at uri.
	 */
	private static Bitmap decode(ContentResolver resolver, Uri uri) {
		InputStream in = null;
		try {
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
