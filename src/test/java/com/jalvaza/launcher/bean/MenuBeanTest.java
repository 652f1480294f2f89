/*
 * Drives the main menu popup, the screen editor and the dock's action picker on a started
 * launcher, using key presses, clicks and dispatched touches. After each step it idles the main
 * looper for a simulated second. The static helpers open the menu and fetch its private popup by
 * reflection, find the editor's grid among the window manager's root views, pick a menu entry by
 * tab and label, and drag one editor tile onto another. The tests then check started intents and
 * request codes, dialog list sizes, the workspace's screen count, and the home screen as kept on
 * the workspace and in the saved settings.
 */
package com.jalvaza.launcher.bean;

import com.jalvaza.launcher.LauncherTest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.common.widget.EditableSlidingView;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;
import com.jalvaza.launcher.context.ScreenEditer;
import com.jalvaza.launcher.context.ThemeTabActivity;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.view.DockItemView;
import com.jalvaza.launcher.view.MyLauncherSettings;
import com.jalvaza.launcher.view.UserFolderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J21 main menu, J20 screen editor (opened from it), J22 launcher actions. */
@RunWith(RobolectricTestRunner.class)
public class MenuBeanTest {

    /** Lets the menu's delayed dismissal and the drawer's animation run. */
    static void idle() {
        // idleFor advances the looper's clock by one second and runs the messages that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Sends only a key-down, then reads MenuBean's private mMainMenu. Reflection failures become
     * an AssertionError, so callers need not handle checked exceptions.
     */
    static PopupWindow pressMenu(Launcher launcher) {
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        try {
            java.lang.reflect.Field f = MenuBean.class.getDeclaredField("mMainMenu");
            f.setAccessible(true);
            return (PopupWindow) f.get(MenuBean.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen editor's grid, in the window it shows in. */
    static EditableSlidingView editorGrid() {
        // Checks every window root: the grid counts either as the first child of the root's first
        // child or as that first child itself. null means no editor window is showing, which the
        // last screen-editor test relies on.
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            View content = ((ViewGroup) window).getChildAt(0);
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof EditableSlidingView) {
                return (EditableSlidingView) ((ViewGroup) content).getChildAt(0);
            }
            if (content instanceof EditableSlidingView) return (EditableSlidingView) content;
        }
        return null;
    }

    /** A finger held on the tile at from until the drag starts, moved onto the tile at to and lifted. */
    static void dragTile(EditableSlidingView grid, int from, int to) {
        // Touches land on the tiles' centres in window coordinates and go to the root view, so the
        // window routes them as it would real input. The down event is at time 0, and the
        // one-second idle lets the hold begin the drag. The moves carry times 1100 and 1200, and
        // the lift 2200.
        int[] a = new int[2], b = new int[2];
        grid.getViewAtPosition(from).getLocationInWindow(a);
        grid.getViewAtPosition(to).getLocationInWindow(b);
        int dx = grid.getViewAtPosition(from).getWidth() / 2, dy = grid.getViewAtPosition(from).getHeight() / 2;
        View window = grid.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0] + dx, a[1] + dy, 0));
        idle();
        for (int t = 1100; t <= 1200; t += 100) { // the first move turns the touch from the tile to the grid
            window.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, b[0] + dx, b[1] + dy, 0));
        }
        idle();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 2200, MotionEvent.ACTION_UP, b[0] + dx, b[1] + dy, 0));
        idle();
    }

    /** Shows the menu page with the given tab title and clicks the entry with the given label. */
    static void pick(Launcher launcher, int tab, String label) {
        PopupWindow menu = pressMenu(launcher);
        assertTrue(menu.isShowing());
        View content = menu.getContentView();
        content.findViewById(tab).performClick();
        idle();
        ViewPager pager = (ViewPager) content.findViewById(R.id.vPager);
        GridView grid = null;
        // Each pager child is cast to a GridView, so only pages the pager has already created are
        // searched; a click on the match must also dismiss the menu.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i);
            for (int j = 0; j < g.getChildCount(); j++) {
                TextView text = (TextView) g.getChildAt(j).findViewById(R.id.item_text);
                // contentEquals compares with the CharSequence text without converting it to a
                // String.
                if (label.contentEquals(text.getText())) {
                    g.performItemClick(g.getChildAt(j), j, j);
                    idle();
                    assertFalse(menu.isShowing());
                    return;
                }
            }
        }
        fail("no menu entry " + label);
    }

    @Test
    public void menuEntriesStartWhatTheyName() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        // MENU shows the menu, MENU again hides it
        PopupWindow menu = pressMenu(launcher);
        assertTrue(menu.isShowing());
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        assertFalse(menu.isShowing());

        pick(launcher, R.id.text2, "Wi-Fi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        pick(launcher, R.id.text1, "Themes");
        assertEquals(ThemeTabActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        pick(launcher, R.id.text3, "Desktop settings");
        IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(MyLauncherSettings.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(15, settings.requestCode);

        pick(launcher, R.id.text3, "Add");
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void screenEditorAddsDeletesAndSetsHome() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        // The launcher starts with five screens, so the editor shows them at positions 0 to 4 and
        // its add tile at 5.
        assertEquals(5, launcher.getWorkspace().getChildCount());
        pick(launcher, R.id.text3, "Edit screens");
        EditableSlidingView grid = editorGrid();
        assertNotNull(grid);
        // five screens and the "add" tile
        assertEquals(6, grid.getAdapter().getCount());

        // Tapping the add tile adds a sixth screen, and the grid grows to seven: six screens and
        // the add tile.
        grid.performItemClick(grid.getViewAtPosition(5), 5, 5);
        idle();
        assertEquals(6, launcher.getWorkspace().getChildCount());
        assertEquals(7, grid.getAdapter().getCount());

        // an empty screen goes at once
        grid.getViewAtPosition(0).findViewById(R.id.preview_delete).performClick();
        idle();
        assertEquals(5, launcher.getWorkspace().getChildCount());
        // the home screen (was 2) moved down with it
        assertEquals(1, launcher.getWorkspace().getDefaultScreen());

        // the screen with items asks first
        grid.getViewAtPosition(1).findViewById(R.id.preview_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Cancelling the confirmation keeps the screen, so the count stays at five.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, launcher.getWorkspace().getChildCount());

        grid.getViewAtPosition(3).findViewById(R.id.preview_home).performClick();
        idle();
        assertEquals(3, launcher.getWorkspace().getDefaultScreen());
        // The home button updates both the workspace and the saved default screen.
        assertEquals(3, AlmostNexusSettingsHelper.getDefaultScreen(launcher));

        // a screen dragged onto the home's slot: the home moves one down with the others
        dragTile(grid, 0, 3);
        // Screen 0, which is before the home at 3, is moved onto slot 3, so the home shifts from 3
        // to 2.
        assertEquals(2, launcher.getWorkspace().getDefaultScreen());
        assertEquals(2, AlmostNexusSettingsHelper.getDefaultScreen(launcher));

        // nine screens (no add tile); deleting the last, home, makes the new last home
        for (int i = 5; i < 9; i++) grid.performItemClick(grid.getViewAtPosition(i), i, i);
        idle();
        // Five screens plus four taps on the add tile, which sits at the next position each time,
        // give nine; a count of nine means the grid holds screens only.
        assertEquals(9, grid.getAdapter().getCount());
        grid.getViewAtPosition(8).findViewById(R.id.preview_home).performClick();
        grid.getViewAtPosition(8).findViewById(R.id.preview_delete).performClick();
        idle();
        // Home is set on index 8 and that screen is then deleted, so the new last screen, index 7,
        // becomes home.
        assertEquals(7, launcher.getWorkspace().getDefaultScreen());

        // a tap on a screen closes the editor and shows that screen
        grid.performItemClick(grid.getViewAtPosition(1), 1, 1);
        idle();
        assertNull(editorGrid());
    }

    @Test
    public void editingLockedRefusesScreenChanges() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        launcher.setEditLocked(true);
        // With editing locked the editor still opens, but neither the add tile at 5 nor the delete
        // on screen 0 changes the five screens.
        MenuBean.getInstance().editScreens();
        idle();
        EditableSlidingView grid = editorGrid();
        grid.performItemClick(grid.getViewAtPosition(5), 5, 5);
        grid.getViewAtPosition(0).findViewById(R.id.preview_delete).performClick();
        idle();
        assertEquals(5, launcher.getWorkspace().getChildCount());
    }

    @Test
    public void actionPickedForTheDockRunsOnTap() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        // on the dock's second page, an empty cell, "Shortcuts", and the launcher's own
        // shortcut: the action list
        com.jalvaza.launcher.view.DockbarTest.swipe(launcher, 250, 30);
        // This is the first cell of the dock's second page, reached by the swipe.
        DockItemView cell = (DockItemView) ((ViewGroup) launcher.getDockbar().getChildAt(1)).getChildAt(0);
        cell.performClick();
        // Item 1 starts the shortcut picker for a result, with request code 27.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(27, pick.requestCode);
        // The result carries only EXTRA_SHORTCUT_NAME, set to the launcher's own shortcut name.
        Intent picked = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "宝软快捷方式");
        shadowOf(launcher).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
        idle();
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(6, actions.getListView().getCount());
        shadowOf(actions).clickOnItem(2);
        idle();
        // Choosing list item 2 stores an ActionInfo with actionId 2 as the cell's tag, and tapping
        // the cell then starts the system settings action.
        assertEquals(2, ((ActionInfo) cell.getTag()).actionId);

        cell.performClick();
        idle();
        assertEquals("android.settings.SETTINGS", shadowOf(launcher).getNextStartedActivity().getAction());

        // the workspace's "Apps" action opens the drawer
        View apps = UserFolderTest.findByTag(launcher.getWorkspace(), ActionInfo.class);
        // findByTag locates the workspace view tagged with an ActionInfo, and its click makes the
        // app drawer visible.
        apps.performClick();
        idle();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, launcher.getAllAppsLayout().getVisibility());

    }
}
