/*
 * Follows the version and message check started by a connectivity change or by the UpdateVesion
 * broadcast. In the first test the check posts notifications 0, 4 and 5 and stores a StartID. The
 * update screen is then opened from notification 0's intent and downloads the APK until the screen
 * finishes. The second test raises the installed versionName and stores message ids before
 * checking, and the check must then set its flags without notifying. The launcher_profile
 * preferences hold the isupdate and isupdateMessage flags and the StartID that both tests poll on.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;


import com.jalvaza.launcher.R;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.downloadutill.Constant;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.jalvaza.launcher.common.NetTestSupport.setNetwork;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37/J38a: a network change checks for a newer version and server messages; the update downloads. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVesionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences profile = app.getSharedPreferences("launcher_profile", 0);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private File apk;

    @After
    public void removeDownload() {
        if (apk != null) apk.delete();
    }

    @Test
    public void networkChangeFindsNewVersionAndMessagesAndTheUpdateDownloads() throws Exception {
        setNetwork("WIFI", null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // manifest: ConnectivityReceiver
        // The check runs in the background, so the test waits for all three notifications and a
        // stored StartID together.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(0) != null && notifications.getNotification(4) != null
                        && notifications.getNotification(5) != null && profile.getString("StartID", null) != null;
            }
        });
        assertTrue(profile.getBoolean("isupdate", false));
        assertTrue(profile.getBoolean("isupdateMessage", false));
        // Notification 4 opens the store's MainTheme with which=3, and notification 5 opens it
        // with which=1.
        Intent topic = shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        assertEquals(MainTheme.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("which", 0));
        assertEquals(1, shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent().getIntExtra("which", 0));

        Intent open = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        // External storage is reported as mounted so the update screen can download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Activity update = Robolectric.buildActivity(UpdateVesionActivity.class, open).setup().get();
        // The new version comes from the server's reply (3.0.0) and the current one from the
        // installed package (1.0).
        assertTrue(((TextView) update.findViewById(R.id.new_version)).getText().toString().endsWith("3.0.0"));
        assertTrue(((TextView) update.findViewById(R.id.current_version)).getText().toString().endsWith("1.0"));
        // The download target is built from Constant.PATHSoft and the resource name that
        // UpdateVesionbrocast keeps in a static field.
        apk = new File(Constant.PATHSoft + UpdateVesionbrocast.mResource.resourceName + ".apk");
        update.findViewById(R.id.feedback_dialog_fire).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();   // "com.jalvaza.download" for this resource closes it
            }
        });
        // 200 * 1024 is 204800 bytes, the whole file.
        assertEquals(200 * 1024, apk.length());
    }

    @Test
    public void newerVersionAndSeenMessagesRaiseNoNotification() throws Exception {
        // newer than the server's 3.0.0, compared part by part (not as 100 against 300)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "10.0";
        profile.edit().putInt("getZhuti_Message", 11).putInt("getZhuanti_Message", 12).commit();
        app.sendBroadcast(new Intent("com.jalvaza.launcher.action.UpdateVesion"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return profile.getBoolean("isupdate", false) && profile.getBoolean("isupdateMessage", false)
                        && profile.getString("StartID", null) != null;
            }
        });
        // After the flags are set, the sleep and idle give any pending notification time to post,
        // so a count of zero is meaningful.
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.size());

        // once checked, a later broadcast asks no more until ReflashDate clears the flags
        String startId = profile.getString("StartID", null);
        app.sendBroadcast(new Intent("com.jalvaza.launcher.action.UpdateVesion"));
        Thread.sleep(1500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(startId, profile.getString("StartID", null));
    }
}
