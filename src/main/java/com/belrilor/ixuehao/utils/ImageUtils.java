/*
 * Helpers for image views: clearing their drawables, encoding a bitmap as JPEG bytes, and loading
 * a user's avatar by phone number. getImageFromPhone asks MeUtils for the user record
 * asynchronously and, on success, stores the icon address in the view's tag before handing it to
 * showImage, which loads it through the shared universal image loader with Config.headOptions.
 */
package com.belrilor.ixuehao.utils;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.utils.MeUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 图片显示与释放
 */
public class ImageUtils {

	/** 释放图片控件占用的图片 */
	public static void releaseImage(ImageView... views) {
		for (ImageView view : views) {
			if (view != null) {
				view.setImageDrawable(null);
			}
		}
	}

	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is always JPEG at quality 100, so any alpha channel in the bitmap is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** 按手机号取用户头像显示到控件上，头像地址记在控件的 tag 里 */
	public static void getImageFromPhone(String phone, final ImageView view) {
		MeUtils.getUserInfo(phone, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optString with a null fallback gives null when the key is absent, so a record
				// without an icon leaves the view and its tag untouched.
				String icon = response == null ? null : response.optString("icon", null);
				if (icon != null) {
					view.setTag(icon);
					showImage(icon, view);
				}
			}
		});
	}

	public static void showImage(String url, ImageView view) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, Config.headOptions);
	}
}
