/*
 * Installs a user package and a system package in Robolectric's package manager, each with one
 * launchable activity. It builds drawer entries for them with
 * LauncherModel.fastCreateApplicationInfo and checks that the FLAG_SYSTEM bit decides both
 * isSystemApp and whether uninstalling is offered.
 */
package com.jalvaza.launcher.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.jalvaza.launcher.LauncherApplication;
import com.jalvaza.launcher.LauncherModel;
import com.jalvaza.launcher.model.ApplicationInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final LauncherApplication mApp = LauncherApplication.getInstance();
    private final PackageManager mPm = mApp.getPackageManager();

    /** A drawer entry takes its system flag from the package: only a user-installed app offers uninstalling. */
    @Test
    public void drawerEntriesTakeTheSystemFlagFromThePackage() {
        ApplicationInfo user = drawerEntry("com.example.user", 0);
        ApplicationInfo system = drawerEntry("com.example.system", android.content.pm.ApplicationInfo.FLAG_SYSTEM);

        assertFalse(user.isSystemApp);
        assertTrue(system.isSystemApp);
        assertTrue(user.canUninstall());
        assertFalse(system.canUninstall());
    }

    /**
     * Flags go on the PackageInfo's application info. addActivityIfNotPresent registers
     * packageName.Main, so the explicit resolveActivity call below finds a match to hand to
     * fastCreateApplicationInfo.
     */
    private ApplicationInfo drawerEntry(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(mPm).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(mPm).addActivityIfNotPresent(component);

        ApplicationInfo entry = LauncherModel.fastCreateApplicationInfo(mPm,
                mPm.resolveActivity(new Intent().setComponent(component), 0), mApp);
        // topContainer is set on the finished entry, after the system flag has already been taken
        // from the package.
        entry.topContainer = -300L;
        return entry;
    }
}
