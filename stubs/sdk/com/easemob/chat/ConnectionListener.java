// Stand-in for the chat SDK (com.easemob): connection state of the chat session.
package com.easemob.chat;

public interface ConnectionListener {
	void onConnected();

	/** errorString contains "conflict" when the same account logged in on another device. */
	void onDisConnected(String errorString);

	void onReConnected();

	void onReConnecting();

	void onConnecting(String progress);
}
