/*
 * Covers the one-key clean widget: its button shows the percent of memory in use, a tap kills the
 * processes of unlocked apps and toasts how much memory was freed, and its title follows the
 * desktop text colour setting. The clean handler and TaskBean keep static singletons, so setUp
 * clears both and then seeds a 1x1 row at cell (3,1) of screen 2, and tearDown cancels the
 * handler's timers. Processes, tasks and memory come from Robolectric's ActivityManager shadow,
 * filled by the helpers at the end and by WidgetHome.setAvailMemory.
 */
package com.jalvaza.appwidgets;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.widget.Button;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.common.NetTestSupport;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.jalvaza.appwidgets.WidgetHome.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W3: the one-key memory clean widget (SingleKeyWidget, OneKeyCleanHandler) and its title. */
@RunWith(RobolectricTestRunner.class)
public class SingleKeyWidgetTest {

    @Before
    public void setUp() {
        // both live as long as the process; each test is a new process here
        ReflectionHelpers.setStaticField(OneKeyCleanHandler.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TaskBean.class, "sInstance", null);
        WidgetHome.phone(1000);
        WidgetHome.addRow(2003, 2, 3, 1, 1, 1);
    }

    @After
    public void tearDown() {
        WidgetHome.stopCleanTimers();
    }

    @Test
    public void tapKillsUnlockedAppsAndTellsWhatWasFreed() throws Exception {
        ActivityManager am = app().getSystemService(ActivityManager.class);
        // Two running processes, pids 4242 and 4343; process() also installs each package with a
        // launcher activity so the package manager knows it.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game", 4242), process("com.example.mail", 4343)));
        shadowOf(am).setTasks(Arrays.asList(task("com.example.game"), task("com.example.mail")));
        // The mail app is locked before the widget starts, so the clean must leave it alone.
        TaskBean.get().lockApp("com.example.mail");
        // Forgets any kills recorded earlier, so wasKilled only reflects this test's taps.
        ShadowProcess.clearKilledProcesses();

        Launcher launcher = WidgetHome.start();
        final Button button = WidgetHome.widget(launcher, SingleKeyWidget.class).findViewById(R.id.btn_clearcache);
        int total = TaskBean.getTotalMemory();
        // The label is the percent in use, 100 minus available*100/total with integer division.
        // For example, if the total were 4000, 1000*100/4000 is 25 and the label reads "75%".
        final String used = (100 - 1000 * 100 / total) + "%";
        NetTestSupport.waitUntil(() -> used.equals(button.getText().toString()));

        // Available memory goes from 1000 to 3000, so the tap reports the difference, 2000, as
        // freed.
        WidgetHome.setAvailMemory(3000);
        button.performClick();
        NetTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.cache_release, 2000), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(ShadowProcess.wasKilled(4343));   // locked
        // The shadow records the last package given to killBackgroundProcesses; it is the game,
        // since the locked mail app was skipped.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // a second tap that frees nothing says so
        ShadowToast.reset();
        // Available memory is still 3000 before and after this tap, so the difference is zero and
        // the nothing-to-clean message is shown.
        button.performClick();
        NetTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.cache_clean_nothing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleFollowsTheDesktopTextSettings() throws Exception {
        Launcher launcher = WidgetHome.start();
        IconTitle title = WidgetHome.widget(launcher, SingleKeyWidget.class).findViewById(R.id.clearcache_title);
        assertEquals(app().getString(R.string.single_key_clearcache), title.getText().toString());
        // Before any change, the title uses the current desktop text colour setting.
        assertEquals(AlmostNexusSettingsHelper.getDesktopTextColor(app()), title.getCurrentTextColor());

        AlmostNexusSettingsHelper.setDesktopTextColor(launcher, Color.YELLOW);
        // The widget can be rebuilt after the setting changes, so the view is looked up again on
        // each poll instead of keeping the old reference.
        NetTestSupport.waitUntil(() -> {
            SingleKeyWidget w = WidgetHome.widget(launcher, SingleKeyWidget.class);
            return w != null && ((IconTitle) w.findViewById(R.id.clearcache_title)).getCurrentTextColor() == Color.YELLOW;
        });
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid) {
        installApp(pkg);
        // The process lists its own package as its only package.
        return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
    }

    private static ActivityManager.RunningTaskInfo task(String pkg) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        // Base and top activity both point at the same .Main activity that installApp registers
        // for the package.
        t.baseActivity = new ComponentName(pkg, pkg + ".Main");
        t.topActivity = t.baseActivity;
        return t;
    }

    /**
     * Installs the package and gives it a MAIN/LAUNCHER activity, so it shows up as a launchable
     * app.
     */
    private static void installApp(String pkg) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
