/*
 * Builds a bottom dialog in code from seven stacked text rows and hands the number of a tapped row
 * to the listener. The pin and digest rows and their undo rows are kept in fields so the setView
 * methods can show one of each pair; the two undo rows start hidden.
 */
package com.belrilor.ixuehao.message.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 圈子话题的长按菜单：置顶/取消置顶、加精华/取消精华、删除、查看、取消。
 * showSheet之后用setView*()选择显示哪一个置顶、精华按钮。
 * 按钮编号：1 置顶，2 加精华，3 删除，4 查看，5 取消置顶，6 取消精华。
 */
public class ActionSheets {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private TextView top, untop, digest, undigest;

	public Dialog showSheet(Context context, final OnActionSheetSelected listener,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF2F2F2);
		String[] texts = { "置顶", "加精华", "删除", "查看", "取消置顶", "取消精华", "取消" };
		TextView[] views = new TextView[texts.length];
		// Pixel sizes come from density: at 2.0 each row is 96 px tall with a 2 px top gap,
		// through which the layout's background color shows as a divider.
		float d = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < texts.length; i++) {
			final int which = i + 1;
			TextView tv = new TextView(context);
			tv.setText(texts[i]);
			tv.setTextSize(16);
			tv.setTextColor(which == 3 ? 0xFFE53935 : 0xFF333333);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(0xFFFFFFFF);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (48 * d));
			lp.topMargin = (int) d;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 7 cancels, firing cancelListener and never listener; any other row
					// dismisses and passes its number, so listener must not be null.
					if (which == 7) {
						dialog.cancel();
					} else {
						dialog.dismiss();
						listener.onClick(which);
					}
				}
			});
			layout.addView(tv, lp);
			views[i] = tv;
		}
		top = views[0];
		digest = views[1];
		untop = views[4];
		undigest = views[5];
		untop.setVisibility(View.GONE);
		undigest.setVisibility(View.GONE);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// Transparent window background, so only the rows' own colors show.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	/** 话题不是精华：显示"加精华" */
	public void setViewjinghua() {
		// Needs showSheet to have run on this instance first, since the row fields are null until
		// then; the same holds for the other three setView methods.
		digest.setVisibility(View.VISIBLE);
		undigest.setVisibility(View.GONE);
	}

	/** 话题已是精华：显示"取消精华" */
	public void setViewjinghuas() {
		digest.setVisibility(View.GONE);
		undigest.setVisibility(View.VISIBLE);
	}

	/** 话题未置顶：显示"置顶" */
	public void setViewzhiding() {
		top.setVisibility(View.VISIBLE);
		untop.setVisibility(View.GONE);
	}

	/** 话题已置顶：显示"取消置顶" */
	public void setViewzhidings() {
		top.setVisibility(View.GONE);
		untop.setVisibility(View.VISIBLE);
	}
}
