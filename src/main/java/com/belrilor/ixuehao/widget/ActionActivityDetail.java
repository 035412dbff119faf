/*
 * Shows the four-item share menu for an activity and routes the choice: item 0 opens
 * InviteUserActivity with the activity bean, the others build invitation text with the invite code
 * and send it as text, to WeChat or to QQ through BottomSheet. Here type only picks the menu
 * title; it is also passed on to the invite screen.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.utils.UserUtils;

/**
 * 活动的分享菜单（type 1 分享活动，type 2 邀请好友参加）：爱学号好友、短信、微信、QQ。
 */
public class ActionActivityDetail {

	public static Dialog showSheet(final Activity context, DialogInterface.OnCancelListener cancelListener,
			final ActivityDetailsBean bean, final int type) {
		return BottomSheet.show(context, type == 1 ? "分享活动" : "邀请好友参加活动", BottomSheet.SHARE_ITEMS,
				new BottomSheet.OnItemClick() {
					@Override
					public void onItemClick(int index, String item) {
						share(context, bean, type, index);
					}
				}, cancelListener);
	}

	/** index：0 爱学号好友，1 短信，2 微信，3 QQ */
	static void share(Activity context, ActivityDetailsBean bean, int type, int index) {
		if (index == 0) {
			Intent intent = new Intent(context, InviteUserActivity.class);
			intent.putExtra("activitystart", bean.getStarter());
			intent.putExtra("type", type);
			intent.putExtra("mActivityDetailsBean", bean);
			context.startActivity(intent);
		} else {
			String content = "和我一起参加活动吧，邀请码：" + bean.getInvite_code() + "，下载爱学号";
			if (index == 1) {
				// Only the text message adds the app address and the current user's ixuehao value;
				// WeChat and QQ get the plain text plus the poster image.
				content += "：下载链接 " + BottomSheet.APP_URL + " " + UserUtils.getInstance(context).getIxuehao();
				BottomSheet.shareBySms(context, content);
			} else {
				// Indexes 2 and 3 already match shareOutside's WeChat and QQ codes, because
				// SHARE_ITEMS puts the friend item at 0.
				BottomSheet.shareOutside(context, index, "爱学号邀请", content, bean.getPoster());
			}
		}
	}
}
