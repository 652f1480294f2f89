package com.jalvaza.launcher.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * A Handler whose messages and Runnables run on a background thread of its own.
 */
public class AsyncHandler extends Handler {

    public AsyncHandler() {
        super(startLooper());
    }

    private static Looper startLooper() {
        HandlerThread thread = new HandlerThread("AsyncHandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread.getLooper();
    }
}
