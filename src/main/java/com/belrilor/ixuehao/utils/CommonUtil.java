/*
 * Static helpers that turn epoch milliseconds into "yyyy-MM-dd HH:mm:ss" text, compare two
 * possibly null objects, and render byte counts as readable sizes in two styles. getFileSize
 * rounds to two decimals and puts a space before the unit, while formatFileSize cuts the float
 * text after two decimals with no space.
 */
package com.belrilor.ixuehao.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/**
	 * 将毫秒时间格式化为字符串，为0时返回"未知"
	 * @param filetime
	 * @return
	 */
	public static String getStrTime(long filetime) {
		String mstrtime;
		// Zero is treated as "no time known" rather than being formatted as the epoch.
		if (filetime == 0) {
			mstrtime = "未知";
		} else {
			// A fresh formatter is made on each call, so no SimpleDateFormat instance, which is
			// not thread-safe, is shared; it uses the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			mstrtime = formatter.format(new Date(filetime));
		}
		return mstrtime;
	}
	
	
	/**
	 * 获取现在时间
	 * 
	 * @return
	 */
	public static String getStrTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 比较两个参数的值是否相等
	 * */
	public static boolean equals(Object p1, Object p2) {
        // Two nulls or the same reference give true; a null p1 with a non-null p2 gives false
        // without calling equals.
        return p1 == p2 || p1 != null && 
            p1.equals(p2);
    }
	
	/**
	 * 获得文件大小并格式化
	 * 
	 * @param filesize
	 * @return
	 */
	public static String getFileSize(long filesize) {
		DecimalFormat df = new DecimalFormat("#.00");
		StringBuffer mstrbuf = new StringBuffer();
		// Thresholds are powers of 1024; 1535 bytes gives 1.4990234, which DecimalFormat rounds to
		// "1.50 K".
		if (filesize < 1024) {
			mstrbuf.append(filesize);
			mstrbuf.append(" B");
		} else if (filesize < 1048576) {
			mstrbuf.append(df.format((double) filesize / 1024));
			mstrbuf.append(" K");
		} else if (filesize < 1073741824) {
			mstrbuf.append(df.format((double) filesize / 1048576));
			mstrbuf.append(" M");
		} else {
			mstrbuf.append(df.format((double) filesize / 1073741824));
			mstrbuf.append(" G");
		}
		return mstrbuf.toString();
	}
	
	
	/**
	 * 转换文件大小
	 * 
	 * @param length
	 * @return
	 */
	public static String formatFileSize(long length) {
		String result = null;
		int sub_string = 0;
		if (length >= 1073741824) {
			// The decimal point's index decides where to cut, and "000" is appended so at least
			// two digits follow it: 1535 bytes gives 1.4990234 and "1.49KB" (truncated, not
			// rounded), while 1536 gives "1.5000" cut to "1.50KB".
			sub_string = String.valueOf((float) length / 1073741824).indexOf(
					".");
			result = ((float) length / 1073741824 + "000").substring(0,
					sub_string + 3) + "GB";
		} else if (length >= 1048576) {
			sub_string = String.valueOf((float) length / 1048576).indexOf(".");
			result = ((float) length / 1048576 + "000").substring(0,
					sub_string + 3) + "MB";
		} else if (length >= 1024) {
			sub_string = String.valueOf((float) length / 1024).indexOf(".");
			result = ((float) length / 1024 + "000").substring(0,
					sub_string + 3) + "KB";
		} else if (length < 1024)
			result = Long.toString(length) + "B";
		return result;
	}
}
