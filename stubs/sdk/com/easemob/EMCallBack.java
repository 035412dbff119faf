// Stand-in for the chat SDK (com.easemob), which no registry serves: a small working client of the chat routes of
// the backend stand-in (stubs/server/server/ChatRoutes.java). Only the members the app calls.
package com.easemob;

/** Result of an asynchronous chat call (send, login, download); may be called on any thread. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
