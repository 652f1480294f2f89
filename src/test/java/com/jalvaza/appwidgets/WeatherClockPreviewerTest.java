/*
 * Tests the weather clock widget. When the weather app is missing it shows a preview that, on tap,
 * offers a plug-in and downloads it once online. While the app is installed with a layout named
 * weather_clock, the widget shows that app's layout instead. Package added and removed broadcasts
 * switch the widget between the two. install builds a small apk with ThemeApk and registers it
 * with the package manager.
 */
package com.jalvaza.appwidgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.ThemeApk;
import com.jalvaza.launcher.common.NetTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.jalvaza.appwidgets.WidgetHome.app;
import static org.junit.Assert.assertEquals;

/** W5: the weather-clock preview offers the TianQiTong plug-in and fetches it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherClockPreviewerTest {

    @Test
    public void tapOffersThePlugInAndDownloadsItWhenOnline() throws Exception {
        WidgetHome.phone(1000);
        // Marks external storage as mounted, since the downloaded apk is saved under the external
        // storage directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WidgetHome.addRow(2001, 1, 0, 0, 4, 2);
        Launcher launcher = WidgetHome.start();
        WeatherClockPreviewer preview = WidgetHome.widget(launcher, WeatherClockPreviewer.class);

        preview.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.download_tianqitong), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        // Accepting while offline starts no download and shows the net_false toast.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WidgetHome.idle();
        assertEquals(app().getString(R.string.net_false), ShadowToast.getTextOfLatestToast());

        NetTestSupport.setNetwork("WIFI", null);
        preview.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The apk's expected path: the plug-in name string plus ".apk", under
        // jalvaza_download/folderapp in external storage.
        final File apk = new File(Environment.getExternalStorageDirectory(),
                "jalvaza_download/folderapp/" + app().getString(R.string.tianqitong_plug) + ".apk");
        // The download runs off the main thread, so the test polls until the file has bytes.
        NetTestSupport.waitUntil(() -> apk.length() > 0);
    }

    @Test
    public void theClockShowsTheWeatherAppsLayoutWhileTheAppIsThere() throws Exception {
        WidgetHome.addRow(2001, 1, 0, 0, 4, 2);
        Launcher launcher = WidgetHome.start();
        WidgetHome.widget(launcher, WeatherClockPreviewer.class);

        install(WEATHER, "weather_clock");
        // After the added broadcast the widget shows the TextView inflated from the app's
        // weather_clock layout.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
        TextView clock = WidgetHome.widget(launcher, TextView.class);
        assertEquals("12:00 Sunny", clock.getText().toString());

        org.robolectric.Shadows.shadowOf(app().getPackageManager()).deletePackage(WEATHER);
        // After the removed broadcast, widget() waits until the preview is bound again.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        WidgetHome.widget(launcher, WeatherClockPreviewer.class);
    }

    @Test
    public void aWeatherAppWithoutTheLayoutLeavesThePreview() throws Exception {
        // The app is installed before the Launcher starts but lacks the weather_clock layout, so
        // the preview stays.
        install(WEATHER, "another_layout");
        WidgetHome.addRow(2001, 1, 0, 0, 4, 2);
        WidgetHome.widget(WidgetHome.start(), WeatherClockPreviewer.class);
    }

    private static final String WEATHER = "sina.mobile.tianqitong.simple";

    private static void install(String pkg, String layout) throws Exception {
        // Builds an apk for the package whose one layout, named by the layout argument, is a
        // TextView reading "12:00 Sunny".
        File apk = ThemeApk.build(new File("target/weather-" + layout + ".apk"), pkg, "Weather",
                layout, "<TextView xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\" android:text=\"12:00 Sunny\"/>");
        PackageInfo weather = app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // Points both source dirs at the built file, the path from which the package's resources
        // are read.
        weather.applicationInfo.sourceDir = weather.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        org.robolectric.Shadows.shadowOf(app().getPackageManager()).installPackage(weather);
    }

    private static void packageBroadcast(String action) {
        // The package: URI names the weather package as the data of the package broadcast; idle()
        // delivers it.
        app().sendBroadcast(new Intent(action, Uri.parse("package:" + WEATHER)));
        WidgetHome.idle();
    }
}
