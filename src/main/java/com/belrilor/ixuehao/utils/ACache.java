/*
 * A singleton file cache in the ACache folder under the app cache directory, with one file per
 * key. A string with a lifetime is stored as "@", the deadline in epoch milliseconds, a space, and
 * then the value. getAsString strips that header and deletes the file once the deadline has
 * passed. Bitmaps are stored as PNG bytes and decoded on read. I/O failures give null on read and
 * are logged on write, never thrown.
 */
package com.belrilor.ixuehao.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 磁盘缓存：每个 key 一个文件，字符串可带保存时长（秒），过期后读到 null。
 */
public class ACache {

	private static final String SEPARATOR = " ";
	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// The instance is rebuilt when a context yields a different cache directory, so it always
		// matches the latest caller.
		if (instance == null || !instance.cacheDir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	private File file(String key) {
		// The file name is the key's hash code plus its length. Example: "ab" has hashCode 3105
		// and length 2, which gives the file 3105_2.
		return new File(cacheDir, String.valueOf(key.hashCode()) + "_" + key.length());
	}

	/** 保存字符串，saveTime 秒后过期 */
	public void put(String key, String value, int saveTime) {
		// Example: saveTime 60 at clock 1000 ms gives deadline 61000 and the content "@61000 "
		// followed by the value. The long multiply avoids int overflow.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		write(file(key), ("@" + deadline + SEPARATOR + value).getBytes());
	}

	public void put(String key, Bitmap value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		write(file(key), out.toByteArray());
	}

	/** 读取字符串；没有或已过期返回 null */
	public String getAsString(String key) {
		File f = file(key);
		byte[] data = read(f);
		if (data == null) {
			return null;
		}
		String text = new String(data);
		if (text.startsWith("@")) {
			int sep = text.indexOf(SEPARATOR);
			// sep > 1 requires at least one character between "@" and the space.
			if (sep > 1) {
				try {
					long deadline = Long.parseLong(text.substring(1, sep));
					if (System.currentTimeMillis() > deadline) {
						f.delete();
						return null;
					}
					return text.substring(sep + 1);
				} catch (NumberFormatException e) {
					// 不是带时长的字符串
				}
			}
		}
		// Text without a valid header is returned whole, including text that starts with "@" but
		// has no number.
		return text;
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(file(key));
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static void write(File f, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] read(File f) {
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
