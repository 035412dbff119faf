// Stand-in for the chat SDK (com.easemob): an image body; the server keeps the image and a thumbnail of it.
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	String thumbnailUrl;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
	}

	ImageMessageBody(JSONObject b) {
		super(b);
		thumbnailUrl = b.getString("thumb");
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	JSONObject toJson() {
		JSONObject o = super.toJson();
		o.put("thumb", thumbnailUrl);
		return o;
	}
}
