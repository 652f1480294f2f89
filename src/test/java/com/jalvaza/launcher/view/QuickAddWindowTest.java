package com.jalvaza.launcher.view;

import com.jalvaza.launcher.LauncherTest;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * J18: an app dragged from the drawer onto the move zone brings up the quick-add window with the
 * desktop's screens; dropping it on a screen puts it there, and on "new screen" adds a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAddWindowTest {

    static QuickAddWindow quickAdd(Launcher launcher) {
        ViewGroup layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof QuickAddWindow) return (QuickAddWindow) layer.getChildAt(i);
        }
        return null;
    }

    /** Drags the drawer app title over the move zone, then drops it on thumbnail thumb. */
    static void dragToScreen(Launcher launcher, String title, int thumb, int screensExpected) throws Exception {
        launcher.openAllApps(false);
        DrawerTest.pump(300);
        GridView grid = (GridView) launcher.getAllAppsLayout().getAllApps().getAppsLayout().getDrawer();
        int pos = DrawerTest.position(grid, title);
        View item = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        float[] p = UserFolderTest.middle(item);
        long t = DeleteZoneTest.pressAndMove(launcher, item, p[0], p[1]);
        // the move zone takes the bottom bar's place while the drag lasts
        float[] m = UserFolderTest.middle(launcher.findViewById(R.id.tab_allapps_movezone));
        DeleteZoneTest.move(launcher, t, p[0], p[1], m[0], m[1]);
        DeleteZoneTest.idleFor(300);

        QuickAddWindow window = quickAdd(launcher);
        assertNotNull(window);
        assertTrue(launcher.isAllAppsClosed());
        ViewGroup page = (ViewGroup) window.getChildAt(0);
        assertEquals(screensExpected + 1, page.getChildCount());

        // the drop point is the dragged icon's corner: put it on the thumbnail's middle
        float[] th = UserFolderTest.middle(page.getChildAt(thumb));
        float x = th[0] + item.getWidth() / 2f;
        float y = th[1] + item.getHeight() / 2f;
        UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, t, SystemClock.uptimeMillis(), x, y);
        UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, t, SystemClock.uptimeMillis(), x + 1, y);
        DeleteZoneTest.release(launcher, t, x + 1, y);
        assertNull(quickAdd(launcher));
    }

    static int rowsOnScreen(String title, int screen) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UserFolderTest.FAVORITES,
                new String[] { "_id" }, "container=-100 AND screen=? AND title=?",
                new String[] { String.valueOf(screen), title }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void dropOnThumbnailPlacesAppOnThatScreenOrANewOne() throws Exception {
        DrawerTest.install("com.example.alpha", "Alpha", 2000L, Intent.ACTION_MAIN);
        Launcher launcher = LauncherTest.start().get();
        Workspace workspace = launcher.getWorkspace();
        int screens = workspace.getChildCount();

        dragToScreen(launcher, "Alpha", 3, screens);
        View placed = UserFolderTest.findByTag(workspace.getScreenLayout(3), com.jalvaza.launcher.model.ApplicationInfo.class);
        assertNotNull(placed);
        assertEquals(1, rowsOnScreen("Alpha", 3));

        // the last entry appends a screen and the app lands on it
        dragToScreen(launcher, "Alpha", screens, screens);
        assertEquals(screens + 1, workspace.getChildCount());
        assertNotNull(UserFolderTest.findByTag(workspace.getScreenLayout(screens), com.jalvaza.launcher.model.ApplicationInfo.class));
        assertEquals(1, rowsOnScreen("Alpha", screens));
    }
}
