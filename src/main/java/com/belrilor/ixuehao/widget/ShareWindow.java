/*
 * Builds two share menus with BottomSheet.show over BottomSheet.SHARE_ITEMS. Item 0 opens
 * InviteUserActivity with extras describing what is shared. Every other index is passed on to
 * BottomSheet.shareOutside with a title and text.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrilor.ixuehao.activity.bean.GameBean;
import com.belrilor.ixuehao.me.InviteUserActivity;

/**
 * 分享游戏或话题的菜单：爱学号好友（邀请好友页）、短信、微信、QQ。
 */
public class ShareWindow {

	/** 分享一个HTML5游戏；好友邀请走邀请页的type 7 */
	public static Dialog showSheet(final Activity context, DialogInterface.OnCancelListener cancelListener,
			final GameBean game, final String id) {
		return BottomSheet.show(context, "分享游戏", BottomSheet.SHARE_ITEMS, new BottomSheet.OnItemClick() {
			@Override
			public void onItemClick(int index, String item) {
				// Index 0 is the in-app friend invite: it sends type 7 together with the game and
				// id extras to InviteUserActivity.
				if (index == 0) {
					Intent intent = new Intent(context, InviteUserActivity.class);
					intent.putExtra("type", 7);
					intent.putExtra("game", game);
					intent.putExtra("id", id);
					context.startActivity(intent);
				} else {
					BottomSheet.shareOutside(context, index, "爱学号游戏", "我在爱学号玩游戏，快来一起玩吧", null);
				}
			}
		}, cancelListener);
	}

	/** 分享一个话题标签；好友邀请走邀请页的type（例如12），带上标题和内容 */
	public static Dialog shareLabel(final Context context, final String title, final String content, final int type) {
		return BottomSheet.show(context, "分享话题", BottomSheet.SHARE_ITEMS, new BottomSheet.OnItemClick() {
			@Override
			public void onItemClick(int index, String item) {
				if (index == 0) {
					Intent intent = new Intent(context, InviteUserActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					context.startActivity(intent);
				} else {
					// The title is wrapped in # marks, so a title abc is shared as #abc#. The cast
					// requires the given context to be an Activity.
					BottomSheet.shareOutside((Activity) context, index, "#" + title + "#", content, null);
				}
			}
		}, null);
	}
}
