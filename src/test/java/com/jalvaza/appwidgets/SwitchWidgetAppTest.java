/*
 * Tests the quick-switch strip and its dialog. The strip's buttons toggle wifi and the ringer,
 * send airplane mode to the system settings, and update from system broadcasts. The dialog lists
 * every switch, sets brightness, toggles switches and reorders them by drag, and when it closes
 * the strip shows the dialog's first four switches. setUp starts from a normal ringer and wifi on,
 * and adds a 4x1 strip row at cell (0,2) of screen 2. Icons are compared by the drawable resource
 * each picture was created from, read through WidgetHome.icon.
 */
package com.jalvaza.appwidgets;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.view.Workspace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.jalvaza.appwidgets.WidgetHome.app;
import static com.jalvaza.appwidgets.WidgetHome.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1 the quick-switch strip (SwitchWidgetApp) and W2 its dialog (SwitchDialog, DragGridView). */
@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetAppTest {

    /**
     * The system services the strip toggles, kept so each test can read their state back after a
     * tap.
     */
    private AudioManager mAudio;
    private WifiManager mWifi;

    @Before
    public void setUp() {
        WidgetHome.phone(1000);
        mAudio = app().getSystemService(AudioManager.class);
        // Fixed starting states make the result of each toggle predictable: normal steps to
        // vibrate, and enabled wifi goes to disabled.
        mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        mWifi = app().getSystemService(WifiManager.class);
        mWifi.setWifiEnabled(true);
        WidgetHome.addRow(2004, 2, 0, 2, 4, 1);
    }

    @Test
    public void stripButtonsToggleTheSystemAndFollowIt() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        SwitchWidgetApp strip = WidgetHome.widget(launcher, SwitchWidgetApp.class);
        // the user moves the strip on to the next screen, twice; it keeps following the system
        Workspace ws = launcher.getWorkspace();
        // Walks up from the strip's content to the cell that is a direct child of screen 2, the
        // view that the drag layer moves.
        View cell = strip;
        while (cell.getParent() != ws.getScreenLayout(2)) cell = (View) cell.getParent();
        // Switches the view root into touch mode before dragging; idle() lets the queued work from
        // that change run.
        launcher.getDragLayer().getViewRootImpl().touchModeChanged(true);
        WidgetHome.idle();
        // Moves the same cell view to cell (0,2) of screen 3 and then of screen 4; the later taps
        // check that the moved strip still works.
        LauncherTest.drag(launcher.getDragLayer(), cell, ws.getScreenLayout(3), 0, 2);
        LauncherTest.drag(launcher.getDragLayer(), cell, ws.getScreenLayout(4), 0, 2);
        assertEquals(ws.getScreenLayout(4), cell.getParent());
        ImageButton wifi = strip.findViewById(R.id.switcher_1);
        ImageButton sound = strip.findViewById(R.id.switcher_3);
        ImageButton airplane = strip.findViewById(R.id.switcher_4);
        assertEquals(R.drawable.switcher_wifi_state_on, icon(wifi));

        // WidgetHome.touch sends a down and an up at (1,1) and idles, so the tap's effects are
        // visible by the next line.
        WidgetHome.touch(wifi);
        assertFalse(mWifi.isWifiEnabled());
        assertEquals(R.drawable.switcher_wifi_state_off, icon(wifi));

        // the ringer steps normal -> vibrate -> silent
        WidgetHome.touch(sound);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mAudio.getRingerMode());
        assertEquals(R.drawable.switcher_sound_state_vibrate, icon(sound));
        // A second tap moves the ringer on from vibrate to silent.
        WidgetHome.touch(sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());

        // only the system switches airplane mode: its settings screen opens, the icon waits for it
        WidgetHome.touch(airplane);
        // The tap only opens the airplane mode settings screen; the system setting stays 0 and the
        // icon stays off.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
        assertEquals(R.drawable.switcher_air_mode_state_off, icon(airplane));

        // a change made elsewhere reaches the strip through the system's broadcast
        mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The ringer was set elsewhere; the strip learns of it only through this broadcast, which
        // idle() then delivers.
        app().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        WidgetHome.idle();
        assertEquals(R.drawable.switcher_sound_state_on, icon(sound));
        mWifi.setWifiEnabled(true);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        WidgetHome.idle();
        assertEquals(R.drawable.switcher_wifi_state_on, icon(wifi));
    }

    @Test
    public void dialogTogglesReordersAndTheStripFollows() {
        // the Launcher is made anew (as on a rotation); the new strip must get the dialog's result
        ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
        WidgetHome.idle();
        // Destroys the first Launcher, so the strip under test belongs to the second one.
        first.pause().stop().destroy();
        SwitchWidgetApp strip = WidgetHome.widget(WidgetHome.start(), SwitchWidgetApp.class);

        // Receiver count before the dialog opens; the dialog registers its own receivers, and the
        // final check shows they are gone after it closes.
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        WidgetHome.touch(strip.findViewById(R.id.btn_switcher_more));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SwitchDialog && dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.gride);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.ic_tv)).getText().toString());
        }
        // The grid lists every label of the oneKeySelect array, in array order.
        assertEquals(java.util.Arrays.asList(app().getResources().getStringArray(R.array.oneKeySelect)), labels);

        // manual brightness: the bar shows; the system value never goes under 25
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, ((View) bar.getParent()).getVisibility());
        // Progress 10 is below the floor, so the system setting is stored as 25, while the
        // dialog's own window brightness follows the bar itself, 0.1 for progress 10.
        bar.setProgress(10);
        assertEquals(25, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0.1f, dialog.getWindow().getAttributes().screenBrightness, 0.001f);

        // Rotate's position is found by its label, so the swap below does not depend on where the
        // array puts it.
        int rotate = labels.indexOf(app().getString(R.string.screen_dir));
        grid.performItemClick(grid.getChildAt(2), 2, 2);   // Sound: normal -> vibrate
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, mAudio.getRingerMode());
        int airplane = labels.indexOf(app().getString(R.string.flight_mode)); // opens its settings
        grid.performItemClick(grid.getChildAt(airplane), airplane, airplane);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // long press on Rotate, drag it onto the first cell: the two swap
        View from = grid.getChildAt(rotate);
        View to = grid.getChildAt(0);
        // Starts the drag through the grid's long-click listener. The moves then go from the
        // centre of Rotate's cell to the centre of cell 0, 10 ms apart, and the up drops it there.
        grid.getOnItemLongClickListener().onItemLongClick(grid, from, rotate, rotate);
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, tx, ty, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, tx, ty, 0));
        WidgetHome.idle();
        // After the swap Rotate sits in cell 0 and WIFI, which was first, sits at Rotate's old
        // index.
        assertEquals(app().getString(R.string.screen_dir),
                ((TextView) grid.getChildAt(0).findViewById(R.id.ic_tv)).getText().toString());
        assertEquals("WIFI", ((TextView) grid.getChildAt(rotate).findViewById(R.id.ic_tv)).getText().toString());

        // a touch outside leaves it open; back closes it, and its receivers go with it
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, -100, -100, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, -100, -100, 0));
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        WidgetHome.idle();
        assertFalse(dialog.isShowing());
        assertEquals(receivers, shadowOf(app()).getRegisteredReceivers().size());
        // the strip shows the new first four, in the dialog's states
        assertEquals(R.drawable.switcher_auto_rotate_state_on, icon((ImageButton) strip.findViewById(R.id.switcher_1)));
        assertEquals(R.drawable.switcher_sound_state_vibrate, icon((ImageButton) strip.findViewById(R.id.switcher_3)));
    }
}
