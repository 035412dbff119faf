/*
 * Shows the same bottom list sheet as FastActionSheet.showList and forwards the tapped row index
 * to an OnImageclickSelected listener.
 */
package com.belrilor.ixuehao.widget;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部选项菜单（拍照/本地图片等），点击回调该行的序号后关闭。
 */
public class FastImageActionSheet {

	public interface OnImageclickSelected {
		void onimageClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnImageclickSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, List<String> items) {
		return FastActionSheet.showList(context, items, new FastActionSheet.ItemCallback() {
			@Override
			public void onItem(int index) {
				// With a null listener the sheet still works, but a tap only closes it.
				if (actionSheetSelected != null) {
					actionSheetSelected.onimageClick(index);
				}
			}
		}, cancelListener);
	}
}
