/*
 * Process-wide bitmap cache in a static HashMap keyed by string. Each bitmap is held through a
 * SoftReference, so the garbage collector may reclaim it when memory runs low. Putting the same
 * key again replaces the entry.
 */
package com.belrilor.ixuehao.activity.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SoftReferenceCache {

	public static Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

	public static void putBitmapToSoftReferenceCache(String key, Bitmap bitmap) {
		map.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public static Bitmap getBitmapFromSoftReferenceCache(String key) {
		SoftReference<Bitmap> sf = map.get(key);
		// Null means either the key was never stored or its bitmap was reclaimed; in the second
		// case the empty entry stays in the map.
		if (sf != null)
			return sf.get();
		return null;
	}
}
