// Stand-in for the chat SDK (com.easemob): a command message body (not shown in conversations; the app reads action).
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("action", action);
		return o;
	}
}
