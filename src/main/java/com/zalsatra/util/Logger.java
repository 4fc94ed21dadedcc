/*
 * Writes error-level messages to logcat under one fixed tag.
 */
package com.zalsatra.util;

import android.util.Log;

public class Logger {
	public static void e(String msg) {
		Log.e("zalsatra", msg);
	}
}
