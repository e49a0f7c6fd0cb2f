/*
 * Wraps android.util.Log with the default tag "qxh". debugEnabled starts false and nothing in this
 * class changes it, so each call returns 0 without logging.
 */
package com.dranevex.qxh.util;

import android.util.Log;

public final class Logger {
    private static boolean debugEnabled = false;

    public static int logDebug(String msg) {
        return debugEnabled ? Log.d("qxh", msg) : 0;
    }

    public static int logDebug(String tag, String msg) {
        return debugEnabled ? Log.d(tag, msg) : 0;
    }

    public static int logError(String msg) {
        return logError("qxh", msg);
    }

    public static int logError(String tag, String msg) {
        return debugEnabled ? Log.e(tag, msg) : 0;
    }
}
