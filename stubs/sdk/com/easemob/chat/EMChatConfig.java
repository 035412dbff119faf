// Stand-in for the chat SDK (com.easemob): the client's configuration (app key, file store address).
package com.easemob.chat;

public class EMChatConfig {
	private static final EMChatConfig INSTANCE = new EMChatConfig();
	/** The app's key on the chat server: its package name (set by EMChat.init). */
	public String APPKEY;

	public static EMChatConfig getInstance() {
		return INSTANCE;
	}

	/** Where the chat server keeps message attachments. */
	public String getStorageUrl() {
		return ChatHttp.base() + "/chat/files";
	}
}
