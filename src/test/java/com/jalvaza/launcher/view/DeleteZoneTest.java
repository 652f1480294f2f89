/*
 * Drags desktop and dock items onto the delete zone with touch events sent through the window, and
 * checks both the views and the favorites rows. The helpers press on a view's middle and hold by
 * advancing the main looper's clock. They then move in five steps to a point and release, and rows
 * are looked up in the favorites provider by id. A plain item is removed at once and stays gone in
 * a newly started Launcher. A folder with contents waits for the confirm dialog, and after it is
 * confirmed both its row and its child's row are gone.
 */
package com.jalvaza.launcher.view;

import com.jalvaza.launcher.LauncherTest;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J17: an item dragged from the desktop or the dock onto the delete zone is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DeleteZoneTest {

    /**
     * Advances the main looper's clock by ms and runs what falls due, so posted delays expire
     * without real waiting.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Finger down on the view, held for a long press, then moved in steps to (x, y); returns the down time. */
    static long pressAndMove(Launcher launcher, View view, float x, float y) {
        float[] p = UserFolderTest.middle(view);
        long t = SystemClock.uptimeMillis();
        UserFolderTest.touch(launcher, MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
        // One second of looper time after the press lets the long press fire before any move is
        // sent.
        idleFor(1000);
        move(launcher, t, p[0], p[1], x, y);
        return t;
    }

    static void move(Launcher launcher, long down, float x0, float y0, float x1, float y1) {
        // Five evenly spaced moves, the last landing exactly on (x1, y1); for example, from (0, 0)
        // to (100, 20) they hit (20, 4), (40, 8), and so on up to (100, 20).
        for (int i = 1; i <= 5; i++) {
            UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, down, SystemClock.uptimeMillis(),
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
    }

    static void release(Launcher launcher, long down, float x, float y) {
        UserFolderTest.touch(launcher, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x, y);
        // The half-second idle lets the drop and whatever it posts finish before the caller
        // checks.
        idleFor(500);
    }

    /**
     * Selects only the _id column with the id as a bound argument; a count above zero means the
     * row exists, and the cursor is closed before returning.
     */
    static boolean hasRow(long id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UserFolderTest.FAVORITES,
                new String[] { "_id" }, "_id=?", new String[] { String.valueOf(id) }, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    @Test
    public void dropOnDeleteZoneDeletesDesktopAndDockItems() throws Exception {
        ActivityController<Launcher> controller = LauncherTest.start();
        Launcher launcher = controller.get();
        TextView zone = (TextView) launcher.findViewById(R.id.delete_zone);

        // the desktop's "Apps" action: the zone shows while it is dragged, and the drop deletes it
        View apps = UserFolderTest.findByTag(launcher.getWorkspace(), ActionInfo.class);
        ItemInfo action = (ItemInfo) apps.getTag();
        // The test expects (100, 20) to lie inside the delete zone while the zone is shown.
        long t = pressAndMove(launcher, apps, 100, 20);
        assertEquals(View.VISIBLE, zone.getVisibility());
        assertEquals(launcher.getString(R.string.delete), zone.getText().toString());
        release(launcher, t, 100, 20);
        assertNull(apps.getParent());
        assertFalse(hasRow(action.id));
        // After the drop the zone is hidden with INVISIBLE.
        assertEquals(View.INVISIBLE, zone.getVisibility());

        // a dock app: its cell empties, also in a Launcher made anew
        View cell = DockbarTest.cell(launcher.getDockbar(), 0, 0);
        ItemInfo phone = (ItemInfo) cell.getTag();
        t = pressAndMove(launcher, cell, 100, 20);
        release(launcher, t, 100, 20);
        assertNull(cell.getTag());
        assertFalse(hasRow(phone.id));
        // The first activity is destroyed before a new one starts, so the new Launcher builds its
        // dock from the table and an empty cell there shows the deletion was saved.
        controller.destroy();
        assertNull(DockbarTest.cell(LauncherTest.start().get().getDockbar(), 0, 0).getTag());
    }

    @Test
    public void nonEmptyFolderIsDeletedOnlyAfterConfirm() throws Exception {
        LauncherTest.install(LauncherTest.SETTINGS, "Settings");
        Launcher launcher = LauncherTest.start().get();
        View folder = UserFolderTest.findByTag(launcher.getWorkspace(), UserFolderInfo.class);
        UserFolderInfo info = (UserFolderInfo) folder.getTag();
        assertFalse(info.contents.isEmpty());
        ItemInfo child = info.contents.get(0);

        long t = pressAndMove(launcher, folder, 100, 20);
        release(launcher, t, 100, 20);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is answered, the folder stays in the current screen's layout and its
        // row remains.
        assertSame(launcher.getWorkspace().getScreenLayout(launcher.getWorkspace().getCurrentScreen()), folder.getParent());
        assertTrue(hasRow(info.id));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the confirm handler's posted work run before the checks.
        idleFor(100);
        assertNull(folder.getParent());
        assertFalse(hasRow(info.id));
        // The child's row is removed along with the folder's.
        assertFalse(hasRow(child.id));
    }
}
