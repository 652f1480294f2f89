/*
 * Runs download workers on the test thread and checks the files, intents and notifications they
 * leave. The first test builds a worker through the download helper with a folder-app request. It
 * expects the finished APK on external storage, no leftover .tmp file, an ACTION_VIEW intent typed
 * for the package installer, and an auto-cancel notification whose pending intent opens the
 * install activity. A second download then checks that the first notification keeps its own path.
 * The other test builds workers directly with a redirect request, truncates the .tmp file by hand,
 * and expects a second run to end with the same bytes.
 */
package com.jalvaza.launcher.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.store.context.InstallActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: downloads through a URL requester, with a notification, the installer, redirects and resume. */
@RunWith(RobolectricTestRunner.class)
public class DownloadWorkerTest {
    /**
     * A new launcher is created before each test; the first test passes it to the helper as the
     * context.
     */
    private Launcher launcher;

    @Before
    public void start() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The workers are expected to write under external storage, so its state is reported as
        // mounted before any test runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void folderAppDownloadNotifiesAndOpensTheInstaller() throws Exception {
        DownloadWorker worker = DownloadHelper.getDownloadWorker(launcher, "Reader", "Reader.apk",
                "/jalvaza_download/folderapp/", FolderAppURLRequester.getFolderAppApiRequest("nettest", "c1", "1.0",
                        "com.jalvaza.booksbox"));
        // Calling run directly keeps the whole transfer on the test thread, so only main-looper
        // work posted by the worker is left for the idle below.
        worker.run();                                       // as the download pool runs it
        ShadowLooper.idleMainLooper();

        // getName serves as the destination path of the finished file.
        File apk = new File(worker.getName());
        assertTrue(apk.getPath().endsWith("/jalvaza_download/folderapp/Reader.apk"));
        // 90 × 1024 = 92,160 bytes is the body size the test expects; matching it shows the whole
        // body was written.
        assertEquals(90 * 1024, apk.length());
        // No partial file with the .tmp suffix may remain once the download is complete.
        assertTrue(!new File(worker.getName() + ".tmp").exists());
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(apk.getPath(), view.getData().getPath());

        ShadowNotificationManager nm = shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());
        Notification done = nm.getAllNotifications().get(0);
        // FLAG_AUTO_CANCEL is one bit among the flags, so it is tested with a mask rather than
        // with equality.
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(apk.getPath(), install.getStringExtra("path"));

        // a second finished download leaves the first notification installing its own file
        DownloadHelper.getDownloadWorker(launcher, "Notes", "Notes.apk", "/jalvaza_download/folderapp/",
                FolderAppURLRequester.getFolderAppApiRequest("nettest", "c1", "1.0", "com.jalvaza.booksbox")).run();
        ShadowLooper.idleMainLooper();
        assertEquals(2, nm.size());
        // The first notification's pending intent is read again after the second download. Had
        // both pending intents matched and the second replaced the extras, this path would now
        // name Notes.apk.
        assertEquals(apk.getPath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("path"));
    }

    @Test
    public void redirectIsFollowedAndAnInterruptedDownloadResumes() throws Exception {
        // This worker is built directly with a null first argument, and only the file it writes is
        // checked.
        DownloadWorker first = new DownloadWorker(null, "tqt.apk", "/nettest/", 
                new RedirectRequest("http://downloads.example/download/get/tqt"));
        first.run();
        File apk = new File(first.getName());
        byte[] whole = Files.readAllBytes(apk.toPath());
        assertEquals(70 * 1024, whole.length);

        // Worked numbers: the whole file is 70 × 1024 = 71,680 bytes, so the .tmp gets 35,840 +
        // 123 = 35,963 bytes. That imitates a transfer cut off at an odd offset.
        apk.delete();                                        // cut off half-way: the .tmp keeps the first half
        try (FileOutputStream out = new FileOutputStream(first.getName() + ".tmp")) {
            out.write(Arrays.copyOf(whole, whole.length / 2 + 123));
        }
        new DownloadWorker(null, "tqt.apk", "/nettest/",
                new RedirectRequest("http://downloads.example/download/get/tqt")).run();
        // The second run must leave exactly the original bytes at the destination, so the partial
        // data may be neither counted twice nor left short.
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }
}
