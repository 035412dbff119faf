/*
 * Focusable, outside-touchable PopupWindow that inflates activity_invitation_window once.
 * showWindow toggles it at the bottom of a given parent view: a first call shows it and hands the
 * content view to the callback, and a call while it is showing closes it.
 */
package com.belrilor.ixuehao.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belrilor.ixuehao.R;

/**
 * 从底部弹出的"邀请好友"窗口：一格格的分享方式（activity_promoters_invitation_friend_gridview）和取消按钮，
 * 由调用者在回调里填充。
 */
public class InvitationWindow extends PopupWindow {

	public interface ContentViewCallBackCircle {
		void callback(View v);
	}

	private final View contentView;

	@SuppressLint("InflateParams")
	public InvitationWindow(Activity context) {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background drawable is set so that outside touches can dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0));
		contentView = LayoutInflater.from(context).inflate(R.layout.activity_invitation_window, null);
		setContentView(contentView);
	}

	/** 没显示时在parent底部显示并回调内容View；已显示时关闭 */
	public void showWindow(View parent, ContentViewCallBackCircle callBack) {
		if (!isShowing()) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// The callback runs after every show, so listeners the caller sets on the content are
			// attached again each time.
			callBack.callback(contentView);
		} else {
			dismiss();
		}
	}
}
