/*
 * Drives the wallpaper chooser and the drawer background chooser activities, and checks what each
 * one leaves behind after its set button is clicked. The wallpaper test follows a pick through the
 * intent of the service it starts. It then sends two wallpaper-changed broadcasts to the
 * launcher's receiver and reads the remembered name back from the profile preferences after each.
 * The drawer test reads the stored background back through the settings helper. Both tests expect
 * the activity to be finishing with RESULT_OK.
 */
package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system wallpaper chooser (J33) and the drawer background chooser (J34). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperChoosersTest {

    @Test
    public void settingAWallpaperStartsTheServiceAndRemembersItsName() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the gallery exists and
        // its adapter is filled before it is read.
        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class).setup().get();
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        assertEquals(5, gallery.getCount()); // wallpapers + extra_wallpapers, each with a _small
        // The test expects position 1 to map to the green wallpaper resource, as the later check
        // on the service extra shows.
        gallery.setSelection(1);
        chooser.findViewById(R.id.set).performClick();
        // Draining the main looper runs whatever the click posted, so the finish and the result
        // are in place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // getNextStartedService returns the oldest recorded startService intent; the chooser's is
        // expected to be the first one.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WallpaperService.class.getName(), service.getComponent().getClassName());
        // With the default 0, a missing extra fails the comparison instead of throwing.
        assertEquals(R.drawable.wallpaper_green, service.getIntExtra(WallpaperService.TAG_WALLPAPER_ID, 0));
        // (The service's WallpaperManager can't be had under Robolectric 4.18.1 on SDK 35.)

        // The system's WALLPAPER_CHANGED after the chooser's SET_WALLPAPER keeps the name; a later
        // change from elsewhere clears it.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED).setClass(app, CommonReceiver.class));
        // Broadcasts are delivered through the main looper, so each send needs an idle before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wallpaper_green", profile().getString("wallpaper_name", null));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED).setClass(app, CommonReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The name is expected to be overwritten with an empty string rather than removed, since a
        // removed key would return the null default.
        assertEquals("", profile().getString("wallpaper_name", null));
    }

    @Test
    public void settingADrawerBackgroundStoresItsName() {
        DrawerWallpaperChooser chooser = Robolectric.buildActivity(DrawerWallpaperChooser.class).setup().get();
        Gallery gallery = (Gallery) chooser.findViewById(R.id.gallery);
        // The gallery's items are the name strings themselves; clicking set without moving the
        // selection stores the first one.
        assertEquals("bg_drawer_2", gallery.getItemAtPosition(0));
        chooser.findViewById(R.id.set).performClick();
        assertEquals("bg_drawer_2", AlmostNexusSettingsHelper.getDrawerBg(chooser));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }

    private static android.content.SharedPreferences profile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("launcher_profile", Context.MODE_PRIVATE);
    }
}
