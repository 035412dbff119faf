// Stand-in for the chat SDK (com.easemob): the body of a chat message (text, file kinds, command).
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public abstract class MessageBody {
	/** The body as sent through the chat server (and stored on the device). */
	abstract JSONObject toJson();

	static MessageBody fromJson(EMMessage.Type type, JSONObject b) {
		if (b == null) b = new JSONObject();
		switch (type) {
		case TXT:
			return new TextMessageBody(b.getString("text"));
		case CMD:
			return new CmdMessageBody(b.getString("action"));
		case IMAGE:
			return new ImageMessageBody(b);
		case VOICE:
			return new VoiceMessageBody(b);
		default:
			return new NormalFileMessageBody(b);
		}
	}
}
