/*
 * Shows a titled bottom sheet of three share targets, shares a fixed invitation text on a pick,
 * then tells the optional listener the row.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;

import com.belrilor.ixuehao.message.widget.ActionSheet;

/**
 * 分享爱学号本身的菜单：短信、微信、QQ；分享后再通知监听器（参数为按钮下标）。
 */
public class DialogActionSheetDetail {

	private static final String[] ITEMS = { "短信", "微信", "QQ" };

	public static Dialog showSheet(final Activity context, final ActionSheet.OnActionSheetSelected listener) {
		return BottomSheet.show(context, "分享爱学号", ITEMS, new BottomSheet.OnItemClick() {
			@Override
			public void onItemClick(int index, String item) {
				// The share type is passed as index + 1, so the first row (短信) maps to 1.
				BottomSheet.shareOutside(context, index + 1, "爱学号", "我在用爱学号认识校园里的朋友，一起来吧", null);
				if (listener != null) {
					listener.onClick(index);
				}
			}
		}, null);
	}
}
