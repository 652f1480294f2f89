package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TabHost;
import com.jalvaza.launcher.R;
import com.jalvaza.store.StoreTests;
import com.jalvaza.store.model.Resource;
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

/** S1-S4, S10: the store's tabs load their catalogues from the vendor's server (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest {
    @Rule
    public final StoreTests.CachedPictures cachedPictures = new StoreTests.CachedPictures();

    private static View content(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The tab's activity, with the store as its parent as on a device (Robolectric's getParent() is its own field). */
    private static Activity tab(MainTheme store, int index) {
        TabHost host = (TabHost) store.findViewById(R.id.Theme_select);
        host.setCurrentTab(index);
        Activity activity = store.getLocalActivityManager().getCurrentActivity();
        shadowOf(activity).setParent(store);
        return activity;
    }

    /** Each tab of the store fills its list: themes newest first, paid charts only paid ones. */
    @Test
    public void everyTabShowsItsCatalogue() throws Exception {
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        Activity themes = tab(store, 0);
        assertTrue(themes instanceof DeskTheme);
        waitUntil(() -> count(content(themes)) == 6);
        AdapterView<?> grid = shownList(content(themes));
        assertEquals("Comic Pop", ((Resource) grid.getAdapter().getItem(0)).resourceName);

        TabHost inner = (TabHost) themes.findViewById(R.id.theme_in);
        inner.setCurrentTab(3);
        waitUntil(() -> count(content(themes)) == 3);
        AdapterView<?> paid = shownList(content(themes));
        for (int i = 0; i < 3; i++) {
            assertFalse(((Resource) paid.getAdapter().getItem(i)).price.equals("0.00"));
        }
        // logged out, a tap on a price opens the account page, through which nobody logs in
        paid.getChildAt(0).findViewById(R.id.theme_price).performClick();
        assertEquals(4, ((TabHost) store.findViewById(R.id.Theme_select)).getCurrentTab());
        assertTrue(texts(content(store.getLocalActivityManager().getCurrentActivity()))
                .contains(store.getString(R.string.login_prompt)));

        Activity plugs = tab(store, 1);
        assertTrue(plugs instanceof PlugExpand);
        waitUntil(() -> count(content(plugs)) == 4);
        Activity topics = tab(store, 2);
        assertTrue(topics instanceof ZhuantiActivity);
        waitUntil(() -> texts(content(topics)).contains("Cartoon week"));
        Activity walls = tab(store, 3);
        assertTrue(walls instanceof Wallpaper);
        waitUntil(() -> count(content(walls)) == 4);
    }

    /** S4: the category popup lists the server's subclasses; picking one reloads the list with it. */
    @Test
    public void categoryNarrowsTheList() throws Exception {
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        Activity themes = tab(store, 0);
        waitUntil(() -> count(content(themes)) == 6);
        themes.findViewById(R.id.desk_voltxt).performClick();
        waitUntil(() -> findGrid(themes) != null && findGrid(themes).isShown());
        GridView classes = findGrid(themes);
        assertEquals("All|(6)|", itemText(classes, 0));
        int cartoon = -1;
        for (int i = 0; i < classes.getAdapter().getCount(); i++) {
            if (itemText(classes, i).startsWith("Cartoon")) cartoon = i;
        }
        classes.performItemClick(null, cartoon, cartoon);
        waitUntil(() -> count(content(themes)) == 3);
        AdapterView<?> grid = shownList(content(themes));
        for (int i = 0; i < 3; i++) {
            assertTrue(((Resource) grid.getAdapter().getItem(i)).resourceName,
                    "Paper Cats Robot Friends Comic Pop".contains(((Resource) grid.getAdapter().getItem(i)).resourceName));
        }

        // the store opened again later shows the popup again
        Activity again = tab(Robolectric.buildActivity(MainTheme.class).setup().get(), 0);
        again.findViewById(R.id.desk_voltxt).performClick();
        waitUntil(() -> findGrid(again) != null && findGrid(again).isShown());
    }

    /** S1 to S5, S10 to S11: a tapped theme opens its detail; a tapped topic opens the topic. */
    @Test
    public void tappingOpensDetailAndTopic() throws Exception {
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        Activity themes = tab(store, 0);
        waitUntil(() -> count(content(themes)) == 6);
        shownList(content(themes)).performItemClick(null, 1, 1);
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(ResourceDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(((Resource) shownList(content(themes)).getAdapter().getItem(1)).resourceId,
                com.jalvaza.store.downloadutill.CacheHoder.cacheResourceId);

        Activity topics = tab(store, 2);
        waitUntil(() -> count(content(topics)) == 10);
        AdapterView<?> list = shownList(content(topics));
        list.performItemClick(null, 1, 1);
        next = shadowOf(store).getNextStartedActivity();
        assertEquals(ZhuantiDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(502, com.jalvaza.store.downloadutill.CacheHoder.cacheZhuantiId);
    }

    /** S10: near the end of the topics the next page comes, joined on the UI thread. */
    @Test
    public void topicsTakeTheirNextPageOnScroll() throws Exception {
        MainTheme store = Robolectric.buildActivity(MainTheme.class).setup().get();
        Activity topics = tab(store, 2);
        waitUntil(() -> count(content(topics)) == 10);
        AdapterView<?> list = shownList(content(topics));
        // a layout pass starts: the list is measured with the ten rows it was told of
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        // the user drags the list up until topic 8 (index 7) is the last row shown
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 340, 0));
        for (int y = 330; y >= -10; y -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1000 + 340 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 100, -10, 0));
        assertEquals(7, list.getLastVisiblePosition());
        // the next page comes while the pass goes on: its layout must still see ten rows
        long end = System.currentTimeMillis() + 3000;
        while (list.getAdapter().getCount() == 10 && System.currentTimeMillis() < end) Thread.sleep(20);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("Topic 11", ((com.jalvaza.store.model.Zhuanti) list.getAdapter().getItem(10)).name);
    }

    /** The popup's category grid (it is in a window of its own). */
    private static GridView findGrid(Activity a) {
        try {
            java.lang.reflect.Field f = DeskTheme.class.getDeclaredField("gvCategory");
            f.setAccessible(true);
            return (GridView) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String itemText(GridView g, int i) {
        return texts(g.getAdapter().getView(i, null, g));
    }
}
