/*
 * Keeps one text cache file named HOMACACHE under ixuehao/cache on external storage. putCache
 * appends instead of replacing, so successive calls pile up and getCache returns them all joined
 * together. clear deletes the file, so the next put starts fresh. Writing and clearing act only
 * when storage is mounted, and read and write errors are printed and swallowed.
 */
package com.belrilor.ixuehao.activity.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheUtils {
	
	/**
	 * Resolved once when the class loads, from the external storage root at that moment.
	 */
	private static String PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "ixuehao"
			+ File.separator
			+ "cache";
	
	public static void putCache(String value) {
		// 判断当前的外部存储设备是否装载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(PATH);
			if (!file.exists()) {
				// 创建目录
				file.mkdirs();
			}
			// 以追加方式写入缓存文件
			File homacacheFile = new File(file,"HOMACACHE");
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(
						homacacheFile, true);
				// getBytes uses the platform default charset, the same one that toString in
				// getCache decodes with.
				outputStream.write(value.getBytes());
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static String getCache(){
		// Unlike the other two methods this does not check that storage is mounted; a missing or
		// unreadable file gives null.
		File homacacheFile = new File(PATH, "HOMACACHE");
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(homacacheFile);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] btye = new byte[2014];
			int len = -1;
			while ((len = fileInputStream.read(btye)) != -1) {
				outputStream.write(btye, 0, len);
			}
			return outputStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static void clear(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(PATH);
			File homacacheFile = new File(file,"HOMACACHE");
			if(homacacheFile.exists()){
				homacacheFile.delete();
			}
		}
	}
	
	
}
