/*
 * Classifies the device's current connection from ConnectivityManager's active NetworkInfo into
 * one of three fixed strings.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型工具类
 */
public class yNetUtils {

	/**
	 * Returns "wifi" or "mobile", or the literal "unknown" when there is no connection (the
	 * caller compares it with ==).
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and a missing active network both end in "unknown" below.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		// Any connected type other than Wi-Fi is reported as "mobile", not only cellular ones.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return "mobile";
	}

}
