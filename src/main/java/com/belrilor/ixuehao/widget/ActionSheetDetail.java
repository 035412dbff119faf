/*
 * Builds the post menu on BottomSheet; one listener serves as both the item-selected callback and
 * the cancel listener, which is why T must implement both interfaces.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.TopReasonActivity;
import com.belrilor.ixuehao.message.widget.ActionSheet;

/**
 * 帖子详情的菜单：短信、微信、QQ分享；未置顶时还有"置顶"，打开置顶理由页（请求码3）。
 * 选了哪项之后也通知监听器（参数为按钮下标）。
 */
public class ActionSheetDetail {

	public static <T extends ActionSheet.OnActionSheetSelected & DialogInterface.OnCancelListener> Dialog showSheet(
			final Activity context, final T listener, final PostsDetailsEntity posts, int toptype) {
		// toptype 0 adds the top item at index 3; any other value gives only the three share
		// items.
		String[] items = toptype == 0 ? new String[] { "短信", "微信", "QQ", "置顶" } : new String[] { "短信", "微信", "QQ" };
		return BottomSheet.show(context, "分享帖子", items, new BottomSheet.OnItemClick() {
			@Override
			public void onItemClick(int index, String item) {
				if (index == 3) {
					Intent intent = new Intent(context, TopReasonActivity.class);
					intent.putExtra("id", posts.getId());
					intent.putExtra("iscontent", false);
					context.startActivityForResult(intent, 3);
				} else {
					// A post without text shares a fixed picture-share text; one without pictures
					// passes an empty icon, which makes shareTo use the app logo.
					String content = posts.getContent() == null || posts.getContent().isEmpty() ? "图片分享"
							: posts.getContent();
					String icon = posts.getPics() == null || posts.getPics().isEmpty() ? "" : posts.getPics().get(0);
					// The menu index is one lower than shareOutside's code because there is no
					// friend item: 0 text becomes 1, 1 WeChat 2, 2 QQ 3.
					BottomSheet.shareOutside(context, index + 1, "帖子分享", content, icon);
				}
				listener.onClick(index);
			}
		}, listener);
	}
}
