/*
 * Thin static wrappers over android.util.Log at verbose, debug and info levels; only the
 * one-argument info uses the fixed modulekit tag.
 */
package com.melrelix.modulekit.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "modulekit";

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
