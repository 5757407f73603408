/*
 * Forwards each call to android.util.Log at the same level, adding a common prefix to every tag so
 * engine lines can be filtered together.
 */
package com.huawei.hiai.pdk.utils;

import android.util.Log;

/**
 * Log facade of the engine and its plugins, on android.util.Log.
 */
public final class HiAILog {
    private static final String PREFIX = "HiAI_";

    private HiAILog() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
