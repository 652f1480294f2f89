/*
 * Runs the launcher's home screen end to end under Robolectric. Each test starts the Launcher
 * through start(), which waits for the model's background loading. It then reads what is shown
 * through the workspace, dock bar and drawer views, and what is stored by querying the favorites
 * content provider directly. Rows written into that provider before start() set up a layout, and
 * setReload() followed by another start() makes the model read them back as a new process would.
 * Gestures are fed to the drag layer as synthetic MotionEvents. Nothing is drawn on its own, so
 * frames() advances the main looper in 16 ms steps and draws the tree each time, which lets
 * scrolling and animations move on.
 */
package com.jalvaza.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.jalvaza.launcher.model.CustomWidgetInfo;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.LauncherAppWidgetInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import com.jalvaza.launcher.view.CellLayout;
import com.jalvaza.launcher.view.DragLayer;
import com.jalvaza.launcher.view.LauncherAppWidgetHostView;
import com.jalvaza.launcher.view.Workspace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each through the Launcher as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The launcher provider's favorites table; appending "/" and a row id addresses a single row,
     * as usage() and savedPlace() do.
     */
    static final String FAVORITES = "content://com.jalvaza.launcher.settings/favorites";
    public static final ComponentName SETTINGS = new ComponentName("com.android.settings",
            "com.android.settings.Settings");

    /**
     * Runs before every test so the Settings component resolves when the default layout is loaded.
     */
    @Before
    public void installSettings() {
        install(SETTINGS, "Settings"); // default_workspace and default_folders name it
    }

    /**
     * Registers cn as a launchable app with this label. The ACTION_MAIN plus CATEGORY_LAUNCHER
     * filter is what marks it as launchable, and an activity that is already present keeps its
     * entry but gets its label overwritten.
     */
    public static void install(ComponentName cn, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo activity = pm.addActivityIfNotPresent(cn);
        activity.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** Starts the Launcher and waits until the model (on its own threads) has loaded and bound. */
    public static ActivityController<Launcher> start() throws Exception {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        final LauncherModel model = Launcher.getModel();
        // Loading runs on other threads, so idling the main looper alone cannot wait for it. The
        // condition requires both the workspace and all apps to be loaded, and no all-apps load to
        // be still running.
        waitUntil(() -> model.isWorkspaceLoaded() && model.isAllAppsLoaded() && !model.isAllAppsLoading());
        // Binds the loader posted to the main thread just before it finished are only delivered
        // when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle(); // the last binds posted before the loader finished
        return controller;
    }

    /** What the screens and the dock bar show: "screen:x,y title" and "dock cell title". */
    static List<String> shown(Launcher launcher) {
        List<String> out = new ArrayList<>();
        Workspace ws = launcher.getWorkspace();
        for (int s = 0; s < ws.getChildCount(); s++) {
            CellLayout screen = ws.getScreenLayout(s);
            for (int i = 0; i < screen.getChildCount(); i++) {
                View v = screen.getChildAt(i);
                ItemInfo info = (ItemInfo) v.getTag();
                // Widget items are listed by their widget id instead of a title, giving entries
                // such as "2:0,0 widget 2002".
                out.add(place(v) + " " + (info instanceof CustomWidgetInfo
                        ? "widget " + ((CustomWidgetInfo) info).widgetId : info.getTitle()));
            }
        }
        // Only the dock bar's first child page is listed, one entry per slot; a slot whose tag is
        // null shows as "empty".
        ViewGroup page = (ViewGroup) launcher.getDockbar().getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            ItemInfo info = (ItemInfo) page.getChildAt(i).getTag();
            out.add("dock " + i + " " + (info == null ? "empty" : info.getTitle()));
        }
        // Sorting in natural order makes the result independent of the order in which views were
        // added, which is why the expected lists are written sorted.
        out.sort(null);
        return out;
    }

    /** The item view with this title under parent. */
    public static View viewOf(ViewGroup parent, String title) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            // String.valueOf turns a null title into "null", so such a view never matches a real
            // title.
            if (v.getTag() instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) v.getTag()).getTitle()))) return v;
            // Recursion only enters untagged groups, such as screens and pages. A tagged view like
            // a folder icon is matched by its own title and never searched into. Returns null when
            // nothing matches.
            if (v instanceof ViewGroup && !(v.getTag() instanceof ItemInfo)) {
                View found = viewOf((ViewGroup) v, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startShowsDefaultItemsAndSecondStartReadsThemBack() throws Exception {
        ActivityController<Launcher> first = start();
        Launcher launcher = first.get();
        // The default layout as shown() renders it: a widget, Settings, Apps and a folder on
        // screen 2, plus five dock slots.
        List<String> expected = new ArrayList<>(Arrays.asList("2:0,0 widget 2002", "2:0,1 Settings",
                "2:1,1 Apps", "2:2,1 Folder", "dock 0 Phone", "dock 1 Contacts", "dock 2 All apps",
                "dock 3 Messages", "dock 4 Browser"));
        // The workspace holds five screens, numbered 0 to 4 in the place strings.
        assertEquals(5, launcher.getWorkspace().getChildCount());
        assertEquals(expected, shown(launcher));
        UserFolderInfo folder = (UserFolderInfo) viewOf(launcher.getWorkspace(), "Folder").getTag();
        assertEquals(2, folder.contents.size());
        View indicator = launcher.findViewById(R.id.desktop_indicator);
        assertTrue(indicator.isShown() && indicator.getWidth() > 0 && indicator.getHeight() > 0);

        // The first activity is destroyed before the database is changed, so the second check sees
        // only what the new start reads.
        first.pause().stop().destroy();
        ContentValues values = new ContentValues();
        values.put("title", "Games");
        // Renames the rows with itemType 2, which the expectation below treats as the folder; the
        // new name tells a fresh read apart from stale state.
        launcher.getContentResolver().update(Uri.parse(FAVORITES), values, "itemType=2", null);
        Launcher.getModel().setReload(); // as in a new process: the model reads launcher.db again
        Launcher second = start().get();
        // Only the folder's entry changes; every other place must read back exactly as it was.
        expected.set(expected.indexOf("2:2,1 Folder"), "2:2,1 Games");
        assertEquals(expected, shown(second));
        assertEquals(2, ((UserFolderInfo) viewOf(second.getWorkspace(), "Games").getTag()).contents.size());
    }

    @Test
    public void tappingAnIconStartsItsAppAndCountsTheUse() throws Exception {
        ActivityController<Launcher> first = start();
        Launcher launcher = first.get();
        View settings = viewOf(launcher.getWorkspace().getScreenLayout(2), "Settings");
        // performClick returns true only if a click listener ran.
        assertTrue(settings.performClick());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SETTINGS, started.getComponent());
        // One tap leaves the icon's stored usage count at 1.
        assertEquals(1, usage(launcher, settings));

        View phone = viewOf(launcher.getDockbar(), "Phone");
        assertTrue(phone.performClick());
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Phone dock item starts a dial action rather than a named component.
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals(1, usage(launcher, phone));

        first.pause().stop().destroy(); // the next start counts on from the saved uses
        Launcher.getModel().setReload();
        launcher = start().get();
        settings = viewOf(launcher.getWorkspace().getScreenLayout(2), "Settings");
        assertTrue(settings.performClick());
        // The 1 saved before the restart plus this tap gives 2.
        assertEquals(2, usage(launcher, settings));

        // an app that is gone: a notice instead of a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(viewOf(launcher.getDockbar(), "Browser").performClick());
        assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragMovesIconAndSavesPlace() throws Exception {
        Launcher launcher = start().get();
        DragLayer layer = launcher.getDragLayer();
        layer.getViewRootImpl().touchModeChanged(true); // a finger on the screen puts the window in touch mode
        // Lets the touch mode change be delivered before the first drag begins.
        shadowOf(Looper.getMainLooper()).idle();
        Workspace ws = launcher.getWorkspace();
        View icon = viewOf(ws.getScreenLayout(2), "Settings");
        // The row id is kept so the stored place can be read back after each move.
        long id = ((ItemInfo) icon.getTag()).id;

        // A drop on cell (3,2) of the same screen: the view moves there, stays visible, and the
        // row is updated to match.
        drag(layer, icon, ws.getScreenLayout(2), 3, 2);
        assertEquals("2:3,2", place(icon));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("2:3,2", savedPlace(launcher, id));

        View apps = viewOf(ws.getScreenLayout(2), "Apps"); // onto the folder: in it, off the screen
        UserFolderInfo folder = (UserFolderInfo) viewOf(ws, "Folder").getTag();
        // Cell (2,1) holds the folder in the default layout, so Apps is dropped onto it.
        drag(layer, apps, ws.getScreenLayout(2), 2, 1);
        assertTrue(folder.contents.contains(apps.getTag()));
        // A null parent means the icon view has been taken off the screen.
        assertNull(apps.getParent());

        drag(layer, icon, ws.getScreenLayout(3), 1, 3); // hovering at the right edge brings screen 3
        assertEquals(3, ws.getCurrentScreen());
        assertEquals("3:1,3", place(icon));
        assertEquals("3:1,3", savedPlace(launcher, id));
    }

    @Test
    public void swipesLoopFromTheFirstScreenToTheLastAndBack() throws Exception {
        Launcher launcher = start().get(); // desktop_loop is on by default
        DragLayer layer = launcher.getDragLayer();
        // A finger moving from x=60 to x=260 turns back one screen each time: 2 to 1 to 0, and
        // then with looping to 4, the last of five.
        for (int i = 0; i < 3; i++) swipe(layer, 60, 260); // screen 2, 1, 0, then the last
        assertEquals(4, launcher.getWorkspace().getCurrentScreen());
        // The opposite flick from the last screen wraps around to screen 0.
        swipe(layer, 260, 60);
        assertEquals(0, launcher.getWorkspace().getCurrentScreen());
    }

    /** A finger flicked sideways across the screens from x0 to x1; the page turn is drawn to its end. */
    static void swipe(DragLayer layer, float x0, float x1) {
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 300, 0));
        // Five moves spread evenly; for 60 to 260 they land at 100, 140, 180, 220 and 260, 10 ms
        // apart, so the gesture has a speed as well as a distance.
        for (int i = 1; i <= 5; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 300, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x1, 300, 0));
        // 1500 ms of frames let the page turn run to its end before the current screen is checked.
        frames(layer, 1500);
    }

    /**
     * Reads the usage column of the icon's favorites row, looked up by the id in its ItemInfo tag;
     * a missing row fails the test.
     */
    public static int usage(Launcher launcher, View icon) {
        try (Cursor c = launcher.getContentResolver().query(Uri.parse(FAVORITES + "/" + ((ItemInfo) icon.getTag()).id),
                new String[] {"usage"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /**
     * Formats a placed view as "screen:x,y". The view must sit in a CellLayout whose parent is the
     * Workspace, and the screen number is that CellLayout's index among the workspace's children.
     */
    static String place(View v) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        Workspace ws = (Workspace) v.getParent().getParent();
        return ws.indexOfChild((View) v.getParent()) + ":" + lp.cellX + "," + lp.cellY;
    }

    /**
     * Uses the same "screen:x,y" format as place() but reads the stored row, so comparing the two
     * checks that the view and the database agree.
     */
    static String savedPlace(Launcher launcher, long id) {
        try (Cursor c = launcher.getContentResolver().query(Uri.parse(FAVORITES + "/" + id),
                new String[] {"screen", "cellX", "cellY"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0) + ":" + c.getInt(1) + "," + c.getInt(2);
        }
    }

    /** Long-presses icon, moves the finger (to the right edge first if target is the next screen) over cell
     *  (cellX, cellY) of target and lets go. */
    public static void drag(DragLayer layer, View icon, CellLayout target, int cellX, int cellY) {
        int[] origin = new int[2], loc = new int[2];
        layer.getLocationInWindow(origin);
        icon.getLocationInWindow(loc);
        // Window positions are turned into drag layer coordinates by subtracting the layer's own
        // window origin, since the events go to the layer; the point is the icon's centre.
        float x = loc[0] - origin[0] + icon.getWidth() / 2f, y = loc[1] - origin[1] + icon.getHeight() / 2f;
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down event before the long-press gives the layer the finger's start point, and the
        // long-press starts the drag.
        assertTrue(icon.performLongClick());
        move(layer, x, y); // the drag layer takes the touch over from the icon
        frames(layer, 100);
        Workspace ws = (Workspace) target.getParent();
        // Only the screen right after the current one is reached by hovering at the right edge;
        // any other target is expected to be the current screen already.
        if (ws.indexOfChild(target) == ws.getCurrentScreen() + 1) {
            // Two moves 3 and 2 px inside the right edge, followed by 2 s of frames, give the edge
            // hover time to scroll to the next screen.
            move(layer, layer.getWidth() - 3, y);
            move(layer, layer.getWidth() - 2, y);
            frames(layer, 2000);
        }
        int[] p = new int[2], q = new int[2];
        // The points of (cellX, cellY) and (cellX+1, cellY+1) are averaged, giving the target
        // cell's centre; for example, points (0,0) and (80,100) give (40,50).
        target.cellToPoint(cellX, cellY, p);
        target.cellToPoint(cellX + 1, cellY + 1, q);
        target.getLocationInWindow(loc);
        x = loc[0] - origin[0] + (p[0] + q[0]) / 2f;
        y = loc[1] - origin[1] + (p[1] + q[1]) / 2f;
        move(layer, x, y);
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        frames(layer, 100);
    }

    /** Lets ms pass, drawing a frame every 16 ms as the device does (Robolectric draws none). */
    static void frames(View root, int ms) {
        // The bitmap takes the root's size, so the root must already be laid out; createBitmap
        // rejects a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame per 16 ms step: ms=100 draws 7 frames, at t = 0, 16, 32, 48, 64, 80 and 96.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    static void move(DragLayer layer, float x, float y) {
        // A single move event with time 0; the drag code sees only the position change.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    @Test
    public void packageBroadcastsChangeDrawerAndScreens() throws Exception {
        insertSettingsIcon(1, 0); // the user put Settings twice more, side by side on screen 1
        insertSettingsIcon(1, 1);
        final Launcher launcher = start().get();
        // Screen 1 holds just the two inserted icons.
        assertEquals(2, launcher.getWorkspace().getScreenLayout(1).getChildCount());
        assertTrue(drawer(launcher).contains("Settings"));
        // removed while being replaced: an ADDED follows, so Settings stays
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + SETTINGS.getPackageName())).putExtra(Intent.EXTRA_REPLACING, true));
        // Notes is registered before its ADDED broadcast, so the launcher can resolve it when it
        // handles the broadcast.
        install(new ComponentName("com.example.notes", "com.example.notes.Notes"), "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // Package broadcasts are handled off the main thread, so the drawer is polled until Notes
        // appears.
        waitUntil(() -> drawer(launcher).contains("Notes"));
        assertTrue(drawer(launcher).contains("Settings"));

        // The package is removed from the package manager before the broadcast, so this time it is
        // really gone and is not being replaced.
        shadowOf(launcher.getPackageManager()).removePackage(SETTINGS.getPackageName());
        broadcast(Intent.ACTION_PACKAGE_REMOVED, SETTINGS.getPackageName());
        waitUntil(() -> !drawer(launcher).contains("Settings"));
        assertNull(viewOf(launcher.getWorkspace(), "Settings"));
        // Both inserted copies are gone, which leaves screen 1 empty.
        assertEquals(0, launcher.getWorkspace().getScreenLayout(1).getChildCount());
        UserFolderInfo folder = (UserFolderInfo) viewOf(launcher.getWorkspace(), "Folder").getTag();
        assertEquals(1, folder.contents.size()); // the contacts shortcut stays
        // The favorites rows are matched by their stored intent text containing the Settings
        // package; none may remain.
        try (Cursor c = launcher.getContentResolver().query(Uri.parse(FAVORITES), null,
                "intent LIKE ?", new String[] {"%com.android.settings%"}, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(drawer(launcher).contains("Notes"));
    }

    /**
     * Writes a Settings icon row for (cellX, 0) on the given screen. The launch intent is stored
     * in its URI form, with the same component that install() registers, and the removal check
     * later matches it by that package name.
     */
    static void insertSettingsIcon(int screen, int cellX) {
        ContentValues values = new ContentValues();
        values.put("itemType", 0);
        values.put("title", "Settings");
        values.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(SETTINGS).toUri(0));
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(FAVORITES), values));
    }

    static void broadcast(String action, String pkg) {
        // A package broadcast carries only the "package:" URI, without EXTRA_REPLACING.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** The titles of the drawer's all-apps grid. */
    public static List<String> drawer(Launcher launcher) {
        // The grid is taken to be the first child of the all-apps tab. A null adapter gives an
        // empty list, and each title passes through String.valueOf.
        ViewGroup tab = launcher.findViewById(R.id.tab_allapps);
        Adapter adapter = ((android.widget.AdapterView<?>) tab.getChildAt(0)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((ItemInfo) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    @Test
    public void widgetRowsAreBoundOnTheirScreens() throws Exception {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.clock", "com.example.clock.ClockProvider");
        // Registers widget id 7 as already bound to this provider, so the launcher can build a
        // host view for the row inserted next.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(7, provider);
        // A row with itemType 4 for widget 7 on screen 1 spanning 2x2; insertWidget always puts it
        // at cell (1,1).
        insertWidget(4, 7, 1, 2, 2);

        Launcher launcher = start().get();
        // The widget is the only child of screen 1.
        View widget = launcher.getWorkspace().getScreenLayout(1).getChildAt(0);
        assertTrue(widget instanceof LauncherAppWidgetHostView);
        assertEquals(7, ((LauncherAppWidgetHostView) widget).getAppWidgetId());
        assertEquals(7, ((LauncherAppWidgetInfo) widget.getTag()).appWidgetId);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widget.getLayoutParams();
        // Place and span together, e.g. "1:1,1 2x2" for screen 1, cell (1,1), two cells wide and
        // two high.
        assertEquals("1:1,1 2x2", place(widget) + " " + lp.spanX + "x" + lp.spanY);
    }

    /**
     * Writes a widget row at cell (1,1) in the same container as the Settings rows; the caller
     * picks the type, id, screen and span.
     */
    static void insertWidget(int itemType, int appWidgetId, int screen, int spanX, int spanY) {
        ContentValues values = new ContentValues();
        values.put("itemType", itemType);
        values.put("appWidgetId", appWidgetId);
        values.put("container", -100);
        values.put("screen", screen);
        values.put("cellX", 1);
        values.put("cellY", 1);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(FAVORITES), values));
    }

}
