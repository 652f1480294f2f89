/*
 * Drives the store's search, topic-detail and app-store activities under Robolectric and checks
 * what their lists and buttons show once background loads finish, polling with waitUntil instead
 * of idling the looper. Each test builds its activity fresh, sets any static CacheHoder fields
 * that page reads beforehand, and reads results through StoreTests' helpers from the window's
 * decor view. The last test builds NewThemeAdapter rows directly to pin how a price string turns
 * into the free label or a priced button.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import com.jalvaza.launcher.R;
import com.jalvaza.store.StoreTests;
import com.jalvaza.store.adapter.NewThemeAdapter;
import com.jalvaza.store.downloadutill.CacheHoder;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.model.Resource;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import static com.jalvaza.store.StoreTests.count;
import static com.jalvaza.store.StoreTests.shownList;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S6, S11, S12 and the price rule the buy buttons rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {
    /**
     * Snapshots the picture cache folders before each test and deletes the files created or
     * rewritten during it, so cached pictures do not leak between tests.
     */
    @Rule
    public final StoreTests.CachedPictures cachedPictures = new StoreTests.CachedPictures();

    /**
     * The decor view is the root so StoreTests' visibility-aware search covers the whole window,
     * including views outside the content frame.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** S12: searching the themes for a word lists the matching theme. */
    @Test
    public void searchFindsMatchingThemes() throws Exception {
        // resType picks which catalogue the search runs against; the wallpaper test below passes
        // "wallpaper" and gets different rows.
        ResSearch search = Robolectric.buildActivity(ResSearch.class,
                new Intent().putExtra("resType", "theme")).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText("cats");
        search.findViewById(R.id.search_button).performClick();
        // Results arrive on a background load, so this waits for any row first; the exact count is
        // asserted afterwards so that a second match fails the test rather than timing out.
        waitUntil(() -> count(root(search)) > 0);
        assertEquals(1, count(root(search)));
        assertEquals("Paper Cats", ((Resource) shownList(root(search)).getAdapter().getItem(0)).resourceName);
    }

    /** A wallpaper found by search and downloaded from its row installs from where it was saved. */
    @Test
    public void searchedWallpaperInstallsFromWhereItWasSaved() throws Exception {
        // With external storage reported as mounted the download can write under
        // Constant.PATHBizhi, where the apk path built next expects the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Constant.PATHBizhi, "Colour Waves.apk");
        try {
            ResSearch search = Robolectric.buildActivity(ResSearch.class,
                    new Intent().putExtra("resType", "wallpaper")).setup().get();
            ((EditText) search.findViewById(R.id.search_content)).setText("waves");
            search.findViewById(R.id.search_button).performClick();
            waitUntil(() -> count(root(search)) == 1);
            // The row's plug_price button serves two roles: the first click downloads, its text
            // becomes to_install once the file is saved, and the second click starts the install.
            Button button = (Button) shownList(root(search)).getChildAt(0).findViewById(R.id.plug_price);
            button.performClick();
            waitUntil(() -> button.getText().toString().equals(search.getString(R.string.to_install)));
            button.performClick();
            Intent install = shadowOf(search).getNextStartedActivity();
            assertEquals(apk.getPath(), install.getData().getPath());
            assertTrue(apk.exists());
        } finally {
            apk.delete();
            CacheHoder.Alldownloaded.remove("Colour Waves");
        }
    }

    /** S11: a topic lists its resources. */
    @Test
    public void topicListsItsResources() throws Exception {
        // ZhuantiDetail takes the topic from these static fields, so they are set before the
        // activity is built; 502 is the id the catalogue test sees for the tapped topic.
        CacheHoder.cacheZhuantiId = 502;
        CacheHoder.current_zhuanti = "Cartoon week";
        ZhuantiDetail topic = Robolectric.buildActivity(ZhuantiDetail.class).setup().get();
        waitUntil(() -> count(root(topic)) == 3);
        String shown = texts(root(topic));
        assertTrue(shown, shown.contains("Paper Cats") && shown.contains("Robot Friends") && shown.contains("Comic Pop"));
    }

    /** S6: the app-store page shows the store app, free to download. */
    @Test
    public void appStorePageShowsTheStoreApp() throws Exception {
        shangchengDetail page = Robolectric.buildActivity(shangchengDetail.class).setup().get();
        waitUntil(() -> texts(root(page)).contains("Jalvaza App Store"));
        assertEquals(page.getString(R.string.free_download),
                ((Button) page.findViewById(R.id.download)).getText().toString());
    }

    /**
     * Only the price differs in meaning between rows; the id feeds name, package and URLs so each
     * row is distinct.
     */
    private static Resource row(int id, String price) {
        Resource r = new Resource();
        r.resourceId = id;
        r.resourceName = "r" + id;
        r.packageName = "p" + id;
        r.classOne = 50054;
        r.fileSize = "10";
        r.pic = "http://downloads.example/images/pic" + id + ".png";
        r.downloadUrl = "http://downloads.example/files/res" + id + ".apk";
        r.price = price;
        return r;
    }

    /** Free means the price string "0.00" exactly; "0" is a price and gets the buy button. */
    @Test
    public void onlyZeroPointZeroZeroIsFree() {
        Resource free = row(7001, "0.00");
        Resource zero = row(7002, "0");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NewThemeAdapter adapter = new NewThemeAdapter(a, Arrays.asList(free, zero));
        GridView grid = new GridView(a);
        // The adapter gets its grid and worker pool as a live screen would set them up before
        // getView is called.
        adapter.setListView(grid);
        adapter.setWorkerPool(com.jalvaza.store.adapter.WorkerPool.getInstance());
        Button f = (Button) adapter.getView(0, null, grid).findViewById(R.id.theme_price);
        Button z = (Button) adapter.getView(1, null, grid).findViewById(R.id.theme_price);
        assertEquals(a.getString(R.string.theme_free), f.getText().toString());
        // "0" is not treated as free: the button shows the priced form with the currency prefix
        // instead of the theme_free label.
        assertEquals("\uffe5 0", z.getText().toString());
    }
}
