// Stand-in for the chat SDK (com.easemob): a text message body.
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("text", message);
		return o;
	}
}
