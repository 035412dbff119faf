/*
 * Logs a message at info level under one fixed tag; a null message is logged as the text null.
 */
package com.belrilor.ixuehao.widget.imagechooser.log;

import android.util.Log;

/**
 * 调试日志
 */
public class L {

	private static final String TAG = "ixuehao";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
