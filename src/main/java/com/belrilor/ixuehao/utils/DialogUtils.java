/*
 * Shows CustomDialog prompts: a login prompt that opens LoginActivity, a one-button notice, and a
 * two-button confirm. The four-argument showCustomDialog fills in the default button labels. Each
 * call builds a new dialog and shows it at once, so the context must be able to host a window.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.widget.CustomDialog;

/**
 * 常用对话框：未登录提示、单按钮提示、确定/取消确认框。
 */
public class DialogUtils {

	/** 未登录：提示后可去登录 */
	public static void showLoginDialog(final Context context) {
		// The cancel listener is null, so that button falls back to CustomDialog's default
		// handling.
		showCustomDialog(context, "您还没有登录，是否马上登录？", "去登录", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}, null);
	}

	/** 只有“确定”按钮的提示 */
	public static void showPromptDialog(Context context, String message) {
		CustomDialog dialog = new CustomDialog.Builder(context).setMessage(message).setPositiveButton("确定", null)
				.create();
		dialog.show();
	}

	public static void showCustomDialog(Context context, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		showCustomDialog(context, message, "确定", "取消", ok, cancel);
	}

	/** 确认框；按钮监听为空时点击只关闭对话框 */
	public static void showCustomDialog(Context context, String message, String okText, String cancelText,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		CustomDialog dialog = new CustomDialog.Builder(context).setMessage(message).setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel).create();
		dialog.show();
	}
}
