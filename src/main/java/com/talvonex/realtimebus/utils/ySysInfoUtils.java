/*
 * Reads the app's own version name and the external storage root, each returning a fallback value
 * instead of throwing.
 */
package com.talvonex.realtimebus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * 系统信息工具类
 */
public class ySysInfoUtils {

	/**
	 * The installed versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 requests no extra package data, since only versionName is read.
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The external storage root, or null when it is not mounted.
	 */
	public static String getSDPath() {
		// Only the exact mounted state passes, so read-only or absent storage both yield null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

}
