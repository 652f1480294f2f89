/*
 * Exercises the daily news widget: loading its feed into categories, opening a row's link, falling
 * back to cached titles when offline, and changing the refresh interval through DayUpdateSetting.
 * setUp writes the static LauncherConst fields and a 4x3 news row on screen 3 before any Launcher
 * starts, so the widget is bound with those values. WidgetHome.phone leaves the device offline, so
 * only a test that calls NetTestSupport.setNetwork sees the feed.
 */
package com.jalvaza.appwidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.NetTestSupport;
import com.jalvaza.launcher.config.LauncherConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.jalvaza.appwidgets.WidgetHome.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W4: the daily news widget (DayAdver2), its feed from the stand-in news server and DayUpdateSetting. */
@RunWith(RobolectricTestRunner.class)
public class DayAdver2Test {

    @Before
    public void setUp() {
        // 24 hours in milliseconds; it is reset before each test because picking an interval
        // writes this static field, and the value would otherwise carry over into the next test.
        LauncherConst.sinaday_update = 24 * 60 * 60 * 1000L;
        LauncherConst.DAYADVER_FLAG = true;
        WidgetHome.phone(1000);
        WidgetHome.addRow(2006, 3, 0, 0, 4, 3);
    }

    @Test
    public void feedFillsTheCategoriesAndRowsOpenTheirLinks() throws Exception {
        // A network with the type name "WIFI"; without this call the widget sees no connection.
        NetTestSupport.setNetwork("WIFI", null);
        Launcher launcher = WidgetHome.start();
        DayAdver2 news = WidgetHome.widget(launcher, DayAdver2.class);
        final ListView list = news.findViewById(R.id.daylist);
        // The feed loads off the main thread, so waitUntil polls until the first category holds
        // its two items with the expected first title.
        NetTestSupport.waitUntil(() -> list.getCount() == 2 && "City opens new river park".equals(title(list, 0)));
        TextView date = news.findViewById(R.id.title_time);
        // The top category gives its times as epoch seconds and the widget shows them as a dotted
        // date; only the pattern is checked, because the exact day depends on the clock and time
        // zone.
        assertTrue(date.getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}"));   // topnews: epoch seconds
        // "City opens new river park" has 25 characters, so the row keeps the first 19, "City
        // opens new rive", and adds "...".
        assertEquals("City opens new rive...", row(list, 0));   // over 20 characters: 19 and "..."

        // btn2 switches to another category; idle() lets the list rebind before its first title is
        // read.
        news.findViewById(R.id.btn2).performClick();
        WidgetHome.idle();
        assertEquals("Leaders meet on climate plan", title(list, 0));
        assertTrue(date.getText().toString().matches("\\d{4}\\.\\d{2}\\.\\d{2}"));   // others: date strings

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://news.example/world/1", open.getDataString());
        // Tapping the header title opens a site address; only its prefix is checked.
        news.findViewById(R.id.title_day).performClick();
        assertTrue(shadowOf(launcher).getNextStartedActivity().getDataString().startsWith("http://news.sina.cn/?sa=t141d49v68"));
    }

    @Test
    public void offlineShowsTheCachedTitlesAndATapRetries() {
        // Cached titles are stored under the keys day10 and day11. commit() writes them at once,
        // so the widget finds them when it is bound at start.
        app().getSharedPreferences("LAUNCHER_DAYADVER_2", Context.MODE_PRIVATE).edit()
                .putString("day10", "Cached headline").putString("day11", "Cached second").commit();
        Launcher launcher = WidgetHome.start();
        // Clears the activity the first start opened, so the later null check only sees what a row
        // tap starts.
        shadowOf(launcher).clearNextStartedActivities(); // the guide the first start opened
        ListView list = WidgetHome.widget(launcher, DayAdver2.class).findViewById(R.id.daylist);
        // Offline at bind time, the widget shows the try-again toast and lists the two cached
        // titles.
        assertEquals(app().getString(R.string.network_tryAgain), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        assertEquals("Cached second", row(list, 1));

        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);   // a cached row has no link: it refreshes
        WidgetHome.idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(app().getString(R.string.network_tryAgain), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingAnIntervalRefreshesOnIt() {
        Launcher launcher = WidgetHome.start();
        // The setting button opens DayUpdateSetting; idle() lets the dialog show before it is
        // fetched.
        WidgetHome.widget(launcher, DayAdver2.class).findViewById(R.id.day_setting).performClick();
        WidgetHome.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DayUpdateSetting);
        ListView choices = dialog.findViewById(R.id.daysetting_lv);
        // Choice 0 is hourly; picking it closes the dialog and stores 3,600,000 ms in the static
        // interval.
        choices.performItemClick(choices.getChildAt(0), 0, 0);   // every hour
        WidgetHome.idle();
        assertFalse(dialog.isShowing());
        assertEquals(60 * 60 * 1000L, LauncherConst.sinaday_update);

        ShadowToast.reset();
        // Moving the main looper 61 minutes ahead passes one hourly refresh; still offline, that
        // refresh shows the toast again, which shows the new interval drives the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals(app().getString(R.string.network_tryAgain), ShadowToast.getTextOfLatestToast());
    }

    private static String title(ListView list, int i) {
        // The adapter's items are DayInfo1 objects, so this reads the full title from the model
        // rather than the shortened text on screen.
        return ((DayInfo1) list.getAdapter().getItem(i)).getTitle();
    }

    private static String row(ListView list, int i) {
        // Reads the text shown in a row's date view, which holds the shortened title.
        return ((TextView) list.getChildAt(i).findViewById(R.id.date)).getText().toString();
    }
}
