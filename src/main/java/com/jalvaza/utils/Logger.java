/*
 * Each method forwards straight to the android.util.Log call of the same level, with no filtering
 * or formatting.
 */
package com.jalvaza.utils;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. The one-argument forms log under TAG.
 */
public class Logger {

    /**
     * Used only by d(String); every other method takes its tag from the caller.
     */
    public static final String TAG = "jalvaza";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the throwable on so that Log prints its stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
