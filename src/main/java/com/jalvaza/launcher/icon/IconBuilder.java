/*
 * Contract for a layered icon composer: setters hold the theme drawables and size, process steps
 * draw onto one working image and return the builder for chaining, and getResult hands back the
 * finished drawable.
 */
package com.jalvaza.launcher.icon;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public interface IconBuilder
{
    public Drawable getMaskDrawable();

    IconBuilder processRawIcon();

    Drawable buildRawIcon(Drawable icon);

    Drawable buildIcon(Drawable icon);

    void setIconSize(int w, int h);

    void setBackgroundDrawableList(ArrayList<Drawable> drawable);

    void setMaskDrawable(Drawable drawable);

    IconBuilder setIcon(Drawable icon);

    IconBuilder processPrepare();

    IconBuilder processBackground();

    IconBuilder processIconAndMask();

    IconBuilder processForeground();

    IconBuilder processDownloadDrawable();

    void setForegroundDrawable(Drawable mForegroundDrawable);

    void setPromotionDownloadDrawable(Drawable drawable);

    /**
     * Inset in pixels kept on each side of the icon when processIconAndMask draws it.
     */
    void setPadding(int i);

    Drawable getResult();

    ArrayList<Drawable> getBackgroundDrawableList();

    Drawable getForegroundDrawable();

    Drawable getPromotionDownloadDrawable();

    void clear();

}
