/*
 * Uploads image bytes under a caller-chosen key through a single lazily created UploadManager
 * shared by every caller.
 */
package com.belrilor.ixuehao.utils;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

/**
 * 上传图片到图片空间（七牛），key 即图片名。
 */
public class UploadImageUtil {

	private static UploadImageUtil instance;
	private final UploadManager uploadManager = new UploadManager();

	private UploadImageUtil() {
	}

	/**
	 * synchronized so two threads calling first at once still create only one instance.
	 */
	public static synchronized UploadImageUtil getInstance() {
		if (instance == null) {
			instance = new UploadImageUtil();
		}
		return instance;
	}

	public void upload(byte[] data, String key, UpCompletionHandler handler) {
		// A null handler is replaced by one that ignores the result, letting callers fire and
		// forget; the last null passes no extra upload options.
		if (handler == null) {
			handler = new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
				}
			};
		}
		uploadManager.put(data, key, "YOUR_QINIU_UPLOAD_TOKEN", handler, null);
	}
}
