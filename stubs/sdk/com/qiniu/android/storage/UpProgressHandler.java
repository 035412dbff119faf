/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * Called on the main thread with the share of the bytes sent so far (0 to 1).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
