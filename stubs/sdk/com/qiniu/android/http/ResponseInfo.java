/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * The outcome of one upload: HTTP status, or a negative code when the request did not get an answer.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	public static final int NetworkError = -1;
	public static final int Cancelled = -2;
	public static final int InvalidArgument = -4;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	/** A failure that another attempt may mend: no answer came, or the server failed (5xx). */
	public boolean needRetry() {
		return statusCode == NetworkError || (statusCode >= 500 && statusCode < 600);
	}

	@Override
	public String toString() {
		return "{ResponseInfo statusCode:" + statusCode + ", error:" + error + "}";
	}
}
