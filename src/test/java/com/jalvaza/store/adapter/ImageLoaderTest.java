/*
 * Checks how store list pictures get loaded, with the CachedPictures rule applied around each
 * test. The first test deletes the picture cache files for six theme ids and opens the store on
 * its theme tab. It then polls until the first row's image holds a 96-pixel-wide bitmap and a
 * non-empty cache file exists for that row's id. The second test writes a 5×5 JPEG into the icon
 * cache under the id it passes to ImageLoader, runs the loader on the test thread, and checks the
 * single message a main-looper handler receives.
 */
package com.jalvaza.store.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import com.jalvaza.launcher.R;
import com.jalvaza.store.StoreTests;
import com.jalvaza.store.context.MainTheme;
import com.jalvaza.store.downloadutill.Constant;
import com.jalvaza.store.model.Resource;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static com.jalvaza.store.StoreTests.count;
import static com.jalvaza.store.StoreTests.shownList;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** S19: store list pictures come over the network once and from the cache folders after. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public final StoreTests.CachedPictures cachedPictures = new StoreTests.CachedPictures();

    /** The theme list shows each theme's picture and keeps it in the picture cache. */
    @Test
    public void themeListShowsAndCachesPictures() throws Exception {
        // Deleting these first means the non-empty-file check at the end cannot pass on a file
        // left by an earlier run; delete() on a missing file just returns false.
        for (int id : new int[] { 1001, 1002, 1003, 1004, 1005, 1006 }) new File(Constant.picCache + id + ".jpg").delete();
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        ((TabHost) store.findViewById(R.id.Theme_select)).setCurrentTab(0);
        // The tab's content is an embedded activity run by the local activity manager, so the list
        // lives in that activity's window, not in the store's.
        View content = store.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
        waitUntil(() -> count(content) == 6);
        AdapterView<?> grid = shownList(content);
        // The id is read from the adapter's first item because the cache file checked below is
        // named picCache + id + ".jpg".
        int id = ((Resource) grid.getAdapter().getItem(0)).resourceId;
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.theme_image);
        // Both checks poll because the picture arrives off the test thread; the width 96 is the
        // size expected of the served picture.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        waitUntil(() -> new File(Constant.picCache + id + ".jpg").length() > 0);
    }

    /** The icon cache file named after the id wins over the network. */
    @Test
    public void cacheFileWinsOverTheNetwork() throws Exception {
        List<Message> got = new ArrayList<>();
        // Collects every message posted to the main looper so the asserts can count and inspect
        // them afterwards.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns and would clear what, arg1 and obj before the
                // asserts.
                got.add(Message.obtain(msg));
            }
        };
        // Named after the id passed to ImageLoader below, 88001, so the loader finds it in the
        // icon cache.
        File cached = new File(Constant.iconCache + "88001.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 5-pixel-wide bitmap is written so the width asserted below matches this file.
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // run() is called directly, so loading finishes before the next line; its result reaches
        // the handler as a message queued on the main looper.
        new ImageLoader(3, 88001, 1, "http://downloads.example/images/icon1001.png", handler).run();
        // Robolectric's paused main looper delivers queued messages only when idled, so without
        // this got would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one message is expected; arg1 must echo the first constructor argument, 3, and
        // obj must be the 5-pixel-wide cached bitmap.
        assertEquals(1, got.size());
        assertEquals(10086, got.get(0).what);
        assertEquals(3, got.get(0).arg1);
        assertEquals(5, ((Bitmap) got.get(0).obj).getWidth());
        // Deleted so later tests start without this icon cache entry.
        cached.delete();
    }
}
