/*
 * Bitmap helpers for upload and display. They load from a path or a content Uri with power-of-two
 * subsampling, scale down, rotate by an EXIF angle, and compress to JPEG under MAX_BYTES by
 * lowering quality. sampleSize chooses the decode step for both loaders; comp and getimage(String)
 * both end in compressToJpeg.
 */
package com.belrilor.ixuehao.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 图片压缩、缩放与旋转
 */
public class BitmapUtils {

	/** 默认目标尺寸 */
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;
	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	public static byte[] comp(Bitmap image) {
		return comp(image, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/** 缩到 w x h 以内，再压成不超过 100KB 的 JPEG */
	public static byte[] comp(Bitmap image, int w, int h) {
		// Since reduce only shrinks, an image already within w x h is compressed at its own size.
		Bitmap scaled = reduce(image, w, h, true);
		return compressToJpeg(scaled);
	}

	private static byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Steps quality down by 10 until the output is under 100 KB or quality reaches 10; the
		// last output is returned even if still larger. Example: 180 KB at 100 and then 95 KB at
		// 90 returns the quality-90 bytes.
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three plain rotations map to angles. Flips and other values give 0, and so
			// does an unreadable file.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new rotated bitmap; true turns on filtering for smoother pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 按路径读取图片，采样到不超过 width x height */
	public static Bitmap getimage(String srcPath, int height, int width) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the size. If the file cannot be decoded, the sizes stay
		// negative, sampleSize returns 1, and the second decode returns null.
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(srcPath, opts);
	}

	/** 按路径读取图片并压缩成上传用的字节 */
	public static byte[] getimage(String srcPath) {
		// Arguments go height then width, matching this overload's parameter order.
		Bitmap bitmap = getimage(srcPath, DEFAULT_HEIGHT, DEFAULT_WIDTH);
		return bitmap == null ? null : compressToJpeg(bitmap);
	}

	/** 缩放到 w x h；isAdjust 为 true 时保持比例，只缩小不放大 */
	public static Bitmap reduce(Bitmap bitmap, int width, int height, boolean isAdjust) {
		if (bitmap == null) {
			return null;
		}
		if (!isAdjust) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		// Example: 960x1600 into 480x800 gives scale 0.5 and a 480x800 copy. A 300x400 image gives
		// scale 1.6 and is returned as is.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		// max(1, ...) keeps a very thin image from rounding down to a zero side.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** 把 uri 指向的图片按控件大小采样后显示 */
	public static void setImageviewPic(Context context, Uri uri, ImageView imageView) {
		// Before layout the view reports 0, so 100dp is used as the target.
		int w = imageView.getWidth() > 0 ? imageView.getWidth() : DensityUtil.dip2px(context, 100);
		int h = imageView.getHeight() > 0 ? imageView.getHeight() : DensityUtil.dip2px(context, 100);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, w, h);
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the largest power of two that keeps both decoded sides at or above the request.
	 * Example: 4000x3000 for 480x800 reaches 2 (2000x1500); 4 would give a height of 750, below
	 * 800, so the result is 2.
	 */
	private static int sampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		while (outWidth / (sample * 2) >= reqWidth && outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}
