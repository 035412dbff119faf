/*
 * Loads an image file shrunk so its long side is near the size limits, then re-encodes it as JPEG
 * at falling quality until it fits the size cap, and decodes the result. getimage does both decode
 * passes and hands the bitmap to compressImage.
 */
package com.belrilor.ixuehao.circle.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 读取本地图片并压缩：先按尺寸缩小（不超过 800x480），再按质量压到 100KB 以内
 */
public class BitmapCompressUtil {

	private static final float MAX_HEIGHT = 800f;
	private static final float MAX_WIDTH = 480f;
	private static final int MAX_KB = 100;

	/**
	 * @return 压缩后的图片；文件读不出时为 null
	 */
	public Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return null;
		}
		int scale = 1;
		if (w > h && w > MAX_WIDTH) {
			scale = (int) Math.ceil(w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			scale = (int) Math.ceil(h / MAX_HEIGHT);
		}
		options.inJustDecodeBounds = false;
		// Rounds scale up to a power of two. A 2000x1000 file gives ceil(2000/480) = 5, and
		// highestOneBit(4) << 1 = 8.
		options.inSampleSize = scale <= 1 ? 1 : Integer.highestOneBit(scale - 1) << 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : compressImage(bitmap);
	}

	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is counted in whole KB by integer division, and the loop stops at quality 10
		// whatever the size.
		while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}
}
