/*
 * Writes the full stack trace, prefixed with the tag, to the app log under "ErrorReporter";
 * RequestHelper passes the request URL as the tag.
 */
package com.dranevex.qxh.api;

import android.util.Log;

import com.dranevex.qxh.util.Logger;

/**
 * Records exceptions thrown by request callbacks. It only logs.
 */
public class ErrorReporter {

    public static void report(Exception e, String tag) {
        Logger.logError("ErrorReporter", tag + ": " + Log.getStackTraceString(e));
    }
}
