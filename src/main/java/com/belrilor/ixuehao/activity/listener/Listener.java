/*
 * Groups three callback interfaces that hand over a response as a raw JSON string, an org.json
 * JSONArray or a JSONObject.
 */
package com.belrilor.ixuehao.activity.listener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Listener {
	public interface JsonListener {
		void getResponse(String json);
	}

	public interface JsonArrayListenr {
		void getResponse(JSONArray jsonArray);
	}

	public interface JsonObjectListenr {
		void getResponse(JSONObject jsonObject);
	}
}
