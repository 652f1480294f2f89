/*
 * Follows the daily click-statistics upload from start to finish. Starting the Launcher schedules
 * an alarm for the reflashDate action, and its first firing stores the upload dates and clears
 * isupdate. Later broadcasts of the same action upload only once those stored dates are old.
 * Per-category click counts in CountDB and a folder shortcut's usage value are compared against
 * the totals read back from the stats endpoint through LauncherHttpService. A ProxySelector that
 * routes connections to an unused local port makes the uploads fail, showing that the counters
 * survive a failed attempt and are cleared only after a successful one.
 */
package com.jalvaza.launcher.context;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.cache.CountDB;
import com.jalvaza.launcher.common.LauncherHttpService;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.config.LauncherSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static com.jalvaza.launcher.common.NetTestSupport.setNetwork;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39/J40: the news and folder-app click counts are uploaded once a day, then cleared; kept while the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class ReflashDateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDB countDB = new CountDB();

    @Test
    public void countsAreUploadedADayLaterAndCleared() throws Exception {
        setNetwork("WIFI", null);
        Intent reflash = new Intent("com.jalvaza.launcher.action.reflashDate");
        // isupdate is set true first so that the first tick can be seen clearing it.
        app.getSharedPreferences("launcher_profile", 0).edit().putBoolean("isupdate", true).commit();
        Robolectric.buildActivity(Launcher.class).setup();   // the launcher schedules the daily tick
        // The alarm's trigger time is kept so that re-creating the Launcher can be shown not to
        // push it back.
        long due = daily(reflash).triggerAtTime;
        Robolectric.buildActivity(Launcher.class).setup();   // re-created later: the tick stays due
        assertEquals(due, daily(reflash).triggerAtTime);
        // Sending the alarm's own PendingIntent runs the receiver just as the alarm firing would.
        daily(reflash).operation.send();                     // first run: keeps the time, makes the counts row
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("launcher_profile", 0).getBoolean("isupdate", true));
        assertTrue(app.getSharedPreferences("datetime", 0).getInt("datetime", 0) != 0);

        // Each click reads the stored count and writes it back plus one, so three clicks on
        // category 1 and one on category 8 give 3 and 1.
        for (int i = 0; i < 3; i++) click(1);                // as the news widget counts a headline click
        click(8);
        assertEquals(3, countDB.getOneClickCountResources(app, 1));
        assertEquals(1, countDB.getOneClickCountResources(app, 8));
        String pkg = "com.nettest.app" + System.nanoTime();
        // A shortcut row for a package unique to this run, with usage 7, is later expected in the
        // stats under "folderapp." plus that package, with the value 7.
        ContentValues row = new ContentValues();
        row.put(LauncherSettings.Favorites.TITLE, "Reader");
        row.put(LauncherSettings.Favorites.INTENT,
                new Intent("com.jalvaza.launcher.ACTION_SHORTCUT").setPackage(pkg).toUri(0));
        row.put(LauncherSettings.Favorites.CONTAINER, 5);
        row.put(LauncherSettings.Favorites.ITEM_TYPE, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        row.put(LauncherSettings.Favorites.USAGE, 7);
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, row);

        // The endpoint keeps running totals across runs, so a snapshot is taken and the later
        // checks compare differences, not absolute values.
        final JSONObject before = stats();
        app.sendBroadcast(reflash);                          // same day: nothing is sent
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000);
        assertEquals(before.optLong("sinastat.headline"), stats().optLong("sinastat.headline"));

        // Setting both stored dates to 1 makes them read as long past, so the next tick sends both
        // the click counts and the folder counts.
        app.getSharedPreferences("datetime", Context.MODE_PRIVATE).edit()
                .putInt("datetime", 1).putInt("folderdatetime", 1).commit();   // the last upload was long ago
        final AtomicInteger tries = new AtomicInteger();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {       // the statistics server can't be reached:
            public List<Proxy> select(URI uri) {             // the way goes through a port nothing listens on
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                tries.incrementAndGet();
            }
        });
        try {
            app.sendBroadcast(reflash);
            ShadowLooper.idleMainLooper();
            // Two failures mean both the click upload and the folder upload were attempted.
            waitUntil(() -> tries.get() >= 2);               // both uploads tried
            Thread.sleep(500);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // A crash_count still at zero shows the failed uploads threw nothing uncaught.
        assertEquals(0, app.getSharedPreferences(AlmostNexusSettingsHelper.ALMOSTNEXUS_PREFERENCES, 0)
                .getInt("crash_count", 0));                  // no crash for the crash handler to count
        assertEquals(3, countDB.getOneClickCountResources(app, 1));   // kept for the next tick
        // The direct selector is back and the stored dates are still old, so this broadcast
        // uploads. The wait holds until the folder key appears and the military total has risen.
        app.sendBroadcast(reflash);
        ShadowLooper.idleMainLooper();
        final String key = "folderapp." + pkg;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject now = stats();
                return now.has(key) && now.optLong("sinastat.military") > before.optLong("sinastat.military");
            }
        });
        JSONObject after = stats();
        assertEquals(7, after.getLong(key));
        // The differences tie category 1 to the headline total (+3) and category 8 to the military
        // total (+1).
        assertEquals(3, after.getLong("sinastat.headline") - before.optLong("sinastat.headline"));
        assertEquals(1, after.getLong("sinastat.military") - before.optLong("sinastat.military"));
        // Clearing follows the server's reply, so it is awaited on its own. The folder count reads
        // as an empty string once cleared.
        waitUntil(new Callable<Boolean>() {                  // "ok" clears the counters
            public Boolean call() {
                return countDB.getAllClickCountResources(app).isEmpty() && countDB.getFolderClickCount(app).equals("");
            }
        });
    }

    /**
     * Matches scheduled alarms by the action of the saved intent and returns null when none is
     * found, so a missing alarm shows up as a NullPointerException at the caller.
     */
    private ShadowAlarmManager.ScheduledAlarm daily(Intent reflash) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (reflash.getAction().equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /**
     * A read-modify-write of one category's count, done the same way the widget counts a click.
     */
    private void click(int category) {
        countDB.updateClickCountResources(app, category, countDB.getOneClickCountResources(app, category) + 1);
    }

    /**
     * Parses the endpoint's reply as one JSON object of totals keyed by name.
     */
    private static JSONObject stats() throws Exception {
        return new JSONObject(new LauncherHttpService().doGet("http://localhost/stubs/stats"));
    }
}
