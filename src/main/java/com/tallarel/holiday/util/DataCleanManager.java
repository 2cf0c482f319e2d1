/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external one. Clearing removes their contents but keeps the directories. Sizes are summed
 * recursively and formatted with two decimals and a dot separator.
 */
package com.tallarel.holiday.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计和清理 (内部缓存和外部缓存目录)
 */
public class DataCleanManager {

	/**
	 * 缓存总大小, 如 "1.25MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearAllCache(Context context) throws Exception {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除目录里的内容, 目录本身保留
	private static void deleteDir(File dir) {
		// The null check covers getExternalCacheDir returning no directory.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteDir(child);
			// Children are emptied first because File.delete does not remove a directory that
			// still has entries.
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(long size) {
		// Below one MiB the size is given in KB, e.g. 512,000 bytes gives 500.00KB; 1,310,720
		// bytes gives 1.25MB.
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
	}
}
