/*
 * Stand-in for Umeng share (com.umeng.socialize), a share service that no registry serves: a plain
 * replacement that lets the app run. No share app is reached: postShare reports the outcome to the
 * given listener on the main thread (200 when share content was set, 40000 when none was).
 * Content shared to a WeChat friend.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {

	public WeiXinShareContent(UMImage image) {
		super(image);
	}
}
