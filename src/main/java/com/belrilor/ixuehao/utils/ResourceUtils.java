/*
 * Turns a file or content Uri into a filesystem path, querying the media store's DATA column for
 * any scheme other than file.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由 Uri 取得文件路径
 */
public class ResourceUtils {

	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		// No cursor, no first row or a null column value all fall back to the Uri's own path; the
		// cursor is closed once it exists.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path == null ? uri.getPath() : path;
	}
}
