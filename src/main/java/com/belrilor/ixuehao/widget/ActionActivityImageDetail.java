/*
 * Shows the same four-item share menu with a fixed title and passes each choice to
 * ActionActivityDetail.share with type 3, which reaches the invite screen as its type extra.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;

/**
 * 参加活动后邀请好友的菜单：爱学号好友、短信、微信、QQ。
 */
public class ActionActivityImageDetail {

	public static Dialog showSheet(final Activity context, DialogInterface.OnCancelListener cancelListener,
			final ActivityDetailsBean bean) {
		return BottomSheet.show(context, "邀请好友一起参加", BottomSheet.SHARE_ITEMS, new BottomSheet.OnItemClick() {
			@Override
			public void onItemClick(int index, String item) {
				ActionActivityDetail.share(context, bean, 3, index);
			}
		}, cancelListener);
	}
}
