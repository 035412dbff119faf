/*
 * Single shared instance that holds no state: get and put pass the URL key straight to
 * SoftReferenceCache's static methods, so every caller uses that one cache.
 */
package com.belrilor.ixuehao.activity.utils;

import android.graphics.Bitmap;

/**
 * 图片的内存缓存（按地址存取），存放在 SoftReferenceCache 中
 */
public class BitmapCache {
	private static final BitmapCache INSTANCE = new BitmapCache();

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return SoftReferenceCache.getBitmapFromSoftReferenceCache(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		SoftReferenceCache.putBitmapToSoftReferenceCache(url, bitmap);
	}
}
