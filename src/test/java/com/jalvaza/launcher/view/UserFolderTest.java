/*
 * Runs a desktop folder through a started Launcher: it is opened, items are launched, it is
 * renamed, an app is added through AppListActivity, one is removed in edit mode, the store is
 * opened and the folder is closed by touch. Each step is checked both in the views and in the rows
 * of the launcher's favorites provider. The class also holds touch and lookup helpers that other
 * view tests call. touch sends events through the window's view root and idles the main looper, so
 * tap, middle and findByTag work on the live hierarchy in window coordinates.
 */
package com.jalvaza.launcher.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherTest;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.LauncherConst;
import com.jalvaza.launcher.context.AppListActivity;
import com.jalvaza.launcher.model.ApplicationInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15: a desktop folder opens, is renamed, gets apps added and removed, and opens the store. */
@RunWith(RobolectricTestRunner.class)
public class UserFolderTest {

    /**
     * Content URI of the launcher's favorites table; the row queries here filter it by container,
     * screen and title.
     */
    public static final Uri FAVORITES = Uri.parse("content://com.jalvaza.launcher.settings/favorites");

    public static View findByTag(View v, Class<?> type) {
        // The view is checked before its children, so the search is depth-first and returns the
        // first match in child order, or null if none; a null tag never matches.
        if (type.isInstance(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** One finger event, sent to the window as the system sends it. */
    static void touch(android.app.Activity activity, int action, long down, long time, float x, float y) {
        // Entering at the view root makes the event pass through every parent on its way down, so
        // the drag layer and any view that intercepts touches see it.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(
                android.view.MotionEvent.obtain(down, time, action, x, y, 0));
        // Idles so that work posted by the event, such as clicks or drag updates, runs before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static float[] middle(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Gives window coordinates, the space that touch uses: a view at (100, 200) sized 80x60
        // gives (140, 230).
        return new float[] { xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f };
    }

    /** A finger down and up on the middle of the view; held long enough for a long press if hold. */
    static void tap(android.app.Activity activity, View view, boolean hold) {
        float[] p = middle(view);
        // One down time for both events makes them a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        touch(activity, android.view.MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
        // Advancing the clock one second passes Android's long-press timeout while the finger
        // stays down.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(activity, android.view.MotionEvent.ACTION_UP, t, android.os.SystemClock.uptimeMillis(), p[0], p[1]);
    }

    static List<String> titlesIn(long container) {
        List<String> titles = new ArrayList<>();
        // Rows are sorted by cellX, so the titles follow the items' order in the container.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FAVORITES,
                new String[] { "title" }, "container=?", new String[] { String.valueOf(container) }, "cellX");
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        return titles;
    }

    @Test
    public void folderOpensRenamesAddsAndRemovesApps() throws Exception {
        LauncherTest.install(LauncherTest.SETTINGS, "Settings");
        // Notes is installed so that the promotion item below and the add step both have a real
        // package.
        LauncherTest.install(new ComponentName("com.example.notes", "com.example.notes.Notes"), "Notes");
        Launcher launcher = LauncherTest.start().get();
        View icon = findByTag(launcher.getWorkspace(), UserFolderInfo.class);
        UserFolderInfo info = (UserFolderInfo) icon.getTag();
        // Added only to the in-memory contents, not to the database; it carries a package and no
        // component.
        ApplicationInfo promotion = new ApplicationInfo(); // a promotion item of an installed app
        promotion.title = "Notes";
        promotion.intent = new Intent(LauncherConst.ACTION_SHORTCUT).setPackage("com.example.notes");
        info.contents.add(promotion);

        // open
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserFolder folder = launcher.getOpenFolder();
        assertTrue(folder instanceof DeskFolder);
        assertSame(launcher.getDragLayer(), folder.getParent());
        assertEquals("Folder", ((TextView) folder.findViewById(R.id.folder_title)).getText().toString());
        ViewGroup page = (ViewGroup) ((ViewGroup) folder.getDrawer()).getChildAt(0);
        // Two stored items plus the promotion item.
        assertEquals(3, page.getChildCount());

        // tap: an app starts, its use counted, and a promotion item starts its app
        assertTrue(LauncherTest.viewOf(page, "Settings").performClick());
        assertEquals(LauncherTest.SETTINGS, shadowOf(launcher).getNextStartedActivity().getComponent());
        // The click bumped the Settings item's use count to 1.
        assertEquals(1, LauncherTest.usage(launcher, LauncherTest.viewOf(page, "Settings")));
        assertTrue(LauncherTest.viewOf(page, "Notes").performClick());
        assertEquals("com.example.notes", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        info.contents.remove(promotion);
        // Removing the promotion and refreshing the adapter leaves only stored items, which the
        // later counts of 3 and 2 depend on.
        folder.getDrawer().getAdapter().notifyDataSetChanged();

        // rename
        folder.findViewById(R.id.folder_edit).performClick();
        // The rename dialog is the latest dialog; the positive button applies the new name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Tools");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tools", ((TextView) folder.findViewById(R.id.folder_title)).getText().toString());
        // The folder's own row, looked up by its id, must carry the new title.
        Cursor c = launcher.getContentResolver().query(FAVORITES, new String[] { "title" }, "_id=?",
                new String[] { String.valueOf(info.id) }, null);
        assertTrue(c.moveToFirst());
        assertEquals("Tools", c.getString(0));
        c.close();

        // add: the app list opens with the folder's apps checked; checking Notes puts it in
        folder.findViewById(R.id.folder_add).performClick();
        // The add button starts AppListActivity with the folder's details in its intent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
        // turned on the way: the list made anew still has the folder's apps and listener
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, started).setup().recreate().get();
        ListView listView = (ListView) list.findViewById(R.id.applist_listview);
        // Lays out the list rows so that getChildAt can reach them.
        shadowOf(listView).populateItems();
        boolean clicked = false;
        // Every row titled Notes is clicked; the flag makes a missing row fail instead of passing
        // silently.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if ("Notes".contentEquals(((TextView) row.findViewById(R.id.applist_title)).getText())) {
                listView.performItemClick(row, i, i);
                clicked = true;
            }
        }
        assertTrue("Notes listed", clicked);
        // Confirming puts Notes in the folder, in memory and as a database row.
        list.findViewById(R.id.applist_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, info.contents.size());
        assertEquals(3, titlesIn(info.id).size());

        // remove: in edit mode the delete badge takes the app out of the folder and the database
        launcher.setInEdit(true);
        // The page is fetched again after edit mode is turned on, so the badge checked is the one
        // shown now.
        page = (ViewGroup) ((ViewGroup) folder.getDrawer()).getChildAt(0);
        View first = page.getChildAt(0);
        ItemInfo removed = (ItemInfo) first.getTag();
        // Child 1 of an item view is its delete badge, which edit mode shows.
        View badge = ((ViewGroup) first).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The badge removes the item from both the in-memory contents and the database.
        assertEquals(2, info.contents.size());
        assertFalse(info.contents.contains(removed));
        assertEquals(2, titlesIn(info.id).size());

        // more: opens the app store
        folder.findViewById(R.id.folder_more).performClick();
        Intent more = shadowOf(launcher).getNextStartedActivity();
        // The expected store is the component of the intent_appstore string, parsed as an intent
        // URI.
        assertEquals(Intent.parseUri(launcher.getString(R.string.intent_appstore), 0).getComponent(), more.getComponent());

        // a tap on the title bar leaves it open; a tap on the close button closes it
        tap(launcher, folder.findViewById(R.id.folder_title), false);
        assertSame(folder, launcher.getOpenFolder());
        tap(launcher, folder.findViewById(R.id.folder_close), false);
        assertNull(launcher.getOpenFolder());
    }
}
