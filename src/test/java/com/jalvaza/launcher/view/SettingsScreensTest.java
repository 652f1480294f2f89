/*
 * Drives the desktop, drawer and effect settings activities through their preference rows and list
 * dialogs, as a user taps them. Each test then checks three things: the value stored through
 * AlmostNexusSettingsHelper or the raw preferences, the summary the screen shows, and how a paused
 * Launcher reacts on resume. Effect and layout changes show without ending the process; the icon
 * size and restart entries end it. The helpers click, pick and settingsPrefs are package-level so
 * other tests can reuse them. pick depends on click opening an AlertDialog that becomes the latest
 * dialog.
 */
package com.jalvaza.launcher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.DrawerWallpaperChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The desktop, drawer and effect settings screens (J23-J25), clicked through as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** Taps the row of the preference with this key. */
    static void click(PreferenceActivity activity, String key) {
        // Searches the adapter rather than the visible children, so a preference scrolled out of
        // view is still found.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Preference items with a matching key count; headers or other rows are skipped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // No row view is passed; the list's own click handling routes the click to the
                // preference.
                list.performItemClick(null, i, adapter.getItemId(i));
                // Runs the work the click posted, such as opening the preference's dialog, before
                // returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown key fails the test at once instead of leaving the later steps to act on
        // nothing.
        throw new AssertionError("no preference " + key);
    }

    /** Opens a list preference and picks the entry at index. */
    static void pick(PreferenceActivity activity, String key, int index) {
        click(activity, key);
        // The index is the entry's position in the dialog, not its stored value.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences settingsPrefs() {
        // Mode 0 is private mode; the file is the one AlmostNexusSettingsHelper reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                AlmostNexusSettingsHelper.ALMOSTNEXUS_PREFERENCES, 0);
    }

    @Test
    public void desktopSettingsStoreEffectsAndIconSizeAndAnswerTheLauncher() {
        // Set up and then paused, as when the user leaves home for settings; resume() later
        // simulates coming back.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup().pause();
        MyLauncherSettings settings = Robolectric.buildActivity(MyLauncherSettings.class).setup().get();
        Preference main = settings.findPreference("mainScreen_effects");
        // Before any pick, the summary shows the entry for the stored default, 11.
        assertEquals("Zoom", main.getSummary()); // default 11

        pick(settings, "mainScreen_effects", 3);
        // Entry index 3 is stored as 3 and shown as Flip.
        assertEquals(3, AlmostNexusSettingsHelper.getMainScreenEffects(settings));
        assertEquals("Flip", main.getSummary());
        pick(settings, "home_effects", 1);
        assertEquals(1, AlmostNexusSettingsHelper.getHomeScreenEffects(settings));
        assertEquals("Zoom", settings.findPreference("home_effects").getSummary());
        // Resuming home right after the effect changes must not end the process.
        home.resume().pause(); // the effects are applied live: back home, no restart
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // "Custom" icon size opens a dialog whose seek bar gives 48 + progress pixels.
        pick(settings, "appIconSizeMode", 2);
        // The custom size dialog is the one just opened by picking entry 2.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(12);
        // Progress 12 and the positive button give 48 + 12 = 60 pixels, stored as appIconSize.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AlmostNexusSettingsHelper.getAppSizeMode(settings));
        assertEquals(60, settingsPrefs().getInt("appIconSize", 0));
        assertEquals("2", ((ListPreference) settings.findPreference("appIconSizeMode")).getValue());
        // The icon size is read only at start, so coming back home ends the process.
        home.resume(); // the icon size is read only at start: back home, the process ends
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // "Restart" answers the Launcher's request 15 with 4: the Launcher ends its process, as the
        // settings' own restart does, and the system brings the home screen back in a new one.
        ShadowProcess.clearKilledProcesses();
        // The kill record is cleared beforehand, so the next wasKilled check sees only what the
        // restart does.
        click(settings, "restart_jalvaza");
        assertTrue(settings.isFinishing());
        assertEquals(4, shadowOf(settings).getResultCode());
        Launcher launcher = home.get();
        // The Launcher starts settings with request 15, then receives result code 4 for that
        // request, which makes it end the process.
        launcher.startActivityForResult(new Intent(launcher, MyLauncherSettings.class), 15);
        Intent request = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(request, 4, null);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void dockPagesAndDrawerColumnsChangedInTheSettingsShowBackHome() throws Exception {
        // An installed app gives the drawer a known entry to wait for.
        LauncherTest.install(LauncherTest.SETTINGS, "Settings");
        ActivityController<Launcher> home = LauncherTest.start().pause();
        // The dock starts with three pages.
        assertEquals(3, home.get().getDockbar().getChildCount());
        // Entry 0 sets one dock page and, below, entry 1 sets five drawer columns.
        pick(Robolectric.buildActivity(MyLauncherSettings.class).setup().get(), "dockbar_num", 0); // 1 page
        pick(Robolectric.buildActivity(DrawerLauncherSettings.class).setup().get(), "fuc_ranks_num", 1); // 5 a row
        // Resuming rebuilds the dock and the drawer from the new settings.
        home.resume(); // a new Launcher builds the dock and the drawer again, in the same process
        shadowOf(Looper.getMainLooper()).idle();
        Launcher launcher = home.get();
        assertEquals(1, launcher.getDockbar().getChildCount());
        // Polls until the loaded apps reach the drawer, so the column count is taken from a filled
        // grid.
        waitUntil(() -> LauncherTest.drawer(launcher).contains("Settings")); // the apps loaded before
        launcher.openAllApps(false);
        shadowOf(Looper.getMainLooper()).idle();
        AllAppsGridView grid = (AllAppsGridView) launcher.getAllAppsLayout().getAllApps().getAppsLayout().getDrawer();
        assertEquals(5, grid.getNumColumns());
        // Neither change ends the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void drawerBackgroundFromPicturesStartsTheChooserAndCancelRestoresTheOldChoice() {
        DrawerLauncherSettings settings = Robolectric.buildActivity(DrawerLauncherSettings.class).setup().get();
        // Entry 1 takes the background from pictures: it stores type 1 at once and starts the
        // chooser for a result.
        pick(settings, "fuc_bg_set", 1);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DrawerWallpaperChooser.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, AlmostNexusSettingsHelper.getDrawerBgType(settings));

        // Cancelling the chooser resets both the stored type and the list value to 0.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, AlmostNexusSettingsHelper.getDrawerBgType(settings));
        assertEquals("0", ((ListPreference) settings.findPreference("fuc_bg_set")).getValue());

        // "Default" puts the built-in background back.
        AlmostNexusSettingsHelper.setDrawerBg(settings, "bg_drawer_2");
        // A custom background is stored first so a return to bg_drawer can be seen; entries 2 and
        // then 0 are picked.
        pick(settings, "fuc_bg_set", 2);
        pick(settings, "fuc_bg_set", 0);
        assertEquals("bg_drawer", AlmostNexusSettingsHelper.getDrawerBg(settings));
    }

    @Test
    public void effectScreenShowsStoredEffectsAndStoresTheNewOne() {
        // The effect is stored as a string, as the list preference keeps it; 13 shows as Ball.
        settingsPrefs().edit().putString("app_effects", "13").commit();
        MenuEffectSetting screen = Robolectric.buildActivity(MenuEffectSetting.class).setup().get();
        assertEquals("Ball", screen.findPreference("app_effects").getSummary());
        // home_effects is unset, so its summary comes from its default.
        assertEquals("Whirl", screen.findPreference("home_effects").getSummary()); // default 4

        // Entry 2 is stored as 2 and the summary changes to Cube.
        pick(screen, "app_effects", 2);
        assertEquals(2, AlmostNexusSettingsHelper.getAppScreenEffects(screen));
        assertEquals("Cube", screen.findPreference("app_effects").getSummary());
    }
}
