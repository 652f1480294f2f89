/*
 * Checks the first-start guide. A fresh Launcher starts GuidePage, and the guide is then built
 * from that same intent. The guide ignores Back and finishes with RESULT_OK once the pager has
 * been moved six items past its starting item. At that point the stored guide index, read through
 * the settings helper, goes from 0 to 1, and a later Launcher start launches no guide.
 */
package com.jalvaza.launcher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide pages (J35): shown at first start; Back does not leave; swiping past the last page ends the guide once. */
@RunWith(RobolectricTestRunner.class)
public class GuidePageTest {

    @Test
    public void firstStartShowsTheGuideAndSwipingThroughAllPagesEndsItForGood() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuidePage.class.getName(), started.getComponent().getClassName());
        // Building the guide from the captured intent hands it whatever extras the launcher put on
        // it.
        GuidePage guide = Robolectric.buildActivity(GuidePage.class, started).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePager);
        // An index of 0 is the state before the guide has been completed.
        assertEquals(0, AlmostNexusSettingsHelper.getGuidePageIndex(guide));

        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of a Back press are dispatched, and the guide must still be running
        // afterwards.
        assertFalse(guide.isFinishing());

        // Positions are counted from the starting item, so the test holds wherever the pager
        // happens to begin.
        int start = pager.getCurrentItem();
        // Items start+1 through start+5 each leave the guide open.
        for (int i = 1; i <= 5; i++) {
            pager.setCurrentItem(start + i);
            assertFalse(guide.isFinishing());
        }
        pager.setCurrentItem(start + 6); // past page 5, round to page 0
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // The stored index is now 1, and that is what the next start checks.
        assertEquals(1, AlmostNexusSettingsHelper.getGuidePageIndex(guide));
        Robolectric.buildActivity(Launcher.class).setup(); // later starts: no guide
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
