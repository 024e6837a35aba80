/*
 * Gates info and debug logging behind one shared static switch.
 */
package com.talvonex.realtimebus.utils;

import android.util.Log;

/**
 * 日志工具类: writes to android.util.Log only while isDebug is true.
 */
public class yLog {

	/**
	 * Static and false by default, so nothing is logged until some caller sets it; the setting
	 * applies to every caller in the process.
	 */
	public static boolean isDebug;

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

}
