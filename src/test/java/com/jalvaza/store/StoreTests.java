package com.jalvaza.store;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** What the store tests share: finding what a screen shows. */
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

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
