/*
 * Shows a short Toast; Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
