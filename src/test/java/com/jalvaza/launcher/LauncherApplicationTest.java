package com.jalvaza.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** LauncherApplication.onCreate registers its model for the package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void packageBroadcastReachesTheModelsCallbacks() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        Recorder recorder = new Recorder();
        app.getModel().init(recorder.callbacks);

        // Removed while being replaced: an ADDED follows, so nothing is told now.
        Intent replacing = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app"))
                .putExtra(Intent.EXTRA_REPLACING, true);
        app.sendBroadcast(replacing);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.find("bindPackagesUpdated"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        assertNotNull(recorder.await("bindPackagesUpdated"));
    }
}
