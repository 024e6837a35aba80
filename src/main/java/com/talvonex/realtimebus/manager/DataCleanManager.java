/*
 * Empties a folder by a depth-first walk.
 */
package com.talvonex.realtimebus.manager;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

	/**
	 * Deletes everything inside the given folder (the image cache) and keeps the folder itself.
	 * Runs off the UI thread.
	 */
	public static void cleanApplicationData(Context context, String filePath) {
		deleteContents(new File(filePath));
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		// Null when the path is not a folder or can't be read; in that case nothing is deleted.
		if (children == null) {
			return;
		}
		for (File child : children) {
			// A folder is emptied first, because delete removes only an empty folder.
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}

}
