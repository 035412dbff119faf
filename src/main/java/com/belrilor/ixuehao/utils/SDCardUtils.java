/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount counts as
 * not available.
 */
package com.belrilor.ixuehao.utils;

import android.os.Environment;

/**
 * SD 卡状态
 */
public class SDCardUtils {

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
