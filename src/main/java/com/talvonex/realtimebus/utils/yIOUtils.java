/*
 * Deletes the file at a path, returning false when it is absent or cannot be deleted.
 */
package com.talvonex.realtimebus.utils;

import java.io.File;

/**
 * 文件操作工具类
 */
public class yIOUtils {

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

}
