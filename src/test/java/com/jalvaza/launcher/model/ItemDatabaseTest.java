/*
 * Writes a folder, a shortcut inside it and a dock application through LauncherModel's static
 * database helpers, and then changes the application with an update. It runs the workspace loader
 * against a Recorder and compares the loaded copies with what was written. The folder's fields,
 * the shortcut's intent, flags and custom red icon, and the application's new title and cell are
 * each checked. Items are matched by the row ids that the add calls assign.
 */
package com.jalvaza.launcher.model;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import com.jalvaza.launcher.Launcher;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.Recorder;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the items write through LauncherModel's helpers comes back through its loaders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDatabaseTest {

    private final LauncherApplication mApp = LauncherApplication.getInstance();

    @Test
    public void desktopItemsComeBackFromTheWorkspaceLoader() throws Exception {
        UserFolderInfo folder = new UserFolderInfo();
        folder.title = "Games";
        folder.extra = "extra";
        // The test expects the folder back through bindWorkspace with container -100, screen 1 and
        // cell (2, 3), so the arguments after the container are read as screen, cellX and cellY.
        LauncherModel.addItemToDesktopDatabase(mApp, folder, -100L, 1, 2, 3, false);

        ApplicationInfo shortcut = new ApplicationInfo();
        shortcut.itemType = 1;
        shortcut.isShortcut = true;
        shortcut.title = "Mail";
        shortcut.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail.test/"));
        shortcut.customIcon = true;
        shortcut.icon = new BitmapDrawable(mApp.getResources(), solid(Color.RED));
        // The shortcut's container is the folder's id as assigned by the add above; the loader is
        // expected to place it in the folder's contents.
        LauncherModel.addItemToDesktopDatabase(mApp, shortcut, folder.id, -1, 0, -1, false);

        ApplicationInfo app = new ApplicationInfo();
        app.setActivity(new ComponentName(mApp, Launcher.class), Intent.FLAG_ACTIVITY_NEW_TASK);
        app.title = "Home";
        // The application with container -200 is expected back through bindDockbar.
        LauncherModel.addItemToDesktopDatabase(mApp, app, -200L, -1, 2, -1, false);
        app.title = "Renamed";
        app.cellX = 4;
        // The update rewrites the same row, so the loader must return "Renamed" and cellX 4 rather
        // than the first values.
        LauncherModel.updateItemInDatabase(mApp, app);

        LauncherModel model = mApp.getModel();
        Recorder recorder = new Recorder();
        // The Recorder's callbacks stand in for the launcher and log each bind call with its
        // arguments.
        model.init(recorder.callbacks);
        // Detached before the drawer loader that follows: it needs a real Launcher.
        recorder.afterFinishBinding = () -> model.init(null);
        // The true argument starts the load; the test waits on the recorder's log rather than on
        // the loader itself.
        model.startWorkspaceLoader(mApp, true);
        // If finishBindingItems is never recorded, await gives null and the test fails before any
        // lookup.
        assertNotNull(recorder.await("finishBindingItems"));

        // Argument 1 of the recorded bindWorkspace call is the list of loaded items, and find
        // picks the folder from it by row id.
        UserFolderInfo loadedFolder = (UserFolderInfo) find((List<?>) recorder.find("bindWorkspace")[1], folder.id);
        assertEquals("Games", loadedFolder.title);
        assertEquals("extra", loadedFolder.extra);
        assertEquals(-100L, loadedFolder.container);
        assertEquals(1, loadedFolder.screen);
        assertEquals(2, loadedFolder.cellX);
        assertEquals(3, loadedFolder.cellY);
        assertEquals(1, loadedFolder.contents.size());
        ApplicationInfo loadedShortcut = (ApplicationInfo) loadedFolder.contents.get(0);
        assertEquals(shortcut.id, loadedShortcut.id);
        assertEquals("Mail", loadedShortcut.title);
        // Intents are compared as URI strings because Intent does not define value equality.
        assertEquals(shortcut.intent.toUri(0), loadedShortcut.intent.toUri(0));
        assertTrue(loadedShortcut.isShortcut);
        assertTrue(loadedShortcut.customIcon);
        Bitmap icon = ((BitmapDrawable) loadedShortcut.icon).getBitmap();
        // The centre pixel is checked, so scaling or padding applied to the stored icon does not
        // affect the colour test.
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        ApplicationInfo loadedApp = (ApplicationInfo) find((List<?>) recorder.find("bindDockbar")[1], app.id);
        assertEquals("Renamed", loadedApp.title);
        assertEquals(-200L, loadedApp.container);
        assertEquals(4, loadedApp.cellX);
        assertEquals(app.intent.getComponent(), loadedApp.intent.getComponent());
    }

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Failing on an unassigned id reports a missing insert as such, rather than as an id that was
     * not loaded.
     */
    private static ItemInfo find(List<?> items, long id) {
        assertTrue("no row id", id > 0);
        for (Object item : items) {
            if (((ItemInfo) item).id == id) return (ItemInfo) item;
        }
        throw new AssertionError("item " + id + " not loaded from " + items);
    }
}
