// Stand-in for the chat SDK (com.easemob): the messages with one user or in one group, kept on the device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	int unread;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	/** The other user's id, or the group id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean getIsGroup() {
		return group;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) return m;
		}
		return null;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnsetMsgCount() {
		synchronized (this) {
			if (unread == 0) return;
			unread = 0;
		}
		EMChatManager.getInstance().saveConversation(this);
	}

	/** Adds the message (once: a message already here is left as it is) and stores it. */
	public void addMessage(EMMessage message) {
		synchronized (this) {
			if (getMessage(message.msgId) != null) return;
			messages.add(message);
		}
		EMChatManager.getInstance().saveMessage(this, message);
	}

	public void removeMessage(String msgId) {
		synchronized (this) {
			EMMessage m = getMessage(msgId);
			if (m == null) return;
			messages.remove(m);
		}
		EMChatManager.getInstance().deleteMessage(msgId);
	}

	/** Loaded from the device's store. */
	synchronized void load(EMMessage message) {
		messages.add(message);
	}

	synchronized void clear() {
		messages.clear();
		unread = 0;
	}
}
