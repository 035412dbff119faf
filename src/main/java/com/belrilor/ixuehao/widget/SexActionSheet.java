/*
 * Hands the items to FastActionSheet.showList and returns its Dialog, forwarding the chosen row
 * index to the caller's OnclickSelected callback when one was given.
 */
package com.belrilor.ixuehao.widget;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部单选菜单（性别、学历等），点击回调该行的序号后关闭。
 */
public class SexActionSheet {

	public interface OnclickSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheetsex(Context context, final OnclickSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, List<String> items) {
		return FastActionSheet.showList(context, items, new FastActionSheet.ItemCallback() {
			@Override
			public void onItem(int index) {
				// A null callback is allowed; the choice is then simply dropped here.
				if (actionSheetSelected != null) {
					actionSheetSelected.onClick(index);
				}
			}
		}, cancelListener);
	}
}
