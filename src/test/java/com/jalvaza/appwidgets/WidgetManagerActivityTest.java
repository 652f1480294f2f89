/*
 * Drives the widget manager activity through its three list pages in one test, using two widget
 * providers registered with Robolectric's AppWidgetManager and PackageManager shadows before the
 * activity starts. Each page is found by the simple class name of its list adapter. Row views are
 * built straight from that adapter at position 0 rather than taken from the laid-out list, so each
 * row check looks only at the first item. The steps share the activity's queue of started
 * activities: every click that starts something is followed by reading the next started intent
 * before the next click.
 */
package com.jalvaza.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher.R;
import com.jalvaza.store.context.MainTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.jalvaza.appwidgets.WidgetHome.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W6: the widget manager's three pages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetManagerActivityTest {

    @Test
    public void pagesListTheWidgetsAndTheirButtonsAct() {
        // Both providers are registered before setup so they are already there when the activity
        // fills its lists; only the first is an ordinary app, the second carries the system flag.
        provider("com.example.clock", "Clock", 0);
        provider("com.android.deskclock", "System clock", ApplicationInfo.FLAG_SYSTEM);
        ActivityController<WidgetManagerActivity> controller =
                Robolectric.buildActivity(WidgetManagerActivity.class).setup();
        WidgetManagerActivity activity = controller.get();
        WidgetHome.idle();

        // a tap on a tab header turns the endless pager to that page, with pages left of it still
        ViewPager pager = activity.findViewById(R.id.vPager);
        activity.findViewById(R.id.btnsystem).performClick();
        assertEquals(31, pager.getCurrentItem());

        // the installed page: only the non-system provider, with its uninstall button
        ListView installed = page(activity, "WidgetAdapter");
        // The provider with FLAG_SYSTEM is left out, so of the two registered only "Clock"
        // remains.
        assertEquals(1, installed.getCount());
        assertEquals("Clock", text(installed, R.id.txt_widgetname));
        // The click goes to a fresh row view built for item 0, and it is expected to start an
        // uninstall of that provider's package.
        button(installed).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The data is the "package:" scheme followed by the package name that provider()
        // registered.
        assertEquals("package:com.example.clock", delete.getDataString());

        // the not-installed page offers the weather plug-in until it is there (lists refresh on resume)
        ListView missing = page(activity, "OtherWidgetAdapter");
        assertEquals(1, missing.getCount());
        assertEquals(app().getString(R.string.tianqitong_plug), text(missing, R.id.txt_widgetname));
        // Only the package is installed here, with no widget provider, and that is enough for the
        // offer to be dropped.
        install("sina.mobile.tianqitong.simple", 0);
        controller.pause().resume();
        assertEquals(0, missing.getAdapter().getCount());

        // The "more" button is expected to open the store activity with an int extra named "which"
        // equal to 2; -1 is only the default that makes a missing extra fail.
        activity.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTheme.class.getName(), more.getComponent().getClassName());
        assertEquals(2, more.getIntExtra("which", -1));

        // the launcher's own widgets: five, each "add" sends the user back to the desktop
        ListView own = page(activity, "BRWidgetAdapter");
        // This count stays at five no matter which providers were registered above.
        assertEquals(5, own.getCount());
        button(own).performClick();
        assertEquals("Press Menu, then Add, then Widget, to place this widget on the desktop",
                ShadowToast.getTextOfLatestToast());
        // Besides showing the toast, the activity finishes itself, which returns the user to the
        // desktop.
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a package with these ApplicationInfo flags, then a widget provider whose class
     * name is the package plus ".Widget". Flags of 0 make an ordinary app and FLAG_SYSTEM a system
     * one.
     */
    private static void provider(String pkg, String label, int flags) {
        install(pkg, flags);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Widget");
        info.label = label;
        shadowOf(AppWidgetManager.getInstance(app())).addInstalledProvider(info);
    }

    /**
     * Adds a package to the shadow package manager without any widget provider. The app then
     * counts as installed but offers no widget.
     */
    private static void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Returns the pager child whose adapter has this simple class name. Every child is treated as
     * a ListView, and if no adapter matches the test fails with an AssertionError naming the
     * adapter.
     */
    private static ListView page(WidgetManagerActivity activity, String adapter) {
        ViewGroup pager = activity.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            if (list.getAdapter().getClass().getSimpleName().equals(adapter)) return list;
        }
        throw new AssertionError("no page " + adapter);
    }

    /**
     * Builds a row view for position 0 and reads the text of the view with this id, so the list
     * must hold at least one item.
     */
    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Like text(), this builds a new row for position 0. Clicking the returned button runs that
     * row's listener without the row ever being attached to the list.
     */
    private static Button button(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return (Button) row.findViewById(R.id.btn_usewidget);
    }
}
