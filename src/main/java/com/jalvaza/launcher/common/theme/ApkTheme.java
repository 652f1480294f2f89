/*
 * Serves theme resources by name from an installed theme package. It reads them through a package
 * context created for that package. Lookups, image fallbacks and the name-based equals and
 * hashCode work as in ApkNotinsTheme; only the way mResources is obtained differs.
 */
package com.jalvaza.launcher.common.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.io.IOException;
import java.util.ArrayList;

/**
 * load theme skin.
 * 此类代表一个皮肤.
 * 在构造的时候值是必须的！
 *
 */
public class ApkTheme implements Theme {

	private static PackageManager sPackageManager;
	private Resources mResources;
	/**
	 * Package context of the theme. Its getResources supplies every value this class returns.
	 */
	private Context mContext;
	private String mPackageName; // 换肤包的名字
	
	public ApkTheme(Context context, String packageName) throws PackageManager.NameNotFoundException {
		if (sPackageManager == null) {
			sPackageManager = context.getPackageManager();
		}
		// createPackageContext throws NameNotFoundException when the package is not installed, and
		// that exception leaves the constructor. CONTEXT_IGNORE_SECURITY lets the launcher load
		// another app's context without the security check.
		mContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		mPackageName = packageName;
		mResources = mContext.getResources();
	}
	/**
	 * 获取drawable 
	 */
	@Override
	public Drawable getDrawable(String resname) {
		// Id 0, meaning the name is absent, returns null, and so does a NotFoundException during
		// the load.
		final int resid = mResources.getIdentifier(resname, TYPE_DRAWABLE, mPackageName);
		if (0 != resid) {
			try {
				return mResources.getDrawable(resid);
			} catch (Resources.NotFoundException e) {
			}
		}
		return null;
	}

	@Override
	public Bitmap getBitmap(String name) {
		Bitmap bitmap = null;
		int resid = mResources.getIdentifier(name, TYPE_DRAWABLE, mPackageName);
		if (0 != resid) {
			try {
				// A full decode comes first. On OutOfMemoryError it retries at inSampleSize 2, a
				// quarter of the pixels, and an error on that retry is not caught.
				bitmap = BitmapFactory.decodeResource(mResources, resid);
			}catch (OutOfMemoryError e) {
				BitmapFactory.Options options =new BitmapFactory.Options();
				options.inSampleSize =2;
				bitmap = BitmapFactory.decodeResource(mResources, resid, options);
			}
		}
		return bitmap;
	}

	@Override
	public Drawable getDrawablePreventOverflow(String name) {
		int id = mResources.getIdentifier(name, "drawable", mPackageName);
		if (id != 0) {
			Resources res = mResources;
			TypedValue tv = new TypedValue();
			try {
				// Only fills tv so that its density field holds the source density of the image.
				// Any IOException is dropped.
				res.openRawResource(id, tv).close();
			} catch (IOException e) {
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bmp = null;
			int i = 0;
			double per = 0.1;
			int densityDpi = tv.density;
			opts.inDensity = densityDpi;
			// 解码失败时逐步降低目标密度重试
			while (bmp == null && i++ < 5) {
				int targetDensity = (int) (densityDpi * (1 - i*per));
				try {
					opts.inTargetDensity = targetDensity;
					bmp = BitmapFactory.decodeResource(res, id, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}	
			}
			if (bmp != null) {
				return new BitmapDrawable(bmp);
			}
		}
		return null;
	}

	/**
	 * 获取theme的name
	 */
	@Override
	public String getThemeName() {
		return getString("app_name");
	}

	@Override
	public String getPackageName() {
		return mPackageName;
	}

	@Override
	public Drawable getThemeCover() {
		Drawable drawable = null;
		// preview_1 doubles as the cover, scaled in 30% density steps.
		int resid = mResources.getIdentifier("preview_1", TYPE_DRAWABLE, mPackageName);
		if (0 != resid) {
			drawable = getScaledDrawable(resid,0.3f);
		}
		return drawable;
	}

	
	/**
	 * 获取样品
	 */
	@Override
	public ArrayList<Drawable> getPreviews() {
		ArrayList<Drawable> list = new ArrayList<Drawable>(5);
		boolean breakFlag = false;
		int no = 1;
		// Stops at the first missing preview_N, so numbering must be continuous from 1. Null
		// results from failed decodes are kept in the list.
		while (!breakFlag) {
			int id = mResources.getIdentifier("preview_" + no, TYPE_DRAWABLE, mPackageName);
			if (id != 0) {
				list.add(getDrawablePreventOverflow("preview_" + no));
				no++;
			} else {
				breakFlag = true;
			}
		}
		return list;
	}

	/**
	 *  按比例逐步降低目标密度解码图片
	 * @param id
	 * @param perWid
	 */
	public Drawable getScaledDrawable(int id, float perWid) {
		Drawable drawable = null;
		if (id != 0) {
			Resources res = mResources;
			TypedValue tv = new TypedValue();
			try {
				res.openRawResource(id, tv).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bmp = null;
			int i = 0;
			float per = perWid;
			int densityDpi = tv.density;
			opts.inDensity = densityDpi;
			// The i*per < 1 check keeps the target density above zero. With perWid 0.3 there are
			// three tries, at 70%, 40% and about 10% of the source density.
			while (bmp == null && i++ < 4 && i * per < 1) {
				int targetDensity = (int) (densityDpi * (1 - i*per));
				try {
					opts.inTargetDensity = targetDensity;
					bmp = BitmapFactory.decodeResource(res, id, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}	
			}
			
			if (bmp != null) {
				return new BitmapDrawable(mResources, bmp);
			}
		}
		return drawable;
	}
	
	@Override
	public String getString(String name) {
		int id = mResources.getIdentifier(name, TYPE_STRING, mPackageName);
		if (id != 0) {
			try {
				return mResources.getString(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (o instanceof String) {
			if (mPackageName == null) {
				return false;
			}
			return o.equals(mPackageName);
		} else if (getClass() != o.getClass()) {
			return false;
		} else {
			ApkTheme as = (ApkTheme) o;
			return mPackageName == null ? as.mPackageName == null : mPackageName.equals(as.mPackageName);
		}
	}

	@Override
	public int hashCode() {
		return mPackageName == null ? 0 : mPackageName.hashCode();
	}
	
	@Override
	public int getBoolean(String name) {
		int id = -1;
		try {
			// The result is 1 or 0 for the stored value, and -1 when the lookup throws, which
			// includes a missing name.
			id = mResources.getBoolean(mResources.getIdentifier(name, "bool", mPackageName)) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	@Override
	public int getColor(String name) throws Resources.NotFoundException {
		// A missing name gives id 0, and the NotFoundException from getColor is passed to the
		// caller.
		return mResources.getColor(mResources.getIdentifier(name,TYPE_COLOR, mPackageName));
	}
	
	@Override
	public int getInteger(String name) {
		int id = -1;
		try {
			// -1 on any failure, including a missing name.
			id = mResources.getInteger(mResources.getIdentifier(name, Theme.TYPE_INT, mPackageName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public boolean existRes(String defType, String name) {
		if (0 == mResources.getIdentifier(name, defType, mPackageName)) {
			return false;
		}
		return true;
	}
	
	@Override
	public ColorStateList getColorStateList(String name) {
		ColorStateList cs = null;
		try {
			int id = mResources.getIdentifier(name, Theme.TYPE_COLOR, mPackageName);
			// null when the name is missing or the lookup fails.
			cs = mResources.getColorStateList(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
	
}
