/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * Asked while the bytes are sent; true stops the upload, which then completes as cancelled.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
