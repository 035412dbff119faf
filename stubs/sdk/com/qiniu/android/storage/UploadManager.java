/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * Each put runs on its own thread; progress and completion are handed to the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

	private static final int CHUNK = 16 * 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UploadManager() {
	}

	public void put(final byte[] data, final String key, final String token, final UpCompletionHandler completionHandler,
			final UploadOptions options) {
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				upload(data, key, options, completionHandler);
			}
		}.start();
	}

	public void put(final File file, final String key, final String token, final UpCompletionHandler completionHandler,
			final UploadOptions options) {
		new Thread("qiniu-upload") {
			@Override
			public void run() {
				byte[] data;
				try {
					data = readFile(file);
				} catch (IOException e) {
					finish(completionHandler, key, new ResponseInfo(ResponseInfo.InvalidArgument, "cannot read " + file), null);
					return;
				}
				upload(data, key, options, completionHandler);
			}
		}.start();
	}

	public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
			UploadOptions options) {
		put(new File(filePath), key, token, completionHandler, options);
	}

	private void upload(byte[] data, final String key, UploadOptions options, UpCompletionHandler completionHandler) {
		String server = System.getProperty("backend.url");
		if (data == null || key == null || server == null || server.isEmpty()) {
			finish(completionHandler, key, new ResponseInfo(ResponseInfo.InvalidArgument,
					data == null ? "no data" : key == null ? "no key" : "backend.url is not set"), null);
			return;
		}
		final UpProgressHandler progress = options == null ? null : options.progressHandler;
		UpCancellationSignal cancel = options == null ? null : options.cancellationSignal;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(server.replaceAll("/+$", "") + "/qiniu/upload?key=" + URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			int sent = 0;
			do {
				if (cancel != null && cancel.isCancelled()) {
					connection.disconnect();
					finish(completionHandler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
					return;
				}
				int n = Math.min(CHUNK, data.length - sent);
				out.write(data, sent, n);
				sent += n;
				if (progress != null) {
					final double percent = data.length == 0 ? 1.0 : (double) sent / data.length;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							progress.progress(key, percent);
						}
					});
				}
			} while (sent < data.length);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : new String(readAll(in), "UTF-8");
			JSONObject json = null;
			try {
				json = body.trim().isEmpty() ? null : new JSONObject(body);
			} catch (Exception e) {
				json = null;
			}
			finish(completionHandler, key, new ResponseInfo(status, status == 200 ? null : body), json);
		} catch (IOException e) {
			finish(completionHandler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString()), null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void finish(final UpCompletionHandler completionHandler, final String key, final ResponseInfo info,
			final JSONObject response) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				completionHandler.complete(key, info, response);
			}
		});
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[CHUNK];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}
}
