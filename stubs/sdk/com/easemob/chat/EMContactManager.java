// Stand-in for the chat SDK (com.easemob): the blacklist, kept by the chat server (backend stand-in) and on the device.
// Messages from a blacklisted user are not delivered.
package com.easemob.chat;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();
	private final List<String> black = new ArrayList<String>();
	private SharedPreferences prefs;
	private String user;

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	synchronized void load(SharedPreferences prefs, String user) {
		this.prefs = prefs;
		this.user = user;
		black.clear();
		String json = prefs.getString("black_" + user, null);
		if (json != null) black.addAll(JSON.parseArray(json, String.class));
	}

	synchronized void reset() {
		black.clear();
		user = null;
	}

	/** Takes the server's list (after a login). */
	void sync(SharedPreferences prefs, String user) throws EaseMobException {
		List<String> list = ChatHttp.get("/chat/blacklist?" + EMChatManager.getInstance().auth()).getJSONArray("data")
				.toJavaList(String.class);
		synchronized (this) {
			this.prefs = prefs;
			this.user = user;
			black.clear();
			black.addAll(list);
			save();
		}
	}

	private void save() {
		if (prefs != null && user != null) prefs.edit().putString("black_" + user, JSON.toJSONString(black)).apply();
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(black);
	}

	synchronized boolean isBlack(String username) {
		return black.contains(username);
	}

	/** both: the user may not write to them either (the server refuses such messages). */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		change(username, true, both);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		change(username, false, false);
	}

	private void change(String username, boolean add, boolean both) throws EaseMobException {
		JSONObject body = new JSONObject();
		body.put("target", username);
		body.put("add", add);
		body.put("both", both);
		List<String> list = ChatHttp.post("/chat/blacklist?" + EMChatManager.getInstance().auth(), body).getJSONArray("data")
				.toJavaList(String.class);
		synchronized (this) {
			black.clear();
			black.addAll(list);
			save();
		}
	}
}
