/*
 * Starts a free theme's download on its detail page and cancels it there, checking both that page
 * and the store list behind it. The test opens the store, switches the inner tab, finds the first
 * row priced "0.00", taps it and keeps the detail intent the tap records. Before the detail
 * starts, it fills the shared download pool with three tasks blocked on a latch, so the real
 * download stays queued while the in-progress state is inspected. The finally block releases the
 * latch even when an assertion fails.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TabHost;
import com.jalvaza.launcher.R;
import com.jalvaza.store.StoreTests;
import com.jalvaza.store.adapter.DownloadPool;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.model.Resource;
import java.util.concurrent.CountDownLatch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static com.jalvaza.store.StoreTests.count;
import static com.jalvaza.store.StoreTests.shownList;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S14: a download cancelled on the detail page is undone there and in the store list behind it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCancelTest {
    @Rule
    public final StoreTests.CachedPictures cachedPictures = new StoreTests.CachedPictures();

    @Test
    public void cancelOnTheDetailResetsDetailAndList() throws Exception {
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        ((TabHost) store.findViewById(R.id.Theme_select)).setCurrentTab(0);
        // Kept because the inner TabHost is looked up on the theme tab's activity, not on the
        // store.
        Activity themes = store.getLocalActivityManager().getCurrentActivity();
        View content = themes.getWindow().getDecorView();
        waitUntil(() -> count(content) == 6);
        ((TabHost) themes.findViewById(R.id.theme_in)).setCurrentTab(2);
        // The inner tab switch can replace the shown list, so this waits for one with laid-out
        // children before reading it.
        waitUntil(() -> count(content) > 0 && shownList(content).getChildCount() > 0);
        AdapterView<?> grid = shownList(content);
        int row = 0;
        while (!((Resource) grid.getAdapter().getItem(row)).price.equals("0.00")) row++;
        // The free row must be among the laid-out children so its list button can be found by tag
        // later.
        assertTrue(row < grid.getChildCount());
        Resource theme = (Resource) grid.getAdapter().getItem(row);
        int id = theme.resourceId;
        // A click with a null view still fires the item listener; Robolectric only records the
        // started activity, so its intent is taken and the detail is built by hand.
        grid.performItemClick(null, row, row);
        Intent open = shadowOf(store).getNextStartedActivity();

        // the download pool's three threads are busy, so the download waits in the queue
        CountDownLatch busy = new CountDownLatch(1);
        // Three tasks each block on the latch; with the pool's threads taken, the download the
        // click submits waits in the queue instead of running.
        for (int i = 0; i < 3; i++) {
            DownloadPool.getInstance().execute((Runnable) () -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        try {
            ResourceDetail detail = Robolectric.buildActivity(ResourceDetail.class, open).setup().get();
            waitUntil(() -> texts(detail.getWindow().getDecorView()).contains(theme.resourceName));
            Button operate = (Button) detail.findViewById(R.id.download);
            operate.performClick();
            // The row's button carries the tag id + "abc"; the detail's download must update it
            // too, which is why its text is polled.
            Button listButton = (Button) grid.findViewWithTag(id + "abc");
            waitUntil(() -> listButton.getText().toString().equals(detail.getString(R.string.loading_now)));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.opition).getVisibility());
            // A key in downloadId shows the download as registered while it is still queued.
            assertTrue(CacheHoder.downloadId.containsKey(id));

            // After cancel, both screens must reset: list button enabled with the free label, the
            // detail's button shown with "free download", its option area gone, and the id removed
            // from both CacheHoder maps.
            detail.findViewById(R.id.download_cancel).performClick();
            waitUntil(() -> listButton.isEnabled());
            assertEquals(detail.getString(R.string.theme_free), listButton.getText().toString());
            assertEquals(View.VISIBLE, operate.getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.opition).getVisibility());
            assertEquals(detail.getString(R.string.free_download), operate.getText().toString());
            assertFalse(CacheHoder.downloadId.containsKey(id));
            assertFalse(CacheHoder.downloadingResource.containsKey(id));
        } finally {
            // Frees the blocked tasks so the shared pool serves later tests.
            busy.countDown();
        }
    }
}
