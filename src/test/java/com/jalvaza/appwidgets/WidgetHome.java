package com.jalvaza.appwidgets;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.config.LauncherSettings;
import com.jalvaza.launcher.view.BrWidgetHostView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the built-in widget tests: favorites rows, a phone's settings, the started Launcher. */
final class WidgetHome {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A built-in widget row (itemType 2000, the code in appWidgetId) on the desktop. */
    static void addRow(int code, int screen, int x, int y, int spanX, int spanY) {
        ContentValues v = new ContentValues();
        v.put("itemType", 2000);
        v.put("appWidgetId", code);
        v.put("container", -100);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        v.put("spanX", spanX);
        v.put("spanY", spanY);
        app().getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
    }

    /** What a phone has and a fresh Robolectric lacks: rotation and brightness settings, a data SIM, memory figures; no network yet. */
    static void phone(long availMb) {
        ContentResolver cr = app().getContentResolver();
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        setAvailMemory(availMb);
        offline();
    }

    /** No active network (a fresh Robolectric's network has no type name, which no phone's lacks). */
    static void offline() {
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static void setAvailMemory(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb * 1024 * 1024;
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    /** Ends the clean widget's timers, which outlive the test (on a phone the process ends them). */
    static void stopCleanTimers() {
        OneKeyCleanHandler clean = org.robolectric.util.ReflectionHelpers.getStaticField(OneKeyCleanHandler.class, "sInstance");
        if (clean == null) return;
        for (String name : new String[] { "mTimer", "mLastCleanTimer" }) {
            java.util.Timer timer = org.robolectric.util.ReflectionHelpers.getField(clean, name);
            if (timer != null) timer.cancel();
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(OneKeyCleanHandler.class, "sInstance", null);
    }

    static Launcher start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        idle();
        return launcher;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the first built-in widget host whose content is a cls; waits for the loader to bind it. */
    static <T extends View> T widget(Launcher launcher, Class<T> cls) {
        try {
            com.jalvaza.launcher.common.NetTestSupport.waitUntil(() -> find(launcher.getWindow().getDecorView(), cls) != null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return find(launcher.getWindow().getDecorView(), cls);
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (v instanceof BrWidgetHostView && cls.isInstance(((BrWidgetHostView) v).getContentView())) {
            return cls.cast(((BrWidgetHostView) v).getContentView());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger put down on the view and lifted. */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        idle();
    }

    /** The resource an ImageView's picture came from. */
    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
