/*
 * Opens the detail page for resource 1006, waits for its three screenshots, taps the third and
 * follows the started intent into the preview activity. The preview's gallery must hold three
 * items with index 2 selected, that item being the large picture's URL. The selected view must end
 * up showing a 240-pixel-wide bitmap.
 */
package com.jalvaza.store.context;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import com.jalvaza.launcher.R;
import com.jalvaza.store.downloadutill.CacheHoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static com.jalvaza.store.StoreTests.texts;
import static com.jalvaza.launcher.common.NetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A tapped screenshot on the detail page opens the large pictures at that one. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Test
    public void tappedScreenshotOpensTheLargePictures() throws Exception {
        // Set before building, since the activity is built here with no intent and takes its
        // resource from this static field.
        CacheHoder.cacheResourceId = 1006;
        ResourceDetail detail = Robolectric.buildActivity(ResourceDetail.class).setup().get();
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.show)).getChildCount() == 3);
        ((ViewGroup) detail.findViewById(R.id.show)).getChildAt(2).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), next.getComponent().getClassName());

        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, next).setup().get();
        Gallery gallery = (Gallery) preview.findViewById(R.id.gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // Index 2 matches the tapped child, so the preview opens at the tapped screenshot.
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals("http://downloads.example/images/big1006-3.png", gallery.getSelectedItem());
        // The selected view is fetched inside the lambda, so each poll reads the gallery's current
        // one.
        waitUntil(() -> {
            ImageView shown = (ImageView) gallery.getSelectedView();
            return shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 240;
        });
    }
}
