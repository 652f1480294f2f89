/*
 * Counts crashes through AlmostNexusSettingsHelper and checks when needResetLauncher answers true.
 */
package com.jalvaza.launcher.config;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The crash counter behind the crash handler's auto-reset (J46): the third crash asks for a reset, once. */
@RunWith(RobolectricTestRunner.class)
public class CrashCountTest {

    @Test
    public void thirdCrashAsksForAResetOnceAndAQuietStartClearsTheCount() {
        Context context = RuntimeEnvironment.getApplication();
        // Starting from a reset makes the count independent of earlier tests.
        AlmostNexusSettingsHelper.resetCrashCount(context);
        AlmostNexusSettingsHelper.addCrashCount(context);
        AlmostNexusSettingsHelper.addCrashCount(context);
        // Two crashes are below the threshold.
        assertFalse(AlmostNexusSettingsHelper.needResetLauncher(context));
        AlmostNexusSettingsHelper.addCrashCount(context);
        assertTrue(AlmostNexusSettingsHelper.needResetLauncher(context));
        // Reading the request consumes it, so the call straight after the true one answers false.
        assertFalse(AlmostNexusSettingsHelper.needResetLauncher(context));

        AlmostNexusSettingsHelper.addCrashCount(context);
        AlmostNexusSettingsHelper.addCrashCount(context);
        AlmostNexusSettingsHelper.resetCrashCount(context); // 20 s without a crash
        AlmostNexusSettingsHelper.addCrashCount(context);
        // Two crashes, a reset and one more crash leave a count of one, so no reset is asked for.
        assertFalse(AlmostNexusSettingsHelper.needResetLauncher(context));
    }
}
