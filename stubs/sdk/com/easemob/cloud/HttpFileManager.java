// Stand-in for the chat SDK (com.easemob): file transfer with the chat server's file store (backend stand-in,
// /chat/files).
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpFileManager {

	/** Download progress in percent. */
	public interface Progress {
		void onProgress(int percent);
	}

	private final String storageUrl;

	public HttpFileManager(Context context, String storageUrl) {
		this.storageUrl = storageUrl;
	}

	/** Copies the stored file remotePath (a full URL, or a path under the storage URL) to localPath. */
	public void downloadFile(String remotePath, String localPath, String appKey, Map<String, String> headers,
			final CloudOperationCallback callback) {
		String url = remotePath.startsWith("http") ? remotePath : storageUrl + "/" + remotePath;
		String error = transfer(url, localPath, headers, new Progress() {
			@Override
			public void onProgress(int percent) {
				if (callback != null) callback.onProgress(percent);
			}
		});
		if (callback == null) return;
		if (error == null) callback.onSuccess(localPath);
		else callback.onError(error);
	}

	/** The same for the chat client: true when the file is there. */
	public boolean download(String url, String localPath, Progress progress) {
		return transfer(url, localPath, null, progress) == null;
	}

	private static String transfer(String url, String localPath, Map<String, String> headers, Progress progress) {
		HttpURLConnection c = null;
		File target = new File(localPath);
		File part = new File(localPath + ".part");
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
			}
			if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode() + " for " + url;
			long size = c.getContentLengthLong(), done = 0;
			if (target.getParentFile() != null) target.getParentFile().mkdirs();
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					done += n;
					if (progress != null && size > 0) progress.onProgress((int) (100 * done / size));
				}
			}
			if (!part.renameTo(target)) return "cannot write " + localPath;
			return null;
		} catch (IOException e) {
			part.delete();
			return e.toString();
		} finally {
			if (c != null) c.disconnect();
		}
	}
}
