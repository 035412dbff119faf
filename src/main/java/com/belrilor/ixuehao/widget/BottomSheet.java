/*
 * Builds a bottom-anchored dialog from plain TextViews, with no layout file, and holds the share
 * actions that the activity and post menus reuse. show stacks an optional grey title, one row per
 * item and a final cancel row, then pins the window full width to the bottom of the screen.
 * Callers map the chosen index to shareOutside's codes 1 text, 2 WeChat and 3 QQ; WeChat and QQ go
 * through the Umeng social service with APP_URL as target, and text goes through a send intent.
 */
package com.belrilor.ixuehao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 从屏幕底部弹出的一列按钮（最后是"取消"），以及各分享菜单共用的分享动作（短信、微信、QQ）。
 */
final class BottomSheet {

	interface OnItemClick {
		void onItemClick(int index, String item);
	}

	/**
	 * The link target for WeChat and QQ shares, also appended to text shares by shareOutside.
	 */
	static final String APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao";

	private BottomSheet() {
	}

	/** 显示标题（可为null）和按钮；点按钮先关闭再回调；取消按钮和返回键都算取消 */
	static Dialog show(Context context, String title, String[] items, final OnItemClick click,
			DialogInterface.OnCancelListener cancel) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFF2F2F2);
		// Sizes scale with density: on a density-2 screen each row is 96 px tall with a 2 px gap
		// above it.
		float d = context.getResources().getDisplayMetrics().density;
		if (title != null) {
			TextView tv = row(context, title, d);
			tv.setTextColor(0xFF888888);
			layout.addView(tv);
		}
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			final String item = items[i];
			TextView tv = row(context, item, d);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss, not cancel, so choosing an item never fires the cancel listener;
					// the callback runs after the dialog starts closing.
					dialog.dismiss();
					click.onItemClick(index, item);
				}
			});
			layout.addView(tv);
		}
		TextView cancelView = row(context, "取消", d);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() goes through the same OnCancelListener as the Back key and a touch
				// outside, so the caller sees all three alike.
				dialog.cancel();
			}
		});
		layout.addView(cancelView);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancel);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// A transparent window background removes the default dialog frame, and setLayout
		// stretches the window to full screen width.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	private static TextView row(Context context, String text, float d) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setTextColor(0xFF333333);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xFFFFFFFF);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * d));
		// A one-dp top margin lets the grey layout background show as a divider line between rows.
		lp.topMargin = (int) d;
		tv.setLayoutParams(lp);
		return tv;
	}

	/** 用短信（或其他能发文字的应用）发送 */
	static void shareBySms(Context context, String text) {
		// ACTION_SEND with text/plain lets the user pick any app that takes text, not only SMS;
		// startActivity throws ActivityNotFoundException if no app matches.
		Intent sms = new Intent(Intent.ACTION_SEND);
		sms.setType("text/plain");
		sms.putExtra(Intent.EXTRA_SUBJECT, "爱学号分享");
		sms.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(sms);
	}

	/** 分享到微信或QQ；image为空时用应用图标 */
	static void shareTo(final Context context, SHARE_MEDIA media, String title, String content, String image) {
		// The service is fetched by the same descriptor on each call and its share media is
		// replaced before posting.
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMImage umImage = image == null || image.isEmpty() ? new UMImage(context, R.drawable.share_logo)
				: new UMImage(context, image);
		// Any media other than QQ gets WeChat content.
		if (media == SHARE_MEDIA.QQ) {
			QQShareContent qq = new QQShareContent(umImage);
			qq.setShareContent(content);
			qq.setTitle(title);
			qq.setTargetUrl(APP_URL);
			controller.setShareMedia(qq);
		} else {
			WeiXinShareContent weixin = new WeiXinShareContent(umImage);
			weixin.setShareContent(content);
			weixin.setTitle(title);
			weixin.setTargetUrl(APP_URL);
			controller.setShareMedia(weixin);
		}
		controller.postShare(context, media, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only eCode 200 counts as success; any other code shows the failure toast.
				Toast.makeText(context, eCode == 200 ? "分享成功." : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 常用的四项：爱学号好友、短信、微信、QQ；index 0由调用者处理 */
	static final String[] SHARE_ITEMS = { "爱学号好友", "短信", "微信", "QQ" };

	static void shareOutside(Activity activity, int index, String title, String content, String image) {
		// Index 0 or any value above 3 does nothing; only this text path appends APP_URL to the
		// content.
		if (index == 1) {
			shareBySms(activity, content + " " + APP_URL);
		} else if (index == 2) {
			shareTo(activity, SHARE_MEDIA.WEIXIN, title, content, image);
		} else if (index == 3) {
			shareTo(activity, SHARE_MEDIA.QQ, title, content, image);
		}
	}
}
