// Stand-in for the chat SDK (com.easemob): result of a file transfer of HttpFileManager.
package com.easemob.cloud;

public interface CloudOperationCallback {
	void onSuccess(String result);

	void onError(String msg);

	void onProgress(int progress);
}
