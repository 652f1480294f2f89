/*
 * Follows the launcher's store shortcut through SoftDialog three times, each run taking a
 * different path depending on device state. The first run, with no package file, shows an install
 * prompt; confirming finishes the activity and downloads the package, compared byte for byte with
 * the server's copy. The second run, with the file present, starts an install view intent for it.
 * The third, after the test registers a launchable store activity, starts that activity even
 * though the file is still there. The apk field lets the @After hook delete the download even when
 * an assertion fails.
 */
package com.jalvaza.store.context;

import com.jalvaza.launcher.LauncherTest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.launcher.view.UserFolderTest;
import com.jalvaza.store.downloadutill.Constant;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S17: the launcher's app-store shortcut asks and downloads the store, then installs it, then opens it. */
@RunWith(RobolectricTestRunner.class)
public class SoftDialogTest {
    /**
     * A field so removeDownload can reach it; null if the test failed before the path was built.
     */
    private File apk;

    @After
    public void removeDownload() {
        // Deleted after each run so the first SoftDialog run next time again finds no file and
        // prompts.
        if (apk != null) apk.delete();
    }

    @Test
    public void storeShortcutDownloadsThenInstallsThenOpensTheStore() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        // the device's SD card, on which Constant's folders lie
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow storage state and directory are set before the apk path is built from
        // Constant.PATHSoft.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        // The file name comes from the app_store string resource, matching whatever that resource
        // says.
        apk = new File(Constant.PATHSoft + launcher.getString(R.string.app_store) + ".apk");
        apk.delete();

        // a folder's "more" sends the shortcut intent, whose component is this activity
        UserFolderTest.findByTag(launcher.getWorkspace(), UserFolderInfo.class).performClick();
        // Idles the main looper so the folder is open before its "more" button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.getOpenFolder().findViewById(R.id.folder_more).performClick();
        Intent shortcut = shadowOf(launcher).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest routes the shortcut to
        // SoftDialog, not only that some intent was sent.
        ResolveInfo target = launcher.getPackageManager().resolveActivity(shortcut, 0);
        assertEquals(SoftDialog.class.getName(), target.activityInfo.name);

        // First run: no file yet, so the activity shows the install prompt.
        SoftDialog ask = Robolectric.buildActivity(SoftDialog.class, shortcut).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.prompt_install), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run, so the activity is finishing by the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isFinishing());
        // The download runs off the test thread, so the file is polled before the byte comparison.
        waitUntil(apk::exists);
        try (InputStream in = new URL("http://downloads.example/files/appstore.apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        // Second run: the file exists and no store activity is registered, so it asks to install.
        SoftDialog install = Robolectric.buildActivity(SoftDialog.class, shortcut).setup().get();
        Intent view = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(apk.getPath(), view.getData().getPath());
        assertTrue(install.isFinishing());

        ComponentName store = new ComponentName("com.jalvaza.appstore", "com.jalvaza.appstore.Main");
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a launchable main activity registered for the store package, the third run opens it
        // instead of installing.
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(store, main);
        SoftDialog open = Robolectric.buildActivity(SoftDialog.class, shortcut).setup().get();
        assertEquals(store, shadowOf(open).getNextStartedActivity().getComponent());
        assertTrue(open.isFinishing());
    }
}
