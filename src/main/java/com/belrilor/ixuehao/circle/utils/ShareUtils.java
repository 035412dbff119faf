/*
 * Sends a post to in-app friends by starting InviteUserActivity, or to WeChat, WeChat Moments, QQ
 * and Sina through the Umeng social service. Each platform method wraps an image in that
 * platform's share-content type and passes it to share. share fills in text, title and link, posts
 * the content, and shows a toast with the outcome.
 */
package com.belrilor.ixuehao.circle.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 帖子的分享（爱学号好友、微信、QQ、朋友圈、新浪）与帖子操作类型
 */
public class ShareUtils {

	/** 看帖人的身份：发帖人且管理员、管理员、发帖人、普通用户 */
	public enum OPTION_TYPE {
		ME_AND_MANAGER, MAGAGER, ME, NORMAL
	}

	/**
	 * Every external share links to this same address, whatever the post.
	 */
	private static final String TARGET_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao";

	/** 分享给爱学号好友（帖子分享） */
	public static void shareToIXUEHAO(Activity activity, PostsDetailsEntity posts) {
		Intent intent = new Intent(activity, InviteUserActivity.class);
		// The post travels as an extra under the key posts, with type set to 5.
		intent.putExtra("type", 5);
		intent.putExtra("posts", posts);
		activity.startActivity(intent);
	}

	public static void shareToWechat(Activity activity, String content, String title, String iconUrl) {
		share(activity, SHARE_MEDIA.WEIXIN, new WeiXinShareContent(image(activity, iconUrl)), content, title);
	}

	public static void shareToWechatCircle(Activity activity, String content, String title, String iconUrl) {
		share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new WeiXinShareContent(image(activity, iconUrl)), content, title);
	}

	public static void shareToQQ(Activity activity, String content, String title, String iconUrl) {
		share(activity, SHARE_MEDIA.QQ, new QQShareContent(image(activity, iconUrl)), content, title);
	}

	public static void shareToSina(Activity activity, String content, String title, String iconUrl) {
		share(activity, SHARE_MEDIA.SINA, new BaseShareContent(image(activity, iconUrl)), content, title);
	}

	private static UMImage image(Activity activity, String iconUrl) {
		if (iconUrl == null || iconUrl.isEmpty()) {
			// A null or empty icon URL falls back to the bundled share_logo drawable.
			return new UMImage(activity, R.drawable.share_logo);
		}
		return new UMImage(activity, iconUrl);
	}

	private static void share(final Activity activity, SHARE_MEDIA platform, BaseShareContent media, String content,
			String title) {
		media.setShareContent(content);
		media.setTitle(title);
		media.setTargetUrl(TARGET_URL);
		// The controller is looked up on every call, and the media is set on it before postShare
		// so that this call's content is what gets posted.
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareMedia(media);
		controller.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only error code 200 counts as success, and any other code shows the failure
				// toast; onStart does nothing.
				Toast.makeText(activity, eCode == 200 ? "分享成功." : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
