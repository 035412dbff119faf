/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * Called on the main thread when an upload ends, with the key, its outcome and the server's JSON reply.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
