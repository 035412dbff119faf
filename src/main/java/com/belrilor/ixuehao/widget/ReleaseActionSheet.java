/*
 * Creates a three-column white GridView with 12dp padding and spacing, lets the listener fill it
 * while it is still empty and unshown, then shows it full width at the bottom through
 * FastActionSheet.showAtBottom.
 */
package com.belrilor.ixuehao.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.utils.DensityUtil;

/**
 * 底部网格选择框：把空的 GridView 与对话框交给调用方填充，选中后由调用方关闭。
 */
public class ReleaseActionSheet {

	public interface OnSheetViewListener {
		void onCallback(View gridView, Dialog dialog);
	}

	public static Dialog show(Context context, OnSheetViewListener listener) {
		Dialog dialog = new Dialog(context, R.style.ActionSheet);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(3);
		int pad = DensityUtil.dip2px(context, 12);
		gridView.setPadding(pad, pad, pad, pad);
		gridView.setHorizontalSpacing(pad);
		gridView.setVerticalSpacing(pad);
		gridView.setBackgroundColor(Color.WHITE);
		// The listener runs before the sheet is shown, so an adapter set here is already in place
		// when the sheet first appears.
		if (listener != null) {
			listener.onCallback(gridView, dialog);
		}
		FastActionSheet.showAtBottom(dialog, gridView, null);
		return dialog;
	}
}
