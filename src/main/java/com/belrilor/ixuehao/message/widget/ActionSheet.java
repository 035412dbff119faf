/*
 * Builds a dialog pinned to the bottom edge with three clickable text rows and reports the tapped
 * row's index to the callback. The static fields hold the rows of the most recently shown sheet,
 * which is how the static setters reach it, and return to null when that sheet is dismissed.
 */
package com.belrilor.ixuehao.message.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

/**
 * 底部确认菜单：标题行（序号 2）、内容按钮（序号 0）与取消按钮（序号 1）。
 * 文字与颜色可在 showSheet 之后用静态方法改为当前打开的菜单。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private static TextView mTitle;
	private static TextView mContent;
	private static TextView mCancel;

	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		// A minimum width beyond any screen, together with the MATCH_PARENT window width set
		// below, stretches the sheet across the full width.
		layout.setMinimumWidth(10000);
		mTitle = (TextView) layout.findViewById(R.id.actionsheet_title);
		mContent = (TextView) layout.findViewById(R.id.actionsheet_content);
		mCancel = (TextView) layout.findViewById(R.id.actionsheet_cancel);
		bind(dlg, mContent, 0, actionSheetSelected);
		bind(dlg, mCancel, 1, actionSheetSelected);
		bind(dlg, mTitle, 2, actionSheetSelected);
		// Captured so the dismiss listener clears the static fields only while they still belong
		// to this sheet; closing an older sheet then leaves a newer one's setters working.
		final TextView title = mTitle;
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mTitle == title) {
					mTitle = null;
					mContent = null;
					mCancel = null;
				}
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		// Back or an outside touch cancels and reaches cancelListener; row clicks call dismiss,
		// which does not fire it, so the cancel row arrives only as index 1.
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	private static void bind(final Dialog dlg, TextView view, final int which,
			final OnActionSheetSelected actionSheetSelected) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (actionSheetSelected != null) {
					actionSheetSelected.onClick(which);
				}
			}
		});
	}

	public static void settitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	public static void setcontent(String content) {
		if (mContent != null) {
			mContent.setText(content);
		}
	}

	public static void setCancel(String cancel) {
		if (mCancel != null) {
			mCancel.setText(cancel);
		}
	}

	public static void setTitleColer(String color) {
		if (mTitle != null) {
			// Color.parseColor takes strings such as #RRGGBB and throws IllegalArgumentException
			// on ones it cannot parse; each setter does nothing while no sheet is open.
			mTitle.setTextColor(Color.parseColor(color));
		}
	}

	public static void setContentColer(String color) {
		if (mContent != null) {
			mContent.setTextColor(Color.parseColor(color));
		}
	}

	public static void setCanleColer(String color) {
		if (mCancel != null) {
			mCancel.setTextColor(Color.parseColor(color));
		}
	}
}
