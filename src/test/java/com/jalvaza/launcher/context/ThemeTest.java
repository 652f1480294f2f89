/*
 * Covers the theme hub's two tabs, applying an installed theme from its list, and the broadcast
 * API served by ThemeReceiver. Before each test a Settings app is installed, and a theme APK built
 * by ThemeApk is installed under the blue package with an Apply activity answering ACTION_THEME.
 * The tests read the result in three places: the using-theme value from AlmostNexusSettingsHelper,
 * the theme_config preferences (whose bg, ic and others keys are expected to hold the package in
 * use), and the Settings label and icon on the home screen. The main looper is idled after each
 * broadcast so receivers have run before the asserts.
 */
package com.jalvaza.launcher.context;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.ThemeApk;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.model.ItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme hub, the installed-theme list and the theme broadcast API (J27, J28, J30). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    static final String THEME = "com.example.theme.blue";
    /**
     * YELLOW is the theme's desktop_text_color and GREEN its app_settings icon colour, and both
     * are checked on the home screen.
     */
    static final int YELLOW = 0xffffff00, GREEN = 0xff00c800;
    private Application app;

    @Before
    public void installTheme() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherTest.install(LauncherTest.SETTINGS, "Settings");
        // yellow desktop labels and its own Settings icon
        File apk = ThemeApk.build(new File("target/themetest-theme.apk"), THEME, "Blue",
                "desktop_text_color", YELLOW, 0, 0, "app_settings", GREEN, 48, 48);
        // getPackageArchiveInfo reads the package from the built file. Pointing both source dirs
        // at that file lets the installed package's resources be read from it.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The Apply activity with an ACTION_THEME filter in the default category registers the
        // package as a theme.
        ComponentName activity = new ComponentName(THEME, THEME + ".Apply");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter("com.jalvaza.launcher.ACTION_THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The returned list is live: it fills as broadcasts arrive, so callers read it only after
     * idling the looper.
     */
    private List<Intent> listen(String action) {
        final List<Intent> got = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void themeHubShowsInstalledAndNotInstalledTabsAndOpensTheStore() {
        ThemeTabActivity hub = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        TabHost tabs = hub.getTabHost();
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertTrue(tabs.getCurrentView().findViewById(R.id.theme_list_grid) != null);
        // The second tab also holds a theme grid.
        tabs.setCurrentTab(1);
        assertTrue(tabs.getCurrentView().findViewById(R.id.theme_list_grid) != null);

        // download_more starts the store's MainTheme activity.
        hub.findViewById(R.id.download_more).performClick();
        assertEquals(com.jalvaza.store.context.MainTheme.class.getName(),
                shadowOf((android.app.Activity) hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyingAnInstalledThemeFromTheListSwitchesTheLauncherToIt() throws Exception {
        // The Launcher is started first so that applying a theme has a workspace to restyle.
        Launcher launcher = LauncherTest.start().get();
        List<Intent> applied = listen("com.jalvaza.launcher.action.THEME_APPLIED");
        ThemeInsListActivity list = Robolectric.buildActivity(ThemeInsListActivity.class).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.theme_list_grid);
        // The list loads in the background and is polled up to 50 times at 20 ms intervals.
        for (int i = 0; i < 50 && grid.getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, grid.getCount()); // the launcher's own theme and the installed one
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // The order of the two rows is not fixed, so the row is chosen by the apply button's tag,
        // which holds the package name.
        int row = THEME.equals(grid.getChildAt(0).findViewById(R.id.item_theme_apply).getTag()) ? 0 : 1;
        View apply = grid.getChildAt(row).findViewById(R.id.item_theme_apply);
        assertEquals(THEME, apply.getTag());
        // The row index serves as both the position and the id.
        grid.performItemClick(grid.getChildAt(row), row, row); // a tap on the row opens its previewer
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(ThemeInsPreviewer.class.getName(), preview.getComponent().getClassName());
        assertEquals(THEME, preview.getStringExtra("package"));

        apply.performClick();
        // idleFor advances the looper clock 200 ms so delayed tasks run. After that the setting,
        // theme_config, one THEME_APPLIED broadcast and a finishing list are all expected.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(THEME, AlmostNexusSettingsHelper.getUsingThemePkg(launcher));
        assertEquals(THEME, themeConfig().getString("bg", null));
        assertEquals(1, applied.size());
        assertTrue(list.isFinishing());
        // The label colour changes only after the workspace reloads, so it is awaited.
        waitUntil(() -> label(launcher.getWorkspace()).getCurrentTextColor() == YELLOW); // the theme's label colour
    }

    /** The Settings icon on the home screen. */
    private static TextView label(ViewGroup workspace) {
        return (TextView) LauncherTest.viewOf(workspace, "Settings");
    }

    @Test
    public void broadcastApiSetsGetsAndResetsTheTheme() throws Exception {
        ActivityController<Launcher> controller = LauncherTest.start();
        controller.destroy(); // the Launcher isn't running: the receiver restarts it when asked
        assertNull(Launcher.getInstance());
        List<Intent> info = listen(ThemeReceiver.ACTION_THEME_INFO);

        // Not a theme: ignored.
        app.sendBroadcast(new Intent(ThemeReceiver.ACTION_SET_THEME).putExtra("package", "com.example.other"));
        idle();
        assertEquals("com.jalvaza.launcher", AlmostNexusSettingsHelper.getUsingThemePkg(app));

        // With from_launcher set, both the ic and others keys switch to the theme, and the
        // receiver starts the Launcher activity.
        app.sendBroadcast(new Intent(ThemeReceiver.ACTION_SET_THEME).putExtra("package", THEME)
                .putExtra("from_launcher", true));
        idle();
        assertEquals(THEME, themeConfig().getString("ic", null));
        assertEquals(THEME, themeConfig().getString("others", null));
        assertEquals(Launcher.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Starting the Launcher again loads the workspace under the new theme, so the Settings
        // item's icon must show the theme's green at its centre.
        Bitmap icon = ((BitmapDrawable) ((ItemInfo) label(LauncherTest.start().get().getWorkspace()).getTag())
                .getIcon()).getBitmap();
        assertEquals(GREEN, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)); // the new theme's icon

        // ACTION_GET_THEME is answered with an ACTION_THEME_INFO broadcast whose package extra
        // names the theme in use.
        app.sendBroadcast(new Intent(ThemeReceiver.ACTION_GET_THEME));
        idle();
        assertEquals(THEME, info.get(0).getStringExtra("package"));

        // An update of the theme in use keeps it; uninstalling it goes back to the launcher's own.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME))
                .putExtra(Intent.EXTRA_REPLACING, true).setClass(app, ThemeReceiver.class));
        idle();
        assertEquals(THEME, themeConfig().getString("ic", null));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + THEME))
                .setClass(app, ThemeReceiver.class));
        idle();
        assertEquals("com.jalvaza.launcher", themeConfig().getString("ic", null));
    }

    /**
     * Reads the theme_config preferences, whose keys hold the package in use for each theme part.
     */
    private SharedPreferences themeConfig() {
        return app.getSharedPreferences("theme_config", Context.MODE_PRIVATE);
    }
}
