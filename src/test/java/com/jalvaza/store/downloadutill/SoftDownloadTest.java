/*
 * Exercises the store's download path: a detail page's download button writing the apk, the
 * notification and database record that follow, the installer activity's VIEW intent, and a paused
 * SoftDownload continuing after connectivity returns. Downloads started from the page run in the
 * background, so assertions poll with waitUntil; the second test runs SoftDownload directly on the
 * test thread. Static CacheHoder state links the pieces: cacheResourceId picks what the detail
 * page loads, appCache where files land, and downloadId holds the download the network receiver
 * later finishes.
 */
package com.jalvaza.store.downloadutill;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import com.jalvaza.launcher.common.NetTestSupport;
import android.widget.Button;
import org.robolectric.RuntimeEnvironment;
import com.jalvaza.launcher.R;
import com.jalvaza.store.context.InstallActivity;
import com.jalvaza.store.context.ResourceDetail;
import com.jalvaza.store.dataCache.StoreDB;
import com.jalvaza.store.model.Resource;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S14-S16: store downloads, their notification, the installer, and resuming. */
@RunWith(RobolectricTestRunner.class)
public class SoftDownloadTest {
    /**
     * Notifications and started activities are read from this application's shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the reference bytes straight from the URL so the saved file is compared with exactly
     * what is served.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A free theme's "download" fetches the whole file, records it and offers the installer. */
    @Test
    public void freeDownloadEndsInTheInstaller() throws Exception {
        // Selects the resource the detail page loads; its file is res1005.apk, compared byte for
        // byte below.
        CacheHoder.cacheResourceId = 1005;
        ResourceDetail detail = Robolectric.buildActivity(ResourceDetail.class).setup().get();
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Robot Friends"));
        Button operate = (Button) detail.findViewById(R.id.download);
        operate.performClick();
        // A finished download is named after the resource with ".apk" appended; the partial file
        // in the resume test has no suffix.
        File apk = new File(CacheHoder.appCache + "Robot Friends.apk");
        waitUntil(apk::exists);
        assertArrayEquals(served("http://downloads.example/files/res1005.apk"), Files.readAllBytes(apk.toPath()));
        waitUntil(() -> operate.getText().toString().equals(detail.getString(R.string.to_install)));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the resource id.
        Notification n = shadowOf(nm).getNotification(1005);
        assertEquals(app.getString(R.string.click_to_install), shadowOf(n).getContentText());
        Resource saved = new StoreDB().getDownloadResources(app, "Robot Friends").get(0);
        assertEquals("com.jalvaza.theme.robotfriends", saved.packageName);

        // InstallActivity is started from the application context, so it is found on the
        // application's shadow rather than the detail activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        // Building InstallActivity with that intent makes it fire ACTION_VIEW with the
        // package-archive MIME type at the saved file.
        InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, install).setup().get();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(apk.getAbsolutePath(), view.getData().getPath());

        // S15: once the package is installed the button says so
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.jalvaza.theme.robotfriends")));
        // A PACKAGE_ADDED broadcast naming the theme's package flips the button to
        // theme_installed.
        waitUntil(() -> operate.getText().toString().equals(detail.getString(R.string.theme_installed)));
    }

    /** A paused download goes on from where it stopped when the network comes back (Range). */
    @Test
    public void pausedDownloadResumesWhenNetworkReturns() throws Exception {
        // Files are built by plain string concatenation, so the folder needs the trailing slash.
        CacheHoder.appCache = app.getCacheDir() + "/";
        Resource r = new Resource();
        r.resourceId = 3001;
        r.resourceName = "Green Hills";
        final SoftDownload[] d = new SoftDownload[1];
        // Pauses once progress reaches 20 on the first pass; isFirst keeps the resumed run from
        // stopping again. The one-element array lets the anonymous listener reach the download
        // built after it.
        NotifyDownloadListener listener = new NotifyDownloadListener(app, r.resourceName, 3001, r) {
            @Override
            public void onProgress(int progress, File file, int step) {
                super.onProgress(progress, file, step);
                if (progress >= 20 && d[0].isFirst()) d[0].setStop(true);   // the user pauses
            }
        };
        d[0] = new SoftDownload(listener, "http://downloads.example/files/res3001.apk", r.resourceName, 3001, 50096, true);
        CacheHoder.downloadId.put(3001, d[0]);
        // run() on the test thread returns at the pause, leaving only the suffix-less partial
        // file.
        d[0].run();
        File part = new File(CacheHoder.appCache + "Green Hills");
        File apk = new File(CacheHoder.appCache + "Green Hills.apk");
        assertTrue(part.length() > 0);
        assertFalse(apk.exists());

        // Wi-Fi is back
        NetTestSupport.setNetwork("WIFI", null);
        // With Wi-Fi reported, CONNECTIVITY_ACTION makes the receiver restart the registered
        // download, which must continue from the partial file for the bytes to match.
        new StoreNetReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(apk::exists);
        assertArrayEquals(served("http://downloads.example/files/res3001.apk"), Files.readAllBytes(apk.toPath()));
        // A completed download removes itself from downloadId.
        assertFalse(CacheHoder.downloadId.containsKey(3001));
    }
}
