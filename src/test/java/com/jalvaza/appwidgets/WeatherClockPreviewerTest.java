package com.jalvaza.appwidgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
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
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WidgetHome.addRow(2001, 1, 0, 0, 4, 2);
        Launcher launcher = WidgetHome.start();
        WeatherClockPreviewer preview = WidgetHome.widget(launcher, WeatherClockPreviewer.class);

        preview.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.download_tianqitong), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WidgetHome.idle();
        assertEquals(app().getString(R.string.net_false), ShadowToast.getTextOfLatestToast());

        NetTestSupport.setNetwork("WIFI", null);
        preview.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(),
                "jalvaza_download/folderapp/" + app().getString(R.string.tianqitong_plug) + ".apk");
        NetTestSupport.waitUntil(() -> apk.length() > 0);
    }
}
