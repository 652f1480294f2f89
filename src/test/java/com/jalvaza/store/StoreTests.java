package com.jalvaza.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.jalvaza.store.downloadutill.Constant;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.rules.ExternalResource;

/** What the store tests share: finding what a screen shows; removing the pictures a test cached. */
public final class StoreTests {
    private StoreTests() {
    }

    /** The first shown list or grid under root that has an adapter. */
    public static AdapterView<?> shownList(View root) {
        if (root instanceof AdapterView && root.isShown() && ((AdapterView<?>) root).getAdapter() != null) {
            return (AdapterView<?>) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> a = shownList(g.getChildAt(i));
                if (a != null) return a;
            }
        }
        return null;
    }

    public static int count(View root) {
        AdapterView<?> a = shownList(root);
        return a == null ? 0 : a.getAdapter().getCount();
    }

    /** The texts of the shown TextViews under root, joined by "|". */
    public static String texts(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    /**
     * As a rule of a store test: the pictures the store cached on the SD card during the test
     * (new or rewritten files in Constant's cache folders) are removed after it, once its loaders
     * have stopped writing.
     */
    public static class CachedPictures extends ExternalResource {
        private Map<File, Long> before;

        @Override
        protected void before() {
            before = files();
        }

        @Override
        protected void after() {
            Map<File, Long> now = files();
            for (int i = 0; i < 20; i++) {   // nothing written for half a second: the loaders are done
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
                Map<File, Long> next = files();
                if (next.equals(now)) break;
                now = next;
            }
            for (Map.Entry<File, Long> f : now.entrySet()) {
                if (!f.getValue().equals(before.get(f.getKey()))) f.getKey().delete();
            }
        }

        private static Map<File, Long> files() {
            Map<File, Long> all = new HashMap<>();
            for (String dir : new String[] { Constant.iconCache, Constant.picCache, Constant.zhuantiPicCache }) {
                File[] in = new File(dir).listFiles();
                for (int i = 0; in != null && i < in.length; i++) all.put(in[i], in[i].lastModified());
            }
            return all;
        }
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
