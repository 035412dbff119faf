// Stand-in for the chat SDK (com.easemob): a body with an attachment, uploaded to and fetched from the chat server.
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String remoteUrl;
	String fileName;
	EMCallBack downloadCallback;

	FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
		fileName = file.getName();
	}

	FileMessageBody(JSONObject b) {
		remoteUrl = b.getString("url");
		fileName = b.getString("name");
		localUrl = b.getString("local");
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** Told when the running or next download of this attachment ends. */
	public void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("url", remoteUrl);
		o.put("name", fileName);
		return o;
	}

	/** The local fields too, for the device's store. */
	JSONObject toLocalJson() {
		JSONObject o = toJson();
		o.put("local", localUrl);
		return o;
	}
}
