/*
 * Thin wrappers over android.util.Log: e logs at error level and all logs at debug level.
 */
package com.lorbevex;

import android.util.Log;

public class VKLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void all(String tag, String msg) {
		Log.d(tag, msg);
	}
}
