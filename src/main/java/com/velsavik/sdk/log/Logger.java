package com.velsavik.sdk.log;

import android.util.Log;

/**
 * Log calls for the push and notification code. Without a tag the SDK's tag is used.
 */
public class Logger {

    private static final String TAG = "VelsaVik";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
