/*
 * Maps a remote URL to a local file in the chat image directory by keeping only the part after the
 * last slash.
 */
package com.belrilor.ixuehao.message.utils;

import java.io.File;

import com.easemob.util.PathUtil;

/**
 * 聊天图片在本地的存放路径：原图与缩略图（文件名前加 th）都在聊天图片目录下。
 */
public class ImageUtils {

	public static String getImagePath(String remoteUrl) {
		String name = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
		return new File(PathUtil.getInstance().getImagePath(), name).getAbsolutePath();
	}

	public static String getThumbnailImagePath(String thumbRemoteUrl) {
		String name = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1);
		// For .../a.jpg the thumbnail is tha.jpg; a URL without a slash is used whole.
		return new File(PathUtil.getInstance().getImagePath(), "th" + name).getAbsolutePath();
	}
}
