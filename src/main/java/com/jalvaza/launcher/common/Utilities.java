package com.jalvaza.launcher.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.utils.CommTool;
import com.jalvaza.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Utilities {

    private static final String TAG = "Utilities";

    private static final int NOTIFICATION_ID = 1;

    private static long sStartTime;

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Converts a size in dp to pixels. */
    public static int getSizeWithDensity(Context context, int size) {
        return (int) (size * getDensity(context));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof FastBitmapDrawable) {
            return ((FastBitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A theme cover sized for the theme grid: a third of the screen width, aspect kept. Null for a
     * theme without a cover.
     */
    public static Bitmap drawableScaleBitmap(Drawable drawable, Activity activity) {
        if (drawable == null) {
            return null;
        }
        Bitmap source = drawable2Bitmap(drawable);
        int width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** Scales an icon to the launcher icon size; an icon already that size is kept. */
    public static Drawable createIconThumbnail(Drawable icon, Context context) {
        int size = AlmostNexusSettingsHelper.getAppSize(context);
        if (icon.getIntrinsicWidth() == size && icon.getIntrinsicHeight() == size) {
            return icon;
        }
        return new FastBitmapDrawable(scaleIcon(drawable2Bitmap(icon), size));
    }

    public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
        int size = AlmostNexusSettingsHelper.getAppSize(context);
        if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
            return bitmap;
        }
        return scaleIcon(bitmap, size);
    }

    /** Fits the bitmap into a size x size square, centred, aspect kept. */
    private static Bitmap scaleIcon(Bitmap source, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float ratio = Math.min((float) size / source.getWidth(), (float) size / source.getHeight());
        int w = (int) (source.getWidth() * ratio);
        int h = (int) (source.getHeight() * ratio);
        int left = (size - w) / 2;
        int top = (size - h) / 2;
        canvas.drawBitmap(source, null, new Rect(left, top, left + w, top + h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The view as it shows on screen, scaled; e.g. 0.3 of a 480x800 view gives 144x240. */
    public static Bitmap getScaledViewBitmap(View view, float scale) {
        int width = Math.max(1, (int) (view.getWidth() * scale));
        int height = Math.max(1, (int) (view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getViewBitmap(View view) {
        return getScaledViewBitmap(view, 1f);
    }

    /** The whole view drawn from its origin, whatever it is scrolled to. */
    public static Bitmap getViewFullBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveImageToStorage(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    public static void setWallpaper(Context context, Bitmap bitmap) {
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Logger.e(TAG, "setWallpaper failed: " + e);
        }
    }

    public static boolean checkPackageExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkActivityExist(PackageManager pm, ComponentName component) {
        try {
            pm.getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        try {
            return isSystemApp(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** First install time in ms, 0 for an unknown package. */
    public static long getAppInstallTime(PackageManager pm, String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The package of the default home app, or null when none is chosen (the system resolver
     * would ask).
     */
    public static String checkLauncherPreferred(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null
                || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        start(context, intent);
    }

    public static void uninstallPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", packageName, null));
        start(context, intent);
    }

    /**
     * Starts an activity class (a Class) or the launch activity of a package (a String name).
     * False when there is nothing to start.
     */
    public static boolean startActivity(Context context, Object target) {
        Intent intent;
        if (target instanceof Class) {
            intent = new Intent(context, (Class<?>) target);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage((String) target);
            if (intent == null) {
                return false;
            }
        }
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Asks for an image cropped to the screen's size; the bitmap comes back in "data". */
    public static void startImagePicker(Activity activity, int requestCode) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file name of the downloaded theme apk holding this package, or null. */
    public static String getApkNameByPackage(PackageManager pm, String packageName) {
        File[] files = new File(Constant.PATHTheme).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".apk")) {
                continue;
            }
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info != null && info.packageName.equals(packageName)) {
                return file.getName();
            }
        }
        return null;
    }

    public static String getPackageNameByApk(PackageManager pm, String apkName) {
        PackageInfo info = pm.getPackageArchiveInfo(Constant.PATHTheme + apkName, 0);
        return info == null ? null : info.packageName;
    }

    public static void installPackage(Activity activity, String apkName) {
        CommTool.InstallFile(new File(Constant.PATHTheme, apkName), activity);
    }

    public static void deleteThemeFile(String apkName) {
        new File(Constant.PATHTheme, apkName).delete();
    }

    public static int getMissedCallsCount(Context context) {
        return count(context, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
    }

    public static int getNewSmsCount(Context context) {
        return count(context, Uri.parse("content://sms/inbox"), "read = ?", new String[] { "0" });
    }

    private static int count(Context context, Uri uri, String selection, String[] args) {
        Cursor c = context.getContentResolver().query(uri, new String[] { "_id" }, selection,
                args, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the text in the status bar, replacing the notice shown before. */
    public static void showNotification(Context context, String text) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.application_name))
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public static void startTimeStamp() {
        sStartTime = System.currentTimeMillis();
    }

    /** Logs the ms since the last startTimeStamp under the tag. */
    public static void endTimeStamp(String tag) {
        Logger.d("TimeCost=====" + tag, (System.currentTimeMillis() - sStartTime) + "ms");
    }

    public static void removeView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /** Removes the very object given, not one that only equals it. */
    public static void removeByRealEquals(ArrayList<?> list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    /** Reads a framework field by reflection; one the platform lacks is logged and gives null. */
    public static Object getDeclaredField(Class<?> cls, Object obj, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Logger.w(TAG, "getDeclaredField " + name + ": " + e);
            return null;
        }
    }

    /** Sets a float or int field (an int takes the value truncated). */
    public static void setClassField(Class<?> cls, Object obj, String name, float value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == int.class) {
                field.setInt(obj, (int) value);
            } else {
                field.setFloat(obj, value);
            }
        } catch (Exception e) {
            Logger.w(TAG, "setClassField " + name + ": " + e);
        }
    }

    /**
     * Invokes the method of that name declared in the object's class or a superclass whose
     * parameters take the arguments.
     */
    public static void invokeDeclaredMethod(Object obj, String name, Object... args) {
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(obj, args);
                    } catch (Exception e) {
                        Logger.w(TAG, "invokeDeclaredMethod " + name + ": " + e);
                    }
                    return;
                }
            }
        }
        Logger.w(TAG, "invokeDeclaredMethod " + name + ": no such method");
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == int.class) {
                type = Integer.class;
            } else if (type == float.class) {
                type = Float.class;
            } else if (type == boolean.class) {
                type = Boolean.class;
            } else if (type == long.class) {
                type = Long.class;
            }
            if (args[i] != null ? !type.isInstance(args[i]) : types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }
}
