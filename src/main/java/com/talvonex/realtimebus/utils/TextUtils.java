/*
 * A null-safe emptiness check that does not trim, so " " is not empty.
 */
package com.talvonex.realtimebus.utils;

public class TextUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

}
