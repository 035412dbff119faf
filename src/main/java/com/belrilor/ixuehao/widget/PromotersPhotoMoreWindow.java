/*
 * PopupWindow that inflates activity_photo_more_pulldown once. Through showWindow it toggles at
 * the bottom of a parent view and hands the content view to the callback on each show, so the
 * caller can bind the buttons.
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
 * 活动相册的"更多"窗口：上传照片、删除照片两个按钮，由调用者在回调里设置点击。
 */
public class PromotersPhotoMoreWindow extends PopupWindow {

	public interface ContentViewCallBack {
		void callback(View contentView);
	}

	private final View contentView;

	@SuppressLint("InflateParams")
	public PromotersPhotoMoreWindow(Activity context) {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		contentView = LayoutInflater.from(context).inflate(R.layout.activity_photo_more_pulldown, null);
		setContentView(contentView);
	}

	/** 没显示时在parent底部显示并回调内容View；已显示时关闭 */
	public void showWindow(View parent, ContentViewCallBack callBack) {
		if (!isShowing()) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// The callback runs after every show, so listeners set there are attached again on
			// each opening; a call while the window is showing just closes it.
			callBack.callback(contentView);
		} else {
			dismiss();
		}
	}
}
