/*
 * Loads a thumbnail or artwork bitmap for one media item and reports it to a listener. A caller
 * builds it either with an image or video id plus a type, or with song and album ids, which fixes
 * the music type. When run, it calls onImageLoadStart and then onImageLoadFinished, both on the
 * thread that runs it. The tag given at construction is handed back unchanged in both callbacks
 * and is also readable through getTag.
 */
package com.jalvaza.launcher.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.jalvaza.launcher.LauncherApplication;

public class RsImageLoader implements Runnable {
    private static final int MUSIC = 1;
    private static final int PIC = 0;
    private static final int VIDEO = 2;
    private int album_id;
    private final RsImageLoadListener mListener;
    private Object mTag;
    private int mType;
    private int image_id = 0;
    private int song_id = 0;

    public interface RsImageLoadListener {
        void onImageLoadFinished(Object obj, Bitmap bitmap);

        void onImageLoadStart(Object obj);
    }

    /**
     * type is checked in run against PIC (0), MUSIC (1) and VIDEO (2); the context argument is not
     * stored.
     */
    public RsImageLoader(Context context, int id, Object sender, RsImageLoadListener listener, int type) {
        this.image_id = id;
        this.mTag = sender;
        this.mListener = listener;
        this.mType = type;
    }

    public RsImageLoader(Context context, int songid, int albumid, Object sender, RsImageLoadListener listener) {
        this.song_id = songid;
        this.album_id = albumid;
        this.mTag = sender;
        this.mListener = listener;
        // 1 is the MUSIC type, so run takes the audio artwork branch.
        this.mType = 1;
    }

    public Object getTag() {
        return this.mTag;
    }

    @Override
    public void run() {
        this.mListener.onImageLoadStart(this.mTag);
        // A null bitmap gets one retry with the same id; if that also fails, the listener receives
        // null. A type other than 0, 1 or 2 gets only the start callback.
        if (this.mType == 0) {
            Bitmap bmp = getBitmapFromIDImage(this.image_id);
            if (bmp == null) {
                bmp = getBitmapFromIDImage(this.image_id);
            }
            this.mListener.onImageLoadFinished(this.mTag, bmp);
        } else if (this.mType == 2) {
            Bitmap bmp2 = getBitmapFromIDVideo(this.image_id);
            if (bmp2 == null) {
                bmp2 = getBitmapFromIDVideo(this.image_id);
            }
            this.mListener.onImageLoadFinished(this.mTag, bmp2);
        } else if (this.mType == 1) {
            Bitmap bmp3 = getBitmapFromIDAudio(this.song_id, this.album_id);
            if (bmp3 == null) {
                bmp3 = getBitmapFromIDAudio(this.song_id, this.album_id);
            }
            this.mListener.onImageLoadFinished(this.mTag, bmp3);
        }
    }

    private Bitmap getBitmapFromIDImage(int id) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        // Reads the image thumbnail for the given id through the media store, as a 32-bit ARGB
        // bitmap without dithering.
        Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, id, 3, o);
        return bmp;
    }

    private Bitmap getBitmapFromIDVideo(int id) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
        // Same lookup as for images, but against the video thumbnail table.
        Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(cr, id, 3, o);
        return bmp;
    }

    private Bitmap getBitmapFromIDAudio(int songid, int albumid) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        MusicUtils mu = new MusicUtils();
        // The artwork lookup is passed both the song id and the album id.
        Bitmap bmp = mu.getArtwork(LauncherApplication.getInstance(), songid, albumid, true);
        return bmp;
    }
}
