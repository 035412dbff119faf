// Stand-in for the chat SDK (com.easemob): a plain file body (Type.FILE).
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	public NormalFileMessageBody(File file) {
		super(file);
	}

	NormalFileMessageBody(JSONObject b) {
		super(b);
	}
}
