package com.jalvaza.launcher.view;

import com.jalvaza.launcher.LauncherTest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16: the dock bar's pages, fling, adding to an empty cell or a placeholder, deleting, badges. */
@RunWith(RobolectricTestRunner.class)
public class DockbarTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DockItemView cell(Dockbar dock, int page, int index) {
        return (DockItemView) ((ViewGroup) dock.getChildAt(page)).getChildAt(index);
    }

    static int rowsAt(Launcher launcher, int screen, int cellX) {
        Cursor c = launcher.getContentResolver().query(UserFolderTest.FAVORITES, new String[] { "_id" },
                "container=-200 AND screen=? AND cellX=?",
                new String[] { String.valueOf(screen), String.valueOf(cellX) }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A quick swipe from x0 to x1 across the dock, sent through the window. */
    public static void swipe(Launcher launcher, float x0, float x1) {
        Dockbar dock = launcher.getDockbar();
        int[] xy = new int[2];
        dock.getLocationInWindow(xy);
        float y = xy[1] + dock.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        UserFolderTest.touch(launcher, MotionEvent.ACTION_DOWN, t, t, x0, y);
        for (int i = 1; i <= 5; i++) {
            UserFolderTest.touch(launcher, MotionEvent.ACTION_MOVE, t, t + 10 * i, x0 + (x1 - x0) * i / 5, y);
        }
        UserFolderTest.touch(launcher, MotionEvent.ACTION_UP, t, t + 60, x1, y);
    }

    /** Lets the snap animation run to its end. */
    public static void settle(Dockbar dock) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dock.draw(new Canvas(Bitmap.createBitmap(dock.getWidth(), dock.getHeight(), Bitmap.Config.ARGB_8888)));
        dock.computeScroll();
        dock.computeScroll();
    }

    @Test
    public void pagesFlingAddAndDelete() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        Dockbar dock = launcher.getDockbar();
        // three pages of five cells; page 0 holds the default items, the all-apps action in the middle
        assertEquals(3, dock.getChildCount());
        for (int i = 0; i < 5; i++) assertNotNull(cell(dock, 0, i).getTag());
        assertEquals(0, ((ActionInfo) cell(dock, 0, 2).getTag()).actionId);
        assertNull(cell(dock, 1, 0).getTag());

        // a swipe to the left brings in page 1
        swipe(launcher, 250, 30);
        assertFalse(dock.isDefaultScreenShowing());
        settle(dock);
        assertEquals(dock.getWidth(), dock.getScrollX());

        // a tap on an empty cell offers what to add; "Folder" puts a folder there and saves it
        cell(dock, 1, 3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);
        idle();
        assertTrue(cell(dock, 1, 3).getTag() instanceof UserFolderInfo);
        assertEquals(1, rowsAt(launcher, 1, 3));

        // "Blank" leaves a placeholder; a long press on it offers the choices again, and what is
        // picked takes the placeholder's place
        cell(dock, 1, 4).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        idle();
        assertEquals(-1, ((ActionInfo) cell(dock, 1, 4).getTag()).actionId);
        assertFalse(cell(dock, 1, 4).isClickable());
        UserFolderTest.tap(launcher, cell(dock, 1, 4), true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(3);
        idle();
        assertEquals(0, ((ActionInfo) cell(dock, 1, 4).getTag()).actionId);

        // in edit mode the delete badge empties the cell and deletes the row
        launcher.setInEdit(true);
        DockItemView folderCell = cell(dock, 1, 3);
        folderCell.draw(new Canvas(Bitmap.createBitmap(folderCell.getWidth(), folderCell.getHeight(),
                Bitmap.Config.ARGB_8888)));
        Field f = DockItemView.class.getDeclaredField("mDeleteRect");
        f.setAccessible(true);
        Rect badge = (Rect) f.get(folderCell);
        assertFalse(badge.isEmpty());
        long t = SystemClock.uptimeMillis();
        folderCell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, badge.centerX(), badge.centerY(), 0));
        folderCell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, badge.centerX(), badge.centerY(), 0));
        idle();
        assertNull(folderCell.getTag());
        assertEquals(0, rowsAt(launcher, 1, 3));
    }

    @Test
    public void flingWrapsAroundWhenLoopingAndStopsAtTheEndsOtherwise() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        Dockbar dock = launcher.getDockbar();
        // looping (the default): a swipe right on page 0 ends on the last page
        swipe(launcher, 30, 250);
        settle(dock);
        assertEquals(2 * dock.getWidth(), dock.getScrollX());
        // and a swipe left from the last page comes back to page 0
        swipe(launcher, 250, 30);
        settle(dock);
        assertTrue(dock.isDefaultScreenShowing());
        assertEquals(0, dock.getScrollX());
        // without looping, page 0 stays put
        dock.setLoop(false);
        swipe(launcher, 30, 250);
        settle(dock);
        assertTrue(dock.isDefaultScreenShowing());
        assertEquals(0, dock.getScrollX());
    }

    /** The call log as the badges read it: MISSED_COUNT new missed calls. */
    public static class CallLogProvider extends ContentProvider {
        static int sMissed;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id" });
            for (int i = 0; i < sMissed; i++) c.addRow(new Object[] { i });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void missedCallsShowOnTheDialerBadge() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Launcher launcher = LauncherTest.start().get();
        DockItemView dialer = cell(launcher.getDockbar(), 0, 0);
        DockItemView contacts = cell(launcher.getDockbar(), 0, 1);
        Field count = DockItemView.class.getDeclaredField("mCount");
        count.setAccessible(true);
        assertEquals(0, count.getInt(dialer));

        CallLogProvider.sMissed = 3;
        // the system tells the application's observers that the call log changed
        launcher.getApplication().getContentResolver().notifyChange(CallLog.CONTENT_URI, null);
        idle();
        assertEquals(3, count.getInt(dialer));
        assertEquals(0, count.getInt(contacts));
    }
}
