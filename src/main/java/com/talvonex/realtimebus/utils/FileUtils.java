/*
 * Saves and loads lists of StationCollect, Line, TransferList, GetOffData and LineDetail through
 * one pair of generic helpers, and measures the image cache. readList and writeList wrap the file
 * in object streams and always release them through close. getCahceSize totals the cache folder
 * with getDirSize and formats it in KB or MB.
 */
package com.talvonex.realtimebus.utils;

import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.Line;
import com.talvonex.realtimebus.model.LineDetail;
import com.talvonex.realtimebus.model.StationCollect;
import com.talvonex.realtimebus.model.TransferList;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each cached list is kept as one Java-serialized ArrayList; a write replaces the whole file. A
 * read returns a new ArrayList, empty when the file is absent or unreadable.
 */
public class FileUtils {

	/**
	 * 收藏站点列表
	 */
	public static List<StationCollect> readStationCollectFile(File file) {
		return readList(file);
	}

	public static void writeStationCollectFile(File file, List<StationCollect> list) {
		writeList(file, list);
	}

	public static List<Line> readLineFile(File file) {
		return readList(file);
	}

	public static void writeLineFile(File file, List<Line> list) {
		writeList(file, list);
	}

	public static List<TransferList> readTransFile(File file) {
		return readList(file);
	}

	public static void writeTransFile(File file, List<TransferList> list) {
		writeList(file, list);
	}

	public static List<GetOffData> readGetOffFile(File file) {
		return readList(file);
	}

	public static void writeGetOffFile(File file, List<GetOffData> list) {
		writeList(file, list);
	}

	public static List<LineDetail> readLineDetailFile(File file) {
		return readList(file);
	}

	public static void writeLineDetailFile(File file, List<LineDetail> list) {
		writeList(file, list);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> readList(File file) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The element type is not checked here; the cast only satisfies the compiler.
			return new ArrayList<T>((List<T>) in.readObject());
		} catch (Exception e) {
			return new ArrayList<T>();
		} finally {
			close(in);
		}
	}

	private static <T> void writeList(File file, List<T> list) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			// Copied so that the stream always holds an ArrayList, whatever List implementation
			// the caller passed.
			out.writeObject(new ArrayList<T>(list));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** Closes the stream when there is one; a failure to close is only logged. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Size of a file or folder (recursively) in KB; 0 when it does not exist.
	 */
	public static double getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			// Bytes become KB, so a 2048-byte file counts as 2.0.
			return file.length() / 1024.0;
		}
		double size = 0;
		File[] children = file.listFiles();
		// Null when the folder can't be listed; it then counts as 0.
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * The image cache size as the settings screen shows it, such as "512.3KB" or "2.0MB".
	 */
	public static String getCahceSize() {
		DecimalFormat df = new DecimalFormat("#####0.0");
		double size = getDirSize(new File(RealtimeManager.getImageCahce()));
		// Example: 3072 KB is over 1024, so it shows as "3.0MB". 512.34 KB shows as "512.3KB".
		// Exactly 1024 KB is not over, so it stays "1024.0KB".
		if (size > 1024) {
			return df.format(size / 1024.0) + "MB";
		}
		return df.format(size) + "KB";
	}

}
