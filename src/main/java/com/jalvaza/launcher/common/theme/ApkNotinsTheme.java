/*
 * Reads theme resources straight from an APK file on disk that is not installed, and serves
 * images, strings, colors and other values by resource name. The constructor points a new
 * AssetManager at the file and wraps it in a Resources object built with the host context's
 * display metrics and configuration. Each getter turns a name into an id with getIdentifier under
 * mPackageName, then reads through that Resources. Image getters retry at smaller sizes when
 * memory runs out.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * load theme skin.
 * 此类代表一个皮肤.
 * 在构造的时候值是必须的！
 * 
 *此类通过反射从未安装的apk文件生成Resources。
 *
 */
public class ApkNotinsTheme implements Theme {

	private static PackageManager sPackageManager;
	/**
	 * Set by the constructor, which throws if the reflective setup fails.
	 */
	private Resources mResources;
	/**
	 * Every getIdentifier call uses this name. It has to match the package declared inside the
	 * APK, or each lookup yields 0 and the getters return their empty values.
	 */
	private String mPackageName; // 换肤包的名字

	/**
	 * Throws NameNotFoundException when any reflective step fails. The package name is stored only
	 * after the Resources exists.
	 */
	public ApkNotinsTheme(Context context, String packageName, String themePath) throws PackageManager.NameNotFoundException {
		if (sPackageManager == null) {
			sPackageManager = context.getPackageManager();
		}
		
		//反射生成Resources
		String PATH_AssetManager = "android.content.res.AssetManager";
		try {
			Class<?>[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Object[] valueArgs = new Object[1];
			valueArgs[0] = themePath;
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			
			Class[] constructorArgs = { File.class, String.class, DisplayMetrics.class,int.class };
			Object[] args =  {new File(themePath), themePath, metrics,
					0 };
			
			// AssetManager's constructor and addAssetPath are reached by reflection. addAssetPath
			// makes the compiled resources of the APK at themePath readable through this manager.
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
			valueArgs = new Object[1];
			valueArgs[0] = themePath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			
			// The host's display metrics and configuration let density and locale qualifiers in
			// the theme resolve as they would for the launcher itself.
			Class<Resources> resourcesClass =  Resources.class;
			Resources res = context.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();

			Constructor<Resources> resCt = resourcesClass
					.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			mResources = resCt.newInstance(valueArgs);

		} catch (Exception e) {
			e.printStackTrace();
			// The factory gives no theme then, as for a file it can't find.
			throw new PackageManager.NameNotFoundException(themePath);
		}

		mPackageName = packageName;
	}

	
	/**
	 * 获取drawable
	 */
	@Override
	public Drawable getDrawable(String resname) {
		// An unknown name gives id 0 and ends in null. A NotFoundException while loading also ends
		// in null.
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
				// Tries a full-size decode first. On OutOfMemoryError it decodes again with
				// inSampleSize 2, which halves width and height and needs a quarter of the memory.
				// A second OutOfMemoryError reaches the caller.
				bitmap = BitmapFactory.decodeResource(mResources, resid);
			} catch (OutOfMemoryError e) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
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
				// Opening the raw resource only fills tv, whose density field gives the source
				// density of the image. The stream is closed at once.
				res.openRawResource(id, tv).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bmp = null;
			int i = 0;
			double per = 0.1;
			int densityDpi = tv.density;
			opts.inDensity = densityDpi;
			// 解码失败时逐步降低目标密度重试
			while (bmp == null && i++ < 5) {
				int targetDensity = (int) (densityDpi * (1 - i * per));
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
		// The cover is preview_1, decoded in 30% density steps.
		int resid = mResources.getIdentifier("preview_1", TYPE_DRAWABLE, mPackageName);
		if (0 != resid) {
			drawable = getScaledDrawable(resid, 0.3f);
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
		// Scans preview_1, preview_2 and so on, stopping at the first missing number. A gap
		// therefore hides any later previews, and no preview_1 gives an empty list. An image that
		// fails every decode is still added, as a null entry.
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
			// Runs while i*per stays below 1, and at most four times. With perWid 0.3 a 480 dpi
			// image is tried at 336, then 192, then about a tenth of the source; the fourth step
			// stops because 4*0.3 exceeds 1. A perWid of 1 or more decodes nothing and returns
			// null.
			while (bmp == null && i++ < 4 && i * per < 1) {
				int targetDensity = (int) (densityDpi * (1 - i * per));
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
		// A String equal to mPackageName also counts as equal. hashCode uses the same string, so
		// it matches that name's String.hashCode.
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
			ApkNotinsTheme as = (ApkNotinsTheme) o;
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
			// Gives 1 for true and 0 for false. It gives -1 for a missing name, where id 0 makes
			// getBoolean throw, or for any other exception.
			id = mResources.getBoolean(mResources.getIdentifier(name, "bool", mPackageName)) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public int getColor(String name) throws Resources.NotFoundException {
		// Unlike the other value getters, a missing color is not caught here. Id 0 makes getColor
		// throw Resources.NotFoundException to the caller.
		return mResources.getColor(mResources.getIdentifier(name, TYPE_COLOR, mPackageName));
	}

	@Override
	public int getInteger(String name) {
		int id = -1;
		try {
			// -1 is returned both for a missing or unreadable integer and for a stored -1.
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
			cs = mResources.getColorStateList(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}

}
