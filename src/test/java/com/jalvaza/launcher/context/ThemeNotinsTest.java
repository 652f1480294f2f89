/*
 * Checks the not-installed themes screen against real files in the download directory. Four files
 * that are not APKs and two theme APKs built by ThemeApk are written there, and the blue APK's
 * package is registered with an ACTION_THEME activity, so the list must show only the green one.
 * That row is then followed through its decoded cover, its install button, the previewer with two
 * preview images, and deletion through the confirm dialog, after which the list is empty. The
 * finally block removes every file written, so a failure leaves nothing behind for later runs.
 */
package com.jalvaza.launcher.context;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.ThemeApk;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Theme APKs downloaded to the SD card but not installed: listed, previewed, installed, deleted (J29). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeNotinsTest {
    static final File THEMES = new File("/sdcard/jalvaza_download/shangcheng/themes/");
    /**
     * The colour the green theme's preview images are filled with. NATIVE graphics mode keeps real
     * pixels in the decoded cover, so its centre pixel can be compared exactly.
     */
    static final int GREEN = 0xff00a000;

    @Test
    public void themeApksAreListedWithNameAndCoverThenPreviewedInstalledAndDeleted() throws Exception {
        File green = new File(THEMES, "icontest_green.apk"), blue = new File(THEMES, "icontest_blue.apk");
        File[] broken = new File[4]; // store downloads that aren't APKs: skipped, the scan goes on
        THEMES.mkdirs(); // as the store makes it for its downloads
        try {
            for (int i = 0; i < broken.length; i++) {
                broken[i] = new File(THEMES, "icontest_download" + i + ".apk");
                Files.write(broken[i].toPath(), "not an apk".getBytes());
            }
            // The green APK carries two preview images, preview_1 and preview_2, which is why the
            // previewer's gallery must count 2.
            ThemeApk.build(green, "com.example.theme.green", "Green Theme",
                    "preview_1", GREEN, 60, 100, "preview_2", GREEN, 60, 100);
            ThemeApk.build(blue, "com.example.theme.blue", "Blue Theme", "preview_1", 0xff0000c8, 60, 100);
            // the blue one is installed already: it belongs to the other tab, not here
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            ComponentName apply = new ComponentName("com.example.theme.blue", "com.example.theme.blue.Apply");
            IntentFilter filter = new IntentFilter("com.jalvaza.launcher.ACTION_THEME");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The blue package gets an Apply activity answering ACTION_THEME in the default
            // category, the same registration ThemeTest uses for an installed theme.
            pm.addIntentFilterForActivity(pm.addActivityIfNotPresent(apply).getComponentName(), filter);

            ThemeNotinsListActivity list = Robolectric.buildActivity(ThemeNotinsListActivity.class).setup().get();
            GridView grid = (GridView) list.findViewById(R.id.theme_list_grid);
            // The scan runs in the background, so the main looper is pumped up to 100 times, about
            // two seconds, until the adapter has rows.
            for (int i = 0; i < 100 && grid.getCount() == 0; i++) pump();
            assertEquals(1, grid.getCount());
            // The grid is not in a window, so measuring it and laying it out at 480x800 is what
            // creates the child views read below.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            View row = grid.getChildAt(0);
            assertEquals("Green Theme", ((TextView) row.findViewById(R.id.item_theme_name)).getText().toString());
            ImageView cover = (ImageView) row.findViewById(R.id.item_theme_cover);
            // The cover loads asynchronously, and until it arrives the ImageView holds no
            // BitmapDrawable.
            for (int i = 0; i < 100 && !(cover.getDrawable() instanceof BitmapDrawable); i++) pump();
            Bitmap coverBitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap(); // the APK's preview_1
            assertEquals(GREEN, coverBitmap.getPixel(coverBitmap.getWidth() / 2, coverBitmap.getHeight() / 2));

            row.findViewById(R.id.item_theme_apply).performClick(); // "Install" hands the file to the installer
            // The install button starts an ACTION_VIEW of the APK file with the package-archive
            // MIME type.
            Intent install = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(green), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // Position 0 and id 0 address the only row.
            grid.performItemClick(row, 0, 0); // a tap on the theme opens its previewer
            Intent preview = shadowOf(list).getNextStartedActivity();
            assertEquals(ThemeNotinsPreviewer.class.getName(), preview.getComponent().getClassName());
            ThemeNotinsPreviewer previewer = Robolectric.buildActivity(ThemeNotinsPreviewer.class, preview).setup().get();
            assertEquals(2, ((Gallery) previewer.findViewById(R.id.theme_preview_gallery)).getCount());

            previewer.findViewById(R.id.theme_preview_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // One pump lets the list react to the deletion after the previewer removes the file
            // and finishes.
            pump();
            assertFalse(green.exists());
            assertTrue(previewer.isFinishing());
            assertEquals(0, grid.getCount()); // the list heard of it and now shows its empty text
            assertEquals(View.VISIBLE, list.findViewById(R.id.new_empty).getVisibility());
        } finally {
            green.delete();
            blue.delete();
            for (File f : broken) if (f != null) f.delete();
        }
    }

    /**
     * The 20 ms sleep gives background work time to post, and idling then runs whatever it posted
     * on the main looper.
     */
    private static void pump() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
