/*
 * Plain holder for one media item's display fields: bitmap, names, path, and image, song and album
 * ids.
 */
package com.jalvaza.launcher.bean;

import android.graphics.Bitmap;

public class ResItemImageAndText {
    public String artName;
    public Bitmap bmp;
    public String textName;
    public int image_id;
    public String strPath;
    public int song_id;
    public int album_id;
    public String songName;
    public int total;
}
