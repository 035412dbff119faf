/*
 * Static helpers for a one-button alert, showing or hiding the soft keyboard, and reading the
 * display size in pixels.
 */
package com.belrilor.ixuehao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 提示框、软键盘与窗口尺寸
 */
public class BaseTools {

	/** 只有一个“确定”按钮的提示框 */
	public static void setDialog(String message, Context context) {
		// With a null listener, the positive button only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies the window token needed to hide
			// the keyboard.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows, so the result depends on the keyboard's current state.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static int getWindowWidth(Context context) {
		// The values come from the resources' display metrics, not from a measured view.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeigh(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
