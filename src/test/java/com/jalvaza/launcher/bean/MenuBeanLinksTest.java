/*
 * Opens the main menu on a started launcher with a Wi-Fi network and clicks the fifth entry of the
 * recreation grid. It then polls the main looper until a VIEW intent is started and checks that
 * intent's URL and browsable category.
 */
package com.jalvaza.launcher.bean;

import android.content.Intent;
import android.widget.GridView;

import com.jalvaza.launcher.Launcher;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static com.jalvaza.launcher.common.NetTestSupport.setNetwork;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J38b: the menu's must-have item, with no partner link from the server, opens the store's list in the browser. */
@RunWith(RobolectricTestRunner.class)
public class MenuBeanLinksTest {

    @Test
    public void mustHaveAppsWithoutPartnerLinkOpensTheStoreList() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        setNetwork("WIFI", null);
        MenuBean.getInstance().toggleMainMenu();
        // Idling first lets the posted menu work run before the private grid field is read by
        // reflection.
        ShadowLooper.idleMainLooper();
        GridView recreation = ReflectionHelpers.getField(MenuBean.getInstance(), "mGridView_recreation");
        // A null view with position and id 4 selects the fifth entry.
        recreation.performItemClick(null, 4, 4);

        final ShadowActivity shadow = shadowOf(launcher);
        final Intent[] opened = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so starts other than VIEW are
        // skipped and lost while polling.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadow.getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) opened[0] = i;
                return opened[0] != null;
            }
        });
        // the stand-in has no link for "soft", so the store's list is opened
        assertEquals("http://launcher-store.example/store/soft/list/type/mustsoft", opened[0].getDataString());
        assertEquals(true, opened[0].hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
