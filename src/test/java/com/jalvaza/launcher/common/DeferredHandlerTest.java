package com.jalvaza.launcher.common;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeferredHandlerTest {

    private final List<String> mRan = new ArrayList<String>();

    /**
     * Posts run in order, one per main-thread message, so other main-thread work runs between
     * them; a postIdle waits for the posts before it and for the main thread to be idle.
     */
    @Test
    public void postsRunInOrderOnePerMessageAndIdleOnesWhenIdle() {
        DeferredHandler handler = new DeferredHandler();
        handler.post(record("A"));
        handler.post(record("B"));
        handler.postIdle(record("idle"));
        handler.post(record("C"));
        // Other main-thread work: three messages, each posting the next.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int mCount;

            public void run() {
                mRan.add("other" + ++mCount);
                if (mCount < 3) main.post(this);
            }
        });

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[A, other1, B, other2, other3, idle, C]", mRan.toString());
    }

    private Runnable record(final String name) {
        return new Runnable() {
            public void run() {
                mRan.add(name);
            }
        };
    }
}
