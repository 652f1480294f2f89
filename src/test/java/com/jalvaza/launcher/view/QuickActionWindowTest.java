/*
 * Tests of the quick-action popup that opens when a desktop or dock item is long-pressed and
 * released without dragging. actionsFor opens the popup through DeleteZoneTest's press and
 * release. labels and choose read and click the popup's QuickActionItem entries. titleOf reads a
 * favorites row back so each action can be checked in the database as well as on screen. addApp
 * puts an installed app on the current screen through the add menu, so the uninstall entry can be
 * tested on a real app.
 */
package com.jalvaza.launcher.view;

import com.jalvaza.launcher.LauncherTest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.R;
import com.jalvaza.launcher.model.ActionInfo;
import com.jalvaza.launcher.model.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: a long press released without moving opens the item's quick actions (rename, uninstall,
 * delete) on the desktop and the dock.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionWindowTest {

    /** Long press on the view, released where it began; returns the popup that opened. */
    static PopupWindow actionsFor(Launcher launcher, View view) {
        // The press moves 2 px right and releases at that same point, so the finger ends where it
        // moved and the item counts as not dragged.
        float[] p = UserFolderTest.middle(view);
        long t = DeleteZoneTest.pressAndMove(launcher, view, p[0] + 2, p[1]);
        DeleteZoneTest.release(launcher, t, p[0] + 2, p[1]);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must be a QuickActionWindow and still showing after the release.
        assertTrue(popup instanceof QuickActionWindow && popup.isShowing());
        return popup;
    }

    /**
     * Only QuickActionItem children count as entries; any other child of the track is skipped.
     */
    static List<String> labels(PopupWindow popup) {
        ViewGroup track = (ViewGroup) popup.getContentView().findViewById(R.id.quickaction);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < track.getChildCount(); i++) {
            if (track.getChildAt(i) instanceof QuickActionItem) {
                labels.add(((TextView) track.getChildAt(i)).getText().toString());
            }
        }
        return labels;
    }

    static void choose(PopupWindow popup, String label) {
        ViewGroup track = (ViewGroup) popup.getContentView().findViewById(R.id.quickaction);
        // The label's index among the entries is used as the child index in the track. The 100 ms
        // idle lets the chosen action's work finish before the test checks it.
        track.getChildAt(labels(popup).indexOf(label)).performClick();
        DeleteZoneTest.idleFor(100);
    }

    static String titleOf(long id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UserFolderTest.FAVORITES,
                new String[] { "title" }, "_id=?", new String[] { String.valueOf(id) }, null);
        // This returns null when no favorites row has that id, which the delete checks use to show
        // the row is gone.
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    /** Puts an app on the current screen as the menu's "add, applications" does. */
    static View addApp(Launcher launcher, ComponentName component) {
        // Item 0 of the add dialog starts a picker. The result handed back names the given
        // component, just as the picker would.
        launcher.addItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(component));
        DeleteZoneTest.idleFor(100);
        // fail throws, so the outer loop runs its body only once. Its scan of the current screen
        // returns the view whose ApplicationInfo tag has an intent with this component.
        for (View v = null;;) {
            ViewGroup screen = launcher.getWorkspace().getScreenLayout(launcher.getWorkspace().getCurrentScreen());
            for (int i = 0; i < screen.getChildCount(); i++) {
                v = screen.getChildAt(i);
                if (v.getTag() instanceof com.jalvaza.launcher.model.ApplicationInfo
                        && component.equals(((com.jalvaza.launcher.model.ApplicationInfo) v.getTag()).intent.getComponent())) {
                    return v;
                }
            }
            fail("app not added");
        }
    }

    @Test
    public void renameAndDeleteOnDesktopAndDock() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        // The workspace that LauncherTest.start() builds holds an ActionInfo item, found by its
        // tag's type.
        TextView apps = (TextView) UserFolderTest.findByTag(launcher.getWorkspace(), ActionInfo.class);
        ItemInfo action = (ItemInfo) apps.getTag();

        PopupWindow popup = actionsFor(launcher, apps);
        // The action item offers two entries and no uninstall entry.
        assertEquals(Arrays.asList("重命名", "删除"), labels(popup));
        choose(popup, "重命名");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Everything");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeleteZoneTest.idleFor(100);
        assertEquals("Everything", apps.getText().toString());
        assertEquals("Everything", titleOf(action.id));

        popup = actionsFor(launcher, apps);
        choose(popup, "删除");
        // After the delete, the popup is closed, the view is detached and its favorites row is
        // gone.
        assertFalse(popup.isShowing());
        assertNull(apps.getParent());
        assertNull(titleOf(action.id));

        // a dock app offers only delete, which empties its cell
        View cell = DockbarTest.cell(launcher.getDockbar(), 0, 0);
        ItemInfo phone = (ItemInfo) cell.getTag();
        popup = actionsFor(launcher, cell);
        assertEquals(Arrays.asList("删除"), labels(popup));
        choose(popup, "删除");
        assertNull(cell.getTag());
        assertNull(titleOf(phone.id));
    }

    @Test
    public void uninstallSendsThePackageToTheUninstallerButNeverTheLauncherItself() throws Exception {
        DrawerTest.install("com.example.alpha", "Alpha", 2000L, Intent.ACTION_MAIN);
        Launcher launcher = LauncherTest.start().get();

        View alpha = addApp(launcher, new ComponentName("com.example.alpha", "com.example.alpha.Main"));
        PopupWindow popup = actionsFor(launcher, alpha);
        // An installed app added to the desktop offers three entries, with the uninstall entry in
        // the middle.
        assertEquals(Arrays.asList("重命名", "卸载", "删除"), labels(popup));
        choose(popup, "卸载");
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
        assertFalse(popup.isShowing());

        // This adds the launcher's own activity to the desktop as an app.
        View self = addApp(launcher, new ComponentName(launcher, Launcher.class));
        shadowOf(launcher).clearNextStartedActivities(); // the guide the first start opened
        choose(actionsFor(launcher, self), "卸载");
        // Choosing the uninstall entry for the launcher's own app starts no activity.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
