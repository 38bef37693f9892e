/*
 * Forwards to android.util.Log: one-argument forms use the tag "MLink", two-argument forms the
 * given tag, and lua logs at info level under "PrintLua".
 */
package com.LansaLix.utils;

import android.util.Log;

public class MLLog {
	private static final String TAG = "MLink";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** What the Lua code prints. */
	public static void lua(String msg) {
		Log.i("PrintLua", msg);
	}
}
