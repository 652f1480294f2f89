/*
 * Starts one activity under Robolectric with native graphics; its class comes from the "activity"
 * system property and defaults to the Launcher. It then prints the view tree and draws the decor
 * view into a PNG under target/. print() walks the tree depth first, indenting two spaces per
 * level, and writes each view's class, resource entry name, visible rectangle, visibility and, for
 * text views, the text.
 */
package com.jalvaza.launcher;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts the activity named by -Dactivity, prints its views and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunActivity {
    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity", "com.jalvaza.launcher.Launcher");
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                .setup().get();
        // Lets work posted during setup run before the tree is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size when the
        // decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity's simple class name, e.g. "target/Launcher.png", relative to
        // the working directory.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view, String indent) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        String id = "";
        try {
            // A view id with no resource entry throws NotFoundException, and the raw number is
            // printed instead.
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            id = String.valueOf(view.getId());
        }
        // Any visibility other than VISIBLE or INVISIBLE is printed as "gone".
        String visibility = view.getVisibility() == View.VISIBLE ? "visible"
                : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A line reads like "  android.widget.TextView title [0,0][100,40] visible "Hi"", where
        // the brackets are the rectangle's left/top and right/bottom.
        System.out.println(indent + view.getClass().getName() + " " + id + " " + r.toShortString()
                + " " + visibility + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
