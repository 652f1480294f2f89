/*
 * Records four launches through one model, advancing the clock a second before each, then reads
 * them back through a new model's recent loader. Two entries are expected. The package with no
 * installed activity is dropped from both the adapter and the provider table. The two maps
 * launches collapse into one entry that carries the later title and sits first.
 */
package com.jalvaza.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.Recorder;
import com.jalvaza.launcher.adapter.ApplicationsAdapter;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Launched apps written as RecentInfo rows come back through the recent loader. */
@RunWith(RobolectricTestRunner.class)
public class RecentDatabaseTest {

    private final LauncherApplication mApp = LauncherApplication.getInstance();

    @Test
    public void recentsComeBackNewestFirstWithoutUninstalledApps() throws Exception {
        install("com.example.mail");
        install("com.example.maps");
        LauncherModel writer = mApp.getModel();
        launch(writer, "com.example.mail", "Mail");
        launch(writer, "com.example.maps", "Maps");
        launch(writer, "com.example.gone", "Gone");   // uninstalled since
        ApplicationInfo maps = launch(writer, "com.example.maps", "Maps 2");

        // A fresh model, as after a restart, reads the table.
        LauncherModel model = new LauncherModel(mApp);
        Recorder recorder = new Recorder();
        model.init(recorder.callbacks);
        model.startRecentLoaderIfNeed(mApp);
        // The adapter can be bound before it is full, so the loop below allows up to 500 × 10 ms =
        // 5 s, draining the main looper each round.
        ApplicationsAdapter recents = (ApplicationsAdapter) recorder.await("bindRecents")[1];
        for (int i = 0; i < 500 && recents.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, recents.getCount());
        RecentInfo first = (RecentInfo) recents.getItem(0);
        assertEquals("Maps 2", first.title);
        // The maps entry carries the intent from the later of its two launches.
        assertEquals(maps.intent.toUri(0), first.intent.toUri(0));
        assertEquals("Mail", recents.getItem(1).getTitle());
        Cursor c = mApp.getContentResolver().query(
                com.jalvaza.launcher.config.LauncherSettings.Recents.CONTENT_URI, null, null, null, null);
        // The provider is queried directly, so the table itself is checked and not only the
        // adapter.
        assertEquals(2, c.getCount());   // the row of the uninstalled app is gone
        c.close();
    }

    private ApplicationInfo launch(LauncherModel model, String packageName, String title) {
        // Advancing the shadow clock one second before each launch gives the launches distinct,
        // increasing times, which newest-first order relies on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ApplicationInfo info = new ApplicationInfo();
        info.setActivity(new ComponentName(packageName, packageName + ".Main"),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        info.title = title;
        model.addRecentApplication(mApp, info);
        return info;
    }

    private void install(String packageName) {
        // Only mail and maps get activities here, so the gone package resolves to nothing.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(packageName, packageName + ".Main"));
    }
}
