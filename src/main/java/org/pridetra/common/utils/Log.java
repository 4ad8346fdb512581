/*
 * Wraps android.util.Log under one fixed tag, so every line the app writes can be filtered
 * together.
 */
package org.pridetra.common.utils;

import org.pridetra.y;

/** The app's log: debug lines only in debug mode, errors always. */
public final class Log {
	private static final String TAG = "yqx";

	private Log() {
	}

	/**
	 * String.valueOf writes a null message as the text "null" rather than passing null to the
	 * logger.
	 */
	public static void d(String msg) {
		if (y.isDebug())
			android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String msg, Throwable tr) {
		if (y.isDebug())
			android.util.Log.d(TAG, String.valueOf(msg), tr);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, String.valueOf(msg), tr);
	}
}
