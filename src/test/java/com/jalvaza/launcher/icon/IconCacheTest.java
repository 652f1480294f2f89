/*
 * Checks how drawer icons are composed before and after an installed theme is applied. The test
 * installs the Settings activity and an app with a solid red icon. It then builds a theme APK with
 * its own settings icon, a blue icon background and a half-transparent mask, and registers the
 * theme as an activity that answers the theme action. Under the launcher's own theme, the Settings
 * icon matches the bundled drawable and the red icon sits on the bundled background. After the
 * theme broadcast, the Settings icon is the theme's green and the red icon shows through the mask
 * over blue. waitForLoad polls the model between steps, and icon() reads items from the drawer
 * adapter.
 */
package com.jalvaza.launcher.icon;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Adapter;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.ThemeApk;
import com.jalvaza.launcher.context.ThemeReceiver;
import com.jalvaza.launcher.model.ItemInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What an app's icon in the drawer is built from, under the launcher's own theme and an installed one (J32). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconCacheTest {
    static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    static final ComponentName RED = new ComponentName("com.example.red", "com.example.red.Main");
    static final String THEME = "com.example.theme.green";
    /**
     * Both colours have full alpha; GREEN holds 0xc8 in its green channel and BLUE holds 0xc8 in
     * its blue channel, and the theme APK's solid bitmaps are filled with them.
     */
    static final int GREEN = 0xff00c800, BLUE = 0xff0000c8;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test add packages, icons and intent filters that the launcher later
     * queries through the ordinary PackageManager calls.
     */
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    @Test
    public void iconsComeFromTheThemeByNameOrSitOnItsBackgroundAndAreRebuiltWhenItChanges() throws Exception {
        LauncherTest.install(SETTINGS, "Settings"); // R.xml.appfilter names its icon "app_settings"
        LauncherTest.install(RED, "Red");
        // A solid 48 by 48 red bitmap, so any interior pixel the launcher keeps from it reads as
        // Color.RED.
        Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        pm.addActivityIcon(RED, new BitmapDrawable(app.getResources(), red));
        // a theme with its own app_settings, an icon background and a half-transparent mask
        File apk = ThemeApk.build(new File("target/icontest-theme.apk"), THEME, "Green",
                "app_settings", GREEN, 48, 48, "app_bg_base", BLUE, 48, 48, "app_bg_mask", 0x80000000, 48, 48);
        PackageInfo theme = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // The source paths are pointed at the built file, so the installed theme package's
        // resources can be loaded from it.
        theme.applicationInfo.sourceDir = theme.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        pm.installPackage(theme);
        IntentFilter filter = new IntentFilter("com.jalvaza.launcher.ACTION_THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The theme becomes findable as an activity in its package whose filter matches the theme
        // action with the default category.
        pm.addIntentFilterForActivity(pm.addActivityIfNotPresent(new ComponentName(THEME, THEME + ".Apply"))
                .getComponentName(), filter);

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The drawer is opened before loading is awaited, so icon() has an adapter to read.
        launcher.openAllApps(false);
        waitForLoad();
        Bitmap ownSettings = BitmapFactory.decodeResource(app.getResources(), R.drawable.app_settings);
        Bitmap ownBackground = BitmapFactory.decodeResource(app.getResources(), R.drawable.app_bg_base);
        Bitmap settingsIcon = icon(launcher, "Settings"), redIcon = icon(launcher, "Red");
        // The icon size matches the 48 px sources, which lets the centre pixel (24, 24) be
        // compared across them.
        assertEquals(48, settingsIcon.getWidth()); // the icon size
        assertEquals(ownSettings.getPixel(24, 24), settingsIcon.getPixel(24, 24));
        // Red's centre pixel is its own icon, while the corner pixel (1, 1) lies in the padding
        // and comes from the launcher's background.
        assertEquals(Color.RED, redIcon.getPixel(24, 24)); // its own icon inside the padding
        assertEquals(ownBackground.getPixel(1, 1), redIcon.getPixel(1, 1)); // on the launcher's background

        // The theme is named by package in the broadcast, and the icons are read again only after
        // the model has reloaded.
        app.sendBroadcast(new Intent(ThemeReceiver.ACTION_SET_THEME).putExtra("package", THEME));
        waitForLoad();
        settingsIcon = icon(launcher, "Settings");
        redIcon = icon(launcher, "Red");
        assertEquals(GREEN, settingsIcon.getPixel(24, 24));
        assertEquals(BLUE, redIcon.getPixel(1, 1));
        // Worked numbers: the 0x80 mask passes about half the red icon, so red is about 255 ×
        // 128/255 ≈ 0x80. The blue background supplies the other half, about 200 × 127/255 ≈ 100 =
        // 0x64. The tolerance of 2 absorbs rounding.
        int masked = redIcon.getPixel(24, 24); // the mask lets half the red through, over the blue
        assertEquals(0x80, Color.red(masked), 2);
        assertEquals(0x64, Color.blue(masked), 2);
    }

    /**
     * Loading is expected to happen off the test thread, so this polls for up to ten seconds. Each
     * round sleeps 20 ms and drains the main looper so that posted bind callbacks run. On timeout
     * it returns without failing, and the assertions that follow report the problem.
     */
    private static void waitForLoad() throws InterruptedException {
        LauncherModel model = Launcher.getModel();
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!(model.isWorkspaceLoaded() && model.isAllAppsLoaded() && !model.isAllAppsLoading())
                && System.currentTimeMillis() < end);
        // One last drain runs whatever the final round posted after the condition passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon the drawer shows for title. */
    private static Bitmap icon(Launcher launcher, String title) {
        // Items are read from the drawer's adapter, so the icon is the one set on the item rather
        // than a drawn view.
        Adapter apps = launcher.getAllAppsLayout().getAllApps().getAppsLayout().getDrawer().getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            ItemInfo info = (ItemInfo) apps.getItem(i);
            // Titles are CharSequences, so String.valueOf compares their text; the cast expects
            // each matched icon to be a BitmapDrawable.
            if (title.equals(String.valueOf(info.getTitle()))) return ((BitmapDrawable) info.getIcon()).getBitmap();
        }
        throw new AssertionError(title + " is not in the drawer");
    }
}
