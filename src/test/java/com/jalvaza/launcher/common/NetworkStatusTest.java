/*
 * Sets the active network through Robolectric's connectivity shadow and checks which kind
 * LauncherHttpService.checkNetworkStatus reports. The cases are no network, Wi-Fi, and mobile
 * networks with and without an APN name.
 */
package com.jalvaza.launcher.common;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalvaza.launcher.common.NetTestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J44: the network kinds the HTTP code tells apart. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void networkKinds() {
        // A null active network counts as idle.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(GlobalConfig.NETWORK_STATE_IDLE, LauncherHttpService.checkNetworkStatus(app));
        // The extra info here is a quoted network name rather than an APN, and it does not change
        // the Wi-Fi result.
        setNetwork("WIFI", "\"home\"");
        assertEquals(GlobalConfig.NETWORK_STATE_WIFI, LauncherHttpService.checkNetworkStatus(app));
        setNetwork("MOBILE", "cmnet");
        assertEquals(GlobalConfig.NETWORK_STATE_CMNET, LauncherHttpService.checkNetworkStatus(app));
        // uniwap maps to the same CMWAP kind as the proxy case below, while ctwap has a kind of
        // its own.
        setNetwork("MOBILE", "uniwap");
        assertEquals(GlobalConfig.NETWORK_STATE_CMWAP, LauncherHttpService.checkNetworkStatus(app));
        setNetwork("MOBILE", "ctwap");
        assertEquals(GlobalConfig.NETWORK_STATE_CTWAP, LauncherHttpService.checkNetworkStatus(app));
        setNetwork("MOBILE", null);
        assertEquals(GlobalConfig.NETWORK_STATE_CMNET, LauncherHttpService.checkNetworkStatus(app));
        // http.proxyHost is a JVM-wide system property, so the finally block clears it even when
        // the assertion fails, keeping it away from later tests.
        System.setProperty("http.proxyHost", "proxy.example");   // no APN name, but a proxy: wap
        try {
            assertEquals(GlobalConfig.NETWORK_STATE_CMWAP, LauncherHttpService.checkNetworkStatus(app));
        } finally {
            System.clearProperty("http.proxyHost");
        }
    }
}
