package com.jalvaza.launcher.context;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's TabActivity hands out a TabHost of its own; this lets the layout's TabHost serve.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
