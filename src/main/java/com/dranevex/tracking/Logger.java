/*
 * Wraps android.util.Log under the fixed tag CTLog behind one static switch; while it is off, each
 * level method skips logging and returns 0 instead of Log's result.
 */
package com.dranevex.tracking;

import android.util.Log;

/**
 * Log toolset class
 *
 */
public class Logger {

	/**
	 * Static and process-wide; starts true, so logging is on until setEnabled(false) is called.
	 */
	private static boolean enabled = true;

	public static final int verbose(String msg) {
		return enabled ? Log.v("CTLog", msg) : 0;

	}

	public static void setEnabled(boolean enabled) {
		Logger.enabled = enabled;
	}

	public static final int debug(String msg) {
		return enabled ? Log.d("CTLog", msg) : 0;
	}

	public static final int info(String msg) {
		return enabled ? Log.i("CTLog", msg) : 0;
	}

	public static final int warn(String msg) {
		return enabled ? Log.w("CTLog", msg) : 0;
	}

	public static final int error(String msg) {
		return enabled ? Log.e("CTLog", msg) : 0;
	}
}
