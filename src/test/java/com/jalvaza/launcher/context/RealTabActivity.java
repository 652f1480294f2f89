package com.jalvaza.launcher.context;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's TabActivity hands out a TabHost of its own; this lets the layout's TabHost serve,
 * and RealLocalActivityManager builds a tab's activity the Robolectric way.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {

    @Implements(LocalActivityManager.class)
    public static class RealLocalActivityManager {
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).create().start().resume().get().getWindow();
        }
    }
}
