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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final LauncherApplication mApp = LauncherApplication.getInstance();
    private final PackageManager mPm = mApp.getPackageManager();

    /**
     * A drawer entry takes its install time (the drawer's sort) and system flag from the
     * package: only a user-installed app of the drawer offers uninstalling.
     */
    @Test
    public void drawerEntriesTakeInstallTimeAndSystemFlagFromThePackage() {
        ApplicationInfo user = drawerEntry("com.example.user", 0, 1000L);
        ApplicationInfo system = drawerEntry("com.example.system",
                android.content.pm.ApplicationInfo.FLAG_SYSTEM, 2000L);

        assertEquals(1000L, user.createTime);
        assertEquals(2000L, system.createTime);
        assertFalse(user.isSystemApp);
        assertTrue(system.isSystemApp);
        assertTrue(user.canUninstall());
        assertFalse(system.canUninstall());
    }

    private ApplicationInfo drawerEntry(String packageName, int flags, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(mPm).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(mPm).addActivityIfNotPresent(component);

        ApplicationInfo entry = LauncherModel.fastCreateApplicationInfo(mPm,
                mPm.resolveActivity(new Intent().setComponent(component), 0), mApp);
        entry.topContainer = -300L;
        return entry;
    }
}
