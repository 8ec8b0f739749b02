package com.garnevio.cashtree.sdk;

import android.util.Log;

/**
 * Log helper. Verbose lines are written only in debug mode (set by Init), errors always.
 */
public class CLog {
    /**
     * Public and static, so one change affects every later v call in the process.
     */
    public static boolean isDebug = false;

    public static void v(String msg) {
        v(CGCConstants.APP_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
