/*
 * Robolectric tests that drive the launcher's app drawer as a user would. Each test installs
 * activities into the shadow package manager, builds a Launcher and pumps the main looper so the
 * model's loaders finish. It then opens the drawer and acts on its tabs, menus, dialogs and the
 * screens those start. The checks cover adapter contents, started intents and rows of the
 * launcher's settings provider. Apps and provider rows must be in place before openDrawer, because
 * the drawer's lists come from what the launcher loads at start. The static helpers are
 * package-visible, and QuickActionWindowTest reuses install.
 */
package com.jalvaza.launcher.view;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.bean.TaskBean;
import com.jalvaza.launcher.context.CreateFolder;
import com.jalvaza.launcher.context.HideApps;
import com.jalvaza.launcher.context.TaskLockListActivity;
import com.jalvaza.launcher.model.ItemInfo;
import com.jalvaza.launcher.model.UserFolderInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app drawer as a user drives it: opened from the Launcher, its tabs, menus and screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * These are the launcher's own settings tables. The tests query them directly to see what the
     * drawer stored: usage counts, hidden flags, folder containers and recent launches.
     */
    private static final Uri APPDRAWER = Uri.parse("content://com.jalvaza.launcher.settings/appdrawer");
    private static final Uri RECENTS = Uri.parse("content://com.jalvaza.launcher.settings/recents");

    /**
     * openDrawer sets this field, and every helper that reads it needs openDrawer to have run
     * first.
     */
    private Launcher mLauncher;

    /**
     * This runs before each test, so every test starts with these three apps. Their
     * firstInstallTime values (1000, 2000, 3000) fix a newest-first order of Beta, Alpha, Gamma,
     * which sortByNameFromDrawerMenu checks before it re-sorts.
     */
    @Before
    public void installApps() {
        // installed in this order: Gamma oldest, then Alpha, then Beta
        install("com.example.gamma", "Gamma", 1000L, Intent.ACTION_MAIN);
        install("com.example.alpha", "Alpha", 2000L, Intent.ACTION_MAIN);
        install("com.example.beta", "Beta", 3000L, Intent.ACTION_MAIN);
    }

    /**
     * Registers pkg/pkg.Main with one intent filter that holds every given action plus
     * CATEGORY_LAUNCHER. Passing an extra action, as the theme app does, gives a launchable
     * activity that the drawer must still leave out.
     */
    static void install(String pkg, String label, long installTime, String... actions) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The label goes on both the activity and its application, so the title comes out the same
        // whichever of the two the launcher reads.
        ActivityInfo info = pm.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // The install time is stored on the package's info, where the drawer's default
        // newest-first order can read it.
        pm.getInternalMutablePackageInfo(pkg).firstInstallTime = installTime;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /** Runs the main looper while the model's loader threads work. */
    static void pump(int ms) throws InterruptedException {
        // The do-while idles the looper at least once, even for 0 ms. The 20 ms sleeps give
        // background loader threads real time to post their results, so pump(100) makes about five
        // idle passes.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * setup() runs the full create-start-resume sequence. The first 800 ms pump lets the workspace
     * and app lists load before openAllApps(false) opens the drawer, and the second pump lets the
     * drawer's pages fill.
     */
    private Launcher openDrawer() throws Exception {
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().get();
        pump(800);
        mLauncher.openAllApps(false);
        pump(600);
        return mLauncher;
    }

    private AllAppsLayout apps() {
        // This is the apps page inside the drawer's outer tab host. appsGrid, getRecentLayout and
        // getRunningLayout reach its pages.
        return mLauncher.getAllAppsLayout().getAllApps();
    }

    private GridView appsGrid() {
        return (GridView) apps().getAppsLayout().getDrawer();
    }

    static List<String> titles(AdapterView<?> view) {
        // Each adapter item is cast to ItemInfo, so this helper only works on grids of launcher
        // items. String.valueOf turns a null title into "null" instead of throwing.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((ItemInfo) view.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    static int position(AdapterView<?> view, String title) {
        // Returns the index of the first item with this title, or -1 when no item has it.
        return titles(view).indexOf(title);
    }

    static void click(AdapterView<?> view, String title) {
        // A grid only has child views for cells on screen, so the child index is the adapter
        // position minus the first visible position. For example, position 7 with first visible 4
        // clicks child 3. The item must therefore be on screen.
        int pos = position(view, title);
        view.performItemClick(view.getChildAt(pos - view.getFirstVisiblePosition()), pos, pos);
    }

    static void clickRow(ListView list, int pos) {
        // The row view is built fresh through the adapter instead of read from the list. This
        // works for rows a ListView in a popup or dialog has not laid out yet.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The menu key over the open drawer shows the apps tab's menu; entry is clicked in it. */
    private void drawerMenu(int entry) throws Exception {
        // Only ACTION_DOWN is sent. The popup is then read from the apps layout's mPopupMenu, so
        // the key has to reach the apps page. The tests use entry 0 for sort, 1 for new folder and
        // 2 for hide apps.
        mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        pump(100);
        ListView menu = (ListView) apps().getAppsLayout().mPopupMenu.getContentView().findViewById(R.id.menu_lv);
        clickRow(menu, entry);
        pump(100);
    }

    private static AlertDialog confirm() {
        // This takes the most recent dialog shown anywhere in the app. It must be called straight
        // after the step that opens the confirmation, or an older dialog would be confirmed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private Cursor drawerRow(String title) {
        // The test fails unless a row with this title exists. The cursor is left on the first
        // match, and the caller must close it.
        Cursor c = mLauncher.getContentResolver().query(APPDRAWER, null, "title=?", new String[] {title}, null);
        assertTrue(title + " has a drawer row", c.moveToFirst());
        return c;
    }

    /** The app Secret, installed and hidden from the drawer: the first appdrawer row. */
    static void hideSecret() {
        // The row carries the same launcher intent that install registers, stored as a URI string.
        // It uses container -300, the value the folder test expects a drawer app's row to return
        // to. isHidden 1 keeps the app out of the grid. Call this before openDrawer so the model
        // loads Secret with the other rows.
        install("com.example.secret", "Secret", 5000L, Intent.ACTION_MAIN);
        ContentValues row = new ContentValues();
        row.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.example.secret", "com.example.secret.Main")).toUri(0));
        row.put("title", "Secret");
        row.put("container", -300);
        row.put("itemType", 0);
        row.put("cellX", -1);
        row.put("isHidden", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(APPDRAWER, row);
    }

    // J3, J6: the drawer opens over the desktop with every launcher app, but no theme and no hidden app.
    @Test
    public void drawerListsLauncherAppsButNotThemesOrHiddenApps() throws Exception {
        // The theme app matches MAIN and the launcher category like the others; only the extra
        // theme action sets it apart.
        install("com.example.theme", "Theme", 4000L, Intent.ACTION_MAIN, "com.jalvaza.launcher.ACTION_THEME");
        hideSecret();
        openDrawer();

        assertTrue(mLauncher.isAllAppsOpened());
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.drawer).getVisibility());
        List<String> shown = titles(appsGrid());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Alpha", "Beta", "Gamma")));
        assertFalse(shown.contains("Theme"));
        assertFalse(shown.contains("Secret"));
        // Secret is the only row stored hidden here, so it is the first entry in the model's
        // hidden list.
        assertEquals("Secret", Launcher.getModel().getHiddenApplicationInfos().get(0).title.toString());

        // The apps page's own tab bar switches its own pages (all, recent, running) and leaves
        // the outer host (apps, pictures, home, music, video) on apps.
        TabWidget tabs = apps().getTabWidget();
        assertEquals(3, tabs.getTabCount());
        assertEquals(5, mLauncher.getAllAppsLayout().getTabWidget().getTabCount());
        // Index 2 on the inner widget moves only the inner host; the outer host stays at index 0.
        tabs.getChildTabViewAt(2).performClick();
        assertEquals(2, apps().getCurrentTab());
        assertEquals(0, mLauncher.getAllAppsLayout().getCurrentTab());

        // the header's home button closes the drawer (animated: it hides when the animation ends)
        mLauncher.findViewById(R.id.home_img_lay).performClick();
        // No looper idle runs between the click and this check, so the state is still CLOSING.
        assertEquals(TabHostLayout.CLOSING, mLauncher.getAllAppsLayout().getState());
    }

    // J7 launch, J5: a tap starts the app, counts one use and puts it on the recent tab, where a
    // tap starts it again and touches no drawer row; clean empties it.
    @Test
    public void tapLaunchesAppCountsUseAndRecentTabShowsIt() throws Exception {
        // Secret is inserted before the drawer loads, so it takes the first appdrawer row. The
        // check after the recent-tab tap reads that row again and expects it still hidden.
        hideSecret();
        openDrawer();
        // With only three apps every cell is on screen, which click needs.
        click(appsGrid(), "Alpha");
        pump(100);

        Intent started = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), started.getComponent());
        Cursor c = drawerRow("Alpha");
        // A single tap leaves usage at exactly 1.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("usage")));
        c.close();

        // Tab 1 of the apps page is the recent page. The 400 ms pump lets it reload from the
        // recents table before its grid is read.
        apps().getTabWidget().getChildTabViewAt(1).performClick();
        pump(400);
        GridView recent = (GridView) apps().getRecentLayout().getDrawer();
        assertEquals(Collections.singletonList("Alpha"), titles(recent));
        click(recent, "Alpha");
        pump(100);
        // The second launch comes from the recent grid's own item, checked here by package name
        // only.
        assertEquals("com.example.alpha", shadowOf(mLauncher).getNextStartedActivity().getComponent().getPackageName());
        c = drawerRow("Secret"); // the appdrawer row with the recents row's number
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isHidden")));
        c.close();

        // The clean button asks first. After confirming, both the recent grid's adapter and the
        // recents table must be empty.
        mLauncher.findViewById(R.id.tab_recent_clean).performClick();
        confirm();
        pump(100);
        assertEquals(0, recent.getAdapter().getCount());
        c = mLauncher.getContentResolver().query(RECENTS, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    // J7 drag, edit, delete: a long press starts a drag with the move zone; the badge uninstalls.
    @Test
    public void longPressDragsWithMoveZoneAndBadgeUninstalls() throws Exception {
        openDrawer();
        GridView grid = appsGrid();
        int beta = position(grid, "Beta");
        View betaView = grid.getChildAt(beta);
        // a finger on the screen: the window is in touch mode
        org.robolectric.util.ReflectionHelpers.setField(
                org.robolectric.util.ReflectionHelpers.getField(betaView, "mAttachInfo"), "mInTouchMode", true);
        // The long-click listener is called directly, with no touch events, so the drag starts
        // from Beta's view at rest.
        grid.getOnItemLongClickListener().onItemLongClick(grid, betaView, beta, beta);

        // A drag puts the launcher in edit mode. The move zone shows in place of the bottom menu,
        // which becomes INVISIBLE and so keeps its layout space.
        assertTrue(mLauncher.isInEdit());
        assertTrue(mLauncher.getDragLayer().isDraging());
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.tab_allapps_movezone).getVisibility());
        assertEquals(View.INVISIBLE, mLauncher.findViewById(R.id.bottom_menu).getVisibility());

        // This is the badge's delete handler, called with the item's view. For an installed app it
        // starts the system uninstaller with a package: URI of that app.
        apps().getAppsLayout().onDeleteClick(betaView);
        Intent uninstall = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());
    }

    // J8: drawer menu, Sort, by name: the choice is kept and the drawer is ordered by title.
    @Test
    public void sortByNameFromDrawerMenu() throws Exception {
        openDrawer();
        // Beta has the latest install time (3000), so it leads the default order.
        assertEquals("newest install first", "Beta", titles(appsGrid()).get(0));

        drawerMenu(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Row 2 of the sort dialog's list is the by-name choice. Its index is also the value
        // stored under sortType.
        clickRow(dialog.getListView(), 2);
        confirm();
        pump(500);

        // The default of -1 separates a missing value from any stored choice.
        assertEquals(2, mLauncher.getLauncherProfile().getInt("sortType", -1));
        List<String> shown = titles(appsGrid());
        // Only the first three titles are compared, so any later entries do not affect the check.
        assertEquals(java.util.Arrays.asList("Alpha", "Beta", "Gamma"), shown.subList(0, 3));
    }

    // J9: drawer menu, New folder: the checked apps move into a named folder at the drawer's
    // start, which opens on a tap; deleting it puts them back, an app hidden in it stays hidden.
    @Test
    public void newFolderTakesCheckedAppsOpensAndDeletes() throws Exception {
        openDrawer();
        // Entry 1 starts the CreateFolder screen instead of showing a dialog. The test builds that
        // screen from the captured intent.
        drawerMenu(1);
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(CreateFolder.class.getName(), intent.getComponent().getClassName());
        // recreate() happens before any input, so the name check, the row clicks and completion
        // all run on the rebuilt instance.
        CreateFolder screen = Robolectric.buildActivity(CreateFolder.class, intent).setup().recreate().get(); // turned
        screen.findViewById(R.id.newFolder_complete).performClick(); // no name yet
        assertEquals("Enter a folder name.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.newFolder_name)).setText("Work");
        ListView list = (ListView) screen.findViewById(R.id.newFolder_list);
        // Rows are made through the adapter and matched by title, so the check does not depend on
        // the list's order or on which rows are laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View rowView = list.getAdapter().getView(i, null, list);
            String title = ((TextView) rowView.findViewById(R.id.applist_title)).getText().toString();
            if (title.equals("Alpha") || title.equals("Gamma")) list.performItemClick(rowView, i, i);
        }
        screen.findViewById(R.id.newFolder_complete).performClick();
        pump(200);

        GridView grid = appsGrid();
        // The new folder takes position 0. Alpha leaves the top level, and its drawer row's
        // container becomes the folder's id.
        assertEquals("Work", titles(grid).get(0));
        assertFalse(titles(grid).contains("Alpha"));
        UserFolderInfo folder = (UserFolderInfo) grid.getAdapter().getItem(0);
        assertEquals(2, folder.contents.size());
        Cursor c = drawerRow("Alpha");
        assertEquals(folder.id, c.getLong(c.getColumnIndexOrThrow("container")));
        c.close();

        // Tapping the folder opens it as a FuncFolder, which is closed again before the menu is
        // used to hide Alpha.
        click(grid, "Work");
        pump(100);
        assertTrue(mLauncher.getOpenFolder() instanceof FuncFolder);
        mLauncher.closeFolder();

        // Alpha is hidden while still inside Work, and then Work is deleted through its badge at
        // position 0. Gamma must come back to the top level, while Alpha stays out with isHidden 1
        // and container -300.
        hide("Alpha");
        apps().getAppsLayout().onDeleteClick(grid.getChildAt(0));
        confirm();
        pump(200);
        assertFalse(titles(grid).contains("Work"));
        assertTrue(titles(grid).contains("Gamma"));
        assertFalse(titles(grid).contains("Alpha"));
        c = drawerRow("Alpha");
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isHidden")));
        assertEquals(-300, c.getLong(c.getColumnIndexOrThrow("container")));
        c.close();
    }

    // A finger held on Alpha, moved onto Beta, held there until Beta is marked, then lifted:
    // the two make a drawer folder.
    @Test
    public void droppingAnAppOnAnotherMakesAFolder() throws Exception {
        // The four new apps have install times 5001 to 5004, all newer than Beta (3000), so they
        // take the top row ahead of Beta and Alpha.
        for (int i = 1; i <= 4; i++) install("com.example.app" + i, "App" + i, 5000L + i, Intent.ACTION_MAIN);
        openDrawer(); // a row of the four newest, then Beta, Alpha: the top row scrolls the grid
        GridView grid = appsGrid();
        View alpha = grid.getChildAt(position(grid, "Alpha"));
        float[] from = UserFolderTest.middle(alpha);
        float[] to = UserFolderTest.middle(grid.getChildAt(position(grid, "Beta")));
        // Worked example: the finger grips Alpha at its centre, so the icon's top left corner sits
        // half a cell up and left of the finger. Ending the finger half a cell right and down of
        // Beta's centre puts that corner on Beta's centre.
        to[0] += alpha.getWidth() / 2f; // the grid marks the cell under the dragged icon's top left corner
        to[1] += alpha.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Every event shares down time t. The 1 s idle of the looper clock after DOWN lets the
        // long-press timeout start the drag before the first move.
        UserFolderTest.touch(mLauncher, android.view.MotionEvent.ACTION_DOWN, t, t, from[0], from[1]);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 1; i <= 5; i++) {
            // Five moves step in a straight line: step i lies at from + (to - from) * i / 5, so
            // the fifth lands exactly on the target.
            UserFolderTest.touch(mLauncher, android.view.MotionEvent.ACTION_MOVE, t, t + 10 * i,
                    from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // UP at t + 2000 comes after the one-second hold that lets the grid mark Beta.
        UserFolderTest.touch(mLauncher, android.view.MotionEvent.ACTION_UP, t, t + 2000, to[0], to[1]);
        pump(1000);

        assertFalse(titles(grid).contains("Alpha"));
        assertFalse(titles(grid).contains("Beta"));
        // Neither app stays at the top level. The folder holding both is found by its title and
        // must contain exactly two items.
        UserFolderInfo folder = (UserFolderInfo) grid.getAdapter().getItem(position(grid, "\u6587\u4ef6\u5939"));
        assertEquals(2, folder.contents.size());
        Cursor c = drawerRow("Alpha");
        assertEquals(folder.id, c.getLong(c.getColumnIndexOrThrow("container")));
        c.close();
    }

    /** Drawer menu, Hide apps: checks the app with this title and confirms. */
    private void hide(String title) throws Exception {
        // Entry 2 starts the HideApps screen, which is built from that intent and recreated before
        // use. Every row whose title matches is clicked, and then applist_confirm is clicked.
        drawerMenu(2);
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(HideApps.class.getName(), intent.getComponent().getClassName());
        HideApps screen = Robolectric.buildActivity(HideApps.class, intent).setup().recreate().get(); // turned
        ListView list = (ListView) screen.findViewById(R.id.applist_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View rowView = list.getAdapter().getView(i, null, list);
            if (((TextView) rowView.findViewById(R.id.applist_title)).getText().toString().equals(title)) {
                list.performItemClick(rowView, i, i);
            }
        }
        screen.findViewById(R.id.applist_confirm).performClick();
        pump(100);
    }

    // J10: drawer menu, Hide apps: a checked app leaves the drawer and is stored hidden.
    @Test
    public void hideAppsRemovesCheckedAppFromDrawer() throws Exception {
        openDrawer();
        hide("Beta");

        assertFalse(titles(appsGrid()).contains("Beta"));
        assertTrue(titles(appsGrid()).contains("Alpha"));
        Cursor c = drawerRow("Beta");
        // Hiding keeps the app's appdrawer row and sets isHidden to 1; it does not delete the row.
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isHidden")));
        c.close();
    }

    // J11: the running tab lists running launchable apps; a long press locks one; its menu
    // opens the task-lock list.
    @Test
    public void runningTabListsTasksLocksAndOpensLockList() throws Exception {
        // One running process and one task, both for Alpha, are given to the shadow
        // ActivityManager before openDrawer. The running page then finds Alpha when it loads.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                "com.example.alpha", 4321, new String[] {"com.example.alpha"})));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        shadowOf(am).setTasks(Collections.singletonList(task));

        openDrawer();
        apps().getTabWidget().getChildTabViewAt(2).performClick();
        // Tab 2 is the running page. The pump gives it time to build its list from the
        // ActivityManager.
        pump(600);
        GridView running = (GridView) apps().getRunningLayout().getDrawer();
        assertEquals(1, running.getAdapter().getCount());
        assertEquals("Alpha", ((com.jalvaza.launcher.model.TaskInfo) running.getAdapter().getItem(0)).title.toString());

        // A long press on the running item locks its package. The lock is checked through
        // TaskBean.get(), not through the view.
        running.getOnItemLongClickListener().onItemLongClick(running, running.getChildAt(0), 0, 0);
        assertTrue(TaskBean.get().isAppLock("com.example.alpha"));

        // The header's menu button opens a popup window, read through the shadow application. Its
        // lock entry starts TaskLockListActivity, which is then run through setup, a recreate and
        // destroy.
        mLauncher.findViewById(R.id.menu_img_lay).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Lock apps", ((TextView) menu.findViewById(R.id.menu_tasklock_text)).getText().toString());
        menu.findViewById(R.id.menu_tasklock).performClick();
        Intent lockList = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(TaskLockListActivity.class.getName(), lockList.getComponent().getClassName());
        Robolectric.buildActivity(TaskLockListActivity.class, lockList).setup().recreate().destroy(); // turned, left
    }

    private void showResource(int row) {
        // The header's res_lay button opens a popup listing the media kinds. Rows 0, 1 and 2
        // switch the outer host to tabs 1, 3 and 4: pictures, music and video.
        mLauncher.findViewById(R.id.res_lay).performClick();
        ListView list = (ListView) mLauncher.getAllAppsLayout().mPopupMenu.getContentView().findViewById(R.id.lv);
        clickRow(list, row);
    }

    private Intent tap(LocalResourceView view, int position) {
        // performClick returns true only when a click listener handled the tap. The result is the
        // next started intent, or null if none was started.
        assertTrue(view.getViewAtPosition(position).performClick());
        return shadowOf(mLauncher).getNextStartedActivity();
    }

    // J12, J13, J14: the header's switcher shows the pictures, music and video of the MediaStore,
    // and a tap opens one in its viewer.
    @Test
    public void mediaTabsListStoreAndOpenItems() throws Exception {
        // Storage is reported mounted, and the media provider is registered under the "media"
        // authority before any rows go in. Each tab therefore finds its rows when the drawer
        // loads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("_data", "/sdcard/DCIM/a.jpg");
        v.put("mime_type", "image/jpeg");
        v.put("bucket_display_name", "Camera");
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        // The same ContentValues is reused with only _data changed, so both images share the jpeg
        // type and the Camera bucket. The folder view therefore shows one bucket holding two
        // pictures.
        v.put("_data", "/sdcard/DCIM/b.jpg");
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        v = new ContentValues();
        v.put("_data", "/sdcard/Music/s.mp3");
        v.put("title", "Song");
        v.put("album", "Album1");
        v.put("mime_type", "audio/mpeg");
        cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        v = new ContentValues();
        v.put("_data", "/sdcard/Movies/m.mp4");
        v.put("mime_type", "video/mp4");
        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        openDrawer();

        showResource(0);
        pump(600);
        assertEquals(1, mLauncher.getAllAppsLayout().getCurrentTab());
        LocalResourceView folders = (LocalResourceView) mLauncher.findViewById(R.id.pic_ScrollLayout);
        assertEquals(1, folders.getAdapter().getCount());
        tap(folders, 0);
        pump(600);
        LocalResourceView pictures = (LocalResourceView) mLauncher.findViewById(R.id.pic_item_ScrollLayout);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.getAdapter().getCount());
        // Index 1 is the second picture, and it opens as an ACTION_VIEW of image/jpeg on b.jpg's
        // path.
        Intent view = tap(pictures, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("/sdcard/DCIM/b.jpg", view.getData().getPath());

        showResource(1);
        pump(600);
        assertEquals(3, mLauncher.getAllAppsLayout().getCurrentTab());
        LocalResourceView albums = (LocalResourceView) mLauncher.findViewById(R.id.ScrollLayoutTest);
        assertEquals("all music, then one album", 2, albums.getAdapter().getCount());
        // Index 1 is the one album, Album1, which holds the single song.
        tap(albums, 1);
        pump(600);
        ListView songs = (ListView) mLauncher.findViewById(R.id.listview);
        assertEquals(1, songs.getAdapter().getCount());
        // The song list is a plain ListView, so its row is clicked through clickRow and not
        // through tap.
        clickRow(songs, 0);
        view = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals("audio/mpeg", view.getType());
        assertEquals("/sdcard/Music/s.mp3", view.getData().getPath());

        showResource(2);
        pump(600);
        assertEquals(4, mLauncher.getAllAppsLayout().getCurrentTab());
        LocalResourceView videos = (LocalResourceView) mLauncher.findViewById(R.id.video_ScrollLayout);
        view = tap(videos, 0);
        assertNotNull(view);
        assertEquals("video/mp4", view.getType());
    }
}
