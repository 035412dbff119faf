/*
 * A dialog showing the layout_colaprogress view with an optional message line. show() builds it
 * with the ColaProgress style, sets the message, cancel behaviour and centred gravity, then
 * displays it in one call.
 */
package com.belrilor.ixuehao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

/**
 * 加载进度框：转动的进度圈加一行提示文字。
 */
public class ColaProgress extends Dialog {

	public ColaProgress(Context context, int theme) {
		super(context, theme);
	}

	/** 设置提示文字，为空时隐藏 */
	public void setMessage(CharSequence message) {
		// findViewById finds the text view only after setContentView, so this must follow it as in
		// show(); a null or empty message uses GONE so the line takes no space.
		TextView txt = (TextView) findViewById(R.id.message);
		if (message != null && message.length() > 0) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(message);
			txt.invalidate();
		} else {
			txt.setVisibility(View.GONE);
		}
	}

	public static ColaProgress show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ColaProgress dialog = new ColaProgress(context, R.style.ColaProgress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.layout_colaprogress);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Gravity is set on the window attributes before show, so the dialog opens centred.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		return dialog;
	}
}
