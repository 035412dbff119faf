/*
 * Recursively sums file sizes in a directory, and empties the app's internal cache directory while
 * keeping the directory itself.
 */
package com.belrilor.ixuehao.utils;

import java.io.File;

import android.content.Context;

/**
 * 清除应用缓存
 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache 下的内容 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 目录下所有文件的字节数 */
	public static long getFolderSize(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		long size = 0;
		for (int i = 0; files != null && i < files.length; i++) {
			// Example: a 10-byte file and a subfolder holding 5 bytes give 15. Null or
			// non-directory input gives 0.
			size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are deleted first because File.delete fails on a non-empty directory;
				// failed deletes are ignored.
				deleteContents(file);
			}
			file.delete();
		}
	}
}
