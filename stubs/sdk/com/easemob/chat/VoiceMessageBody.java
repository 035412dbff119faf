// Stand-in for the chat SDK (com.easemob): a voice body (recorded file and its length in seconds).
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {
	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	VoiceMessageBody(JSONObject b) {
		super(b);
		length = b.getIntValue("length");
	}

	public int getLength() {
		return length;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = super.toJson();
		o.put("length", length);
		return o;
	}
}
