/*
 * Builds bottom-anchored list dialogs. showList turns each string into a full-width 48dp row in a
 * vertical LinearLayout, and showAtBottom sizes the window to full width, pins it to the bottom
 * and shows it. Other sheets in this package reuse both helpers by adapting their listeners to
 * ItemCallback.
 */
package com.belrilor.ixuehao.widget;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.utils.DensityUtil;

/**
 * 底部选项菜单：每个文字一行，点击回调该行的序号后关闭。
 */
public class FastActionSheet {

	public interface OnclickSelected {
		void onClick(int whichButton);
	}

	/** 列表菜单的点击回调（本包各菜单共用） */
	interface ItemCallback {
		void onItem(int index);
	}

	/**
	 * A null selection listener is allowed; the sheet still closes on a click but reports nothing.
	 */
	public static Dialog showSheet(Context context, final OnclickSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, List<String> items) {
		return showList(context, items, new ItemCallback() {
			@Override
			public void onItem(int index) {
				if (actionSheetSelected != null) {
					actionSheetSelected.onClick(index);
				}
			}
		}, cancelListener);
	}

	/** 建立并显示底部列表菜单 */
	static Dialog showList(Context context, List<String> items, final ItemCallback callback,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// The 48dp row height is converted to pixels once and shared by all rows.
		int rowHeight = DensityUtil.dip2px(context, 48);
		for (int i = 0; i < items.size(); i++) {
			// The loop counter is copied to a final local so each click listener captures its own
			// row number.
			final int index = i;
			TextView row = new TextView(context);
			row.setText(items.get(i));
			row.setTextSize(16);
			row.setTextColor(Color.parseColor("#333333"));
			row.setGravity(Gravity.CENTER);
			row.setBackgroundColor(Color.WHITE);
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, so the sheet is already
					// closing when the caller reacts.
					dialog.dismiss();
					callback.onItem(index);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					rowHeight);
			// Every row after the first gets a 1px top margin, which lets the grey F2F2F2 root
			// background show through as a divider.
			lp.topMargin = i == 0 ? 0 : 1;
			root.addView(row, lp);
		}
		showAtBottom(dialog, root, cancelListener);
		return dialog;
	}

	/** 以全宽、贴底的方式显示 */
	static void showAtBottom(Dialog dialog, View content, DialogInterface.OnCancelListener cancelListener) {
		// A minimum width far larger than any screen forces the content to fill the window's
		// width.
		content.setMinimumWidth(10000);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		// A touch outside cancels the sheet, which also fires cancelListener when one was given.
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.show();
	}
}
