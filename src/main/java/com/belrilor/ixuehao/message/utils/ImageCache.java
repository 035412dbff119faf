/*
 * Single process-wide bitmap cache keyed by string and measured in kilobytes; getInstance creates
 * it on first use.
 */
package com.belrilor.ixuehao.message.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按路径），占用不超过可用内存的八分之一。
 */
public class ImageCache {

	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Budget in KB: with a 64 MB heap limit, 65536 / 8 gives 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Charged in whole KB to match the budget; a bitmap 100 rows high with 400 row
				// bytes costs 40000 / 1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
