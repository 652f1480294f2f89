/*
 * Opens the store app's own detail page, checks what it shows, then downloads the store package
 * and asks to install it. The package file in the app cache is deleted first, so a non-empty file
 * after the download was written by this run. The button must go from the free label, through
 * disabled "loading", to enabled "install". A second tap must then start a view intent for that
 * file with the package-archive MIME type.
 */
package com.jalvaza.store.context;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import com.jalvaza.launcher.R;
import com.jalvaza.store.StoreTests;
import com.jalvaza.store.downloadutill.CacheHoder;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S7: the stripped-down app-store detail shows the store app and downloads it. */
@RunWith(RobolectricTestRunner.class)
public class FigureStoreTest {
    @Rule
    public final StoreTests.CachedPictures cachedPictures = new StoreTests.CachedPictures();

    @Test
    public void showsTheStoreAppAndDownloadsIt() throws Exception {
        File apk = new File(CacheHoder.appCache + "Jalvaza App Store.apk");
        apk.delete();
        FigureStore page = Robolectric.buildActivity(FigureStore.class).setup().get();
        waitUntil(() -> texts(page.getWindow().getDecorView()).contains("Jalvaza App Store"));
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("(160KB)") && shown.contains("2024-06-01"));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.show)).getChildCount());
        Button operate = (Button) page.findViewById(R.id.download);
        assertEquals(page.getString(R.string.theme_free), operate.getText().toString());

        operate.performClick();
        // Checked straight after the click, before any wait, so the button must be disabled and
        // relabelled at once.
        assertFalse(operate.isEnabled());
        assertEquals(page.getString(R.string.loading_now), operate.getText().toString());
        waitUntil(() -> operate.isEnabled()
                && operate.getText().toString().equals(page.getString(R.string.to_install)));
        assertTrue(apk.length() > 0);
        // Drains the activities recorded so far, so the next getNextStartedActivity returns only
        // the intent from the second tap.
        while (shadowOf(page).getNextStartedActivity() != null) { }
        operate.performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The intent's path must be the same file just checked to be non-empty.
        assertEquals(apk.getAbsolutePath(), view.getData().getPath());
    }
}
