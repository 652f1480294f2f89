/*
 * Composes launcher icons in a shared scratch bitmap by painting layers in order: a randomly
 * chosen background, the app icon scaled into the padded area and optionally cut by a mask, then a
 * foreground shade, or instead a download badge. One instance holds the theme drawables, the size
 * and the scratch bitmaps. setIconSize must run before any process step, and each chain starts
 * with setIcon and processPrepare and ends with getResult. The build methods lock the instance,
 * and callers that chain the steps themselves must hold the same lock because every build reuses
 * the same bitmaps.
 */
package com.jalvaza.launcher.icon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.common.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.Random;

public class DefaultIconBuilder implements IconBuilder
{
	/**
	 * Process-wide instance, created lazily under the class lock by getInstance.
	 */
	private static IconBuilder sIconBuilder = null;

	private Canvas mCanvas = new Canvas();
	private Canvas mCanvas2 = new Canvas();
	private Matrix mMatrix = new Matrix();

	private int mHeight;
	private int mWidth;
	private int mPadding;

	/**
	 * Scratch bitmap that every layer is drawn onto; getResult snapshots it.
	 */
	private volatile Bitmap mTmpIconBitmap;
	/**
	 * Second scratch bitmap where the icon is masked on its own before being laid over the
	 * background.
	 */
	private volatile Bitmap mTmpIconBitmap2;

	private ArrayList<Drawable> mBackgroundDrawableList;
	private Drawable mForegroundDrawable;
	private Drawable mDownloadDrawable;
	private Drawable mIcon;

	private Drawable mMaskDrawable;

	private Matrix mMatrix2 = new Matrix();
	/**
	 * DST_IN keeps the already drawn icon pixels only where the mask is opaque, scaled by the
	 * mask's alpha.
	 */
	private final Paint mMaskPaint = new Paint();

	private static final Random sRand = new Random();

	public synchronized static IconBuilder getInstance()
	{
		if (sIconBuilder == null) {
			sIconBuilder = new DefaultIconBuilder();
		}
		return sIconBuilder;
	}

	private DefaultIconBuilder()
	{
		mMaskPaint.setFilterBitmap(false);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mMaskPaint.setAntiAlias(true);
	}

	@Override
	public void setMaskDrawable(Drawable drawable)
	{
		mMaskDrawable = drawable;
	}

	@Override
	public synchronized void setIconSize(int w, int h)
	{
		mWidth = w;
		mHeight = h;
		// Both bitmaps are reallocated at the new size, so anything drawn before is lost.
		mTmpIconBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		mTmpIconBitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public synchronized Drawable buildIcon(Drawable icon)
	{
		return setIcon(icon).processPrepare()
			.processBackground().processIconAndMask().processForeground().getResult();
	}

	@Override
	public IconBuilder processPrepare()
	{
		// Clears to fully transparent so no pixels from the previous build survive.
		mTmpIconBitmap.eraseColor(0);

		return this;
	}

	@Override
	public IconBuilder processBackground()
	{
		if (mBackgroundDrawableList != null) {
			Canvas c = mCanvas;
			c.setBitmap(mTmpIconBitmap);

			Drawable backgroundDrawable = getRandomBackgroundDrawable();
			if (backgroundDrawable != null) {
				int w = backgroundDrawable.getIntrinsicWidth();
				int h = backgroundDrawable.getIntrinsicHeight();

				// Fits the background into the icon box; the canvas is only transformed when
				// scaling is needed.
				float ratio = getScale(w, h);

				if (ratio != 1.0f) {
					Matrix m = mMatrix;

					m.reset();
					m.setScale(ratio, ratio);
					c.save();
					c.setMatrix(m);
				}
				backgroundDrawable.setBounds(0, 0, w, h);
				backgroundDrawable.draw(c);
				if (ratio != 1.0f)
					c.restore();

			}
		}

		return this;
	}

	private float getScale(int w, int h)
	{
		return getScale(mWidth, mHeight, w, h);
	}

	// Smaller of the two axis ratios, so the drawable fits inside width x height
	private float getScale(int width, int height, int w, int h)
	{
		// Example: a 96x96 box and a 192x144 drawable give 0.5 and about 0.667; the smaller, 0.5,
		// yields 96x72, which fits.
		float ratio = (float) width / w;
		float y = (float) height / h;
		if (!(ratio <= y))
			ratio = y;
		return ratio;
	}

	@Override
	public IconBuilder processRawIcon()
	{
		if (mIcon != null) {
			Canvas c = mCanvas;
			c.setBitmap(mTmpIconBitmap);

			int w = mIcon.getIntrinsicWidth();
			int h = mIcon.getIntrinsicHeight();

			// Unlike processIconAndMask, the raw icon fills the whole box with no padding and no
			// mask.
			float ratio = getScale(w, h);

			Matrix m = mMatrix;

			m.reset();
			m.setScale(ratio, ratio);
			c.save();
			c.setMatrix(m);
			mIcon.setBounds(0, 0, w, h);
			mIcon.draw(c);
			c.restore();
		}
		return this;
	}

	@Override
	public IconBuilder processIconAndMask()
	{
		if (mIcon != null) {
			Canvas c = mCanvas;
			c.setBitmap(mTmpIconBitmap);

			Canvas c2 = new Canvas();
			c2.setBitmap(mTmpIconBitmap2);

			int w = mIcon.getIntrinsicWidth();
			int h = mIcon.getIntrinsicHeight();

			// Padding is taken from every side, e.g. a 96x96 box with padding 8 fits the icon into
			// 80x80 and then offsets it by 8.
			float ratio = getScale(mWidth - 2 * mPadding, mHeight - 2 * mPadding, w, h);
			// The saved count lets the icon transform be dropped before the mask is drawn in plain
			// bitmap coordinates.
			int sc = c2.save();
			Matrix m = mMatrix;
			m.setScale(ratio, ratio);

			c2.translate(mPadding, mPadding);
			c2.concat(m);
			mIcon.setBounds(0, 0, w, h);

			if (mMaskDrawable != null) {
				// Draw the icon on the second bitmap, then cut it with the mask (DST_IN)
				mTmpIconBitmap2.eraseColor(0);
				mIcon.draw(c2);
				{
					int w2 = mMaskDrawable.getIntrinsicWidth();
					int h2 = mMaskDrawable.getIntrinsicHeight();
					float ratio2 = getScale(w2, h2);

					Matrix m2 = mMatrix2;

					m2.setScale(ratio2, ratio2);
					// Undoing the translate and the icon scale makes the mask scale to the whole
					// box, not to the padded area.
					c2.restoreToCount(sc);
					c2.save();
					c2.setMatrix(m2);

					Paint p = mMaskPaint;

					Bitmap bitmap = null;
					// Only bitmap-backed masks are applied; with any other mask drawable the icon
					// is left uncut but is still drawn.
					if (mMaskDrawable instanceof FastBitmapDrawable) {
						bitmap = ((FastBitmapDrawable) mMaskDrawable).getBitmap();
					} else if (mMaskDrawable instanceof BitmapDrawable) {
						bitmap = ((BitmapDrawable) mMaskDrawable).getBitmap();
					}

					if (bitmap != null) {
						c2.drawBitmap(bitmap, 0f, 0f, p);
					}
					c2.restore();
				}
				// The masked icon is laid over whatever background is already on the first bitmap.
				c.drawBitmap(mTmpIconBitmap2, 0f, 0f, null);
			} else {
				m.setScale(ratio, ratio);

				c.save();
				c.translate(mPadding, mPadding);

				c.concat(m);
				mIcon.draw(c);
				c.restore();

			}

		}

		return this;

	}

	@Override
	public IconBuilder processForeground()
	{
		if (mForegroundDrawable != null) {
			Canvas c = mCanvas;
			c.setBitmap(mTmpIconBitmap);
			int w = mForegroundDrawable.getIntrinsicWidth();
			int h = mForegroundDrawable.getIntrinsicHeight();

			float ratio = getScale(w, h);
			// Same fit rule as the background, so the shade covers the box from its top-left
			// corner.
			if (ratio != 1.0f) {
				Matrix m = mMatrix;
				m.reset();
				m.setScale(ratio, ratio);
				c.save();
				c.setMatrix(m);
			}

			mForegroundDrawable.setBounds(0, 0, w, h);
			mForegroundDrawable.draw(c);
			if (ratio != 1.0f)
				c.restore();
		}

		return this;
	}

	@Override
	public IconBuilder setIcon(Drawable icon)
	{
		mIcon = icon;
		return this;
	}

	@Override
	public IconBuilder processDownloadDrawable()
	{
		if (mDownloadDrawable != null) {
			mIcon.getIntrinsicWidth();
			mIcon.getIntrinsicHeight();

			Canvas c = mCanvas;
			c.setBitmap(mTmpIconBitmap);

			int w2 = mDownloadDrawable.getIntrinsicWidth();
			int h2 = mDownloadDrawable.getIntrinsicHeight();

			// Place the download indicator in the bottom-right corner
			mDownloadDrawable.setBounds(0, 0, w2, h2);
			c.save();
			// A badge wider or taller than the box gets a negative offset and is cut off at the
			// top or left edge.
			c.translate(mWidth - w2, mHeight - h2);
			mDownloadDrawable.draw(c);
			c.restore();
		}

		return this;
	}

	@Override
	public void setPromotionDownloadDrawable(Drawable drawable)
	{
		mDownloadDrawable = drawable;
	}

	@Override
	public void setBackgroundDrawableList(ArrayList<Drawable> drawable)
	{
		mBackgroundDrawableList = drawable;
	}

	@Override
	public void setForegroundDrawable(Drawable drawable)
	{
		mForegroundDrawable = drawable;
	}

	@Override
	public Drawable getResult()
	{
		Resources res = LauncherApplication.getInstance().getResources();

		// Copying the scratch bitmap stops the returned icon from changing when the next build
		// erases and redraws it.
		return new BitmapDrawable(res, Bitmap.createBitmap(mTmpIconBitmap));
	}

	@Override
	public void setPadding(int padding)
	{
		mPadding = padding;
	}

	@Override
	public ArrayList<Drawable> getBackgroundDrawableList()
	{
		return mBackgroundDrawableList;
	}

	private Drawable getRandomBackgroundDrawable()
	{
		int size = mBackgroundDrawableList.size();
		Drawable s = null;
		int index = 0;
		// An empty list yields null, and processBackground then draws nothing.
		if (size == 0)
			s = null;
		else if (size == 1)
			s = mBackgroundDrawableList.get(0);
		else {
			// One background is picked per built icon, so icons of one theme can get different
			// bases.
			index = Math.abs(sRand.nextInt()) % size;
			s = mBackgroundDrawableList.get(index);
		}

		return s;

	}

	@Override
	public Drawable getMaskDrawable()
	{
		return mMaskDrawable;
	}

	@Override
	public Drawable getForegroundDrawable()
	{
		return mForegroundDrawable;
	}

	@Override
	public Drawable getPromotionDownloadDrawable()
	{
		return mDownloadDrawable;
	}

	@Override
	public synchronized Drawable buildRawIcon(Drawable icon)
	{
		return setIcon(icon).processPrepare().processRawIcon().getResult();
	}

	@Override
	public synchronized void clear()
	{
		// Fresh canvases and matrices drop any saved state or transform; icon size, padding and
		// theme drawables stay as they are.
		mCanvas = new Canvas();
		mCanvas2 = new Canvas();
		mMatrix = new Matrix();
		mMatrix2 = new Matrix();
		mTmpIconBitmap.eraseColor(0);
		mTmpIconBitmap2.eraseColor(0);
	}

}
