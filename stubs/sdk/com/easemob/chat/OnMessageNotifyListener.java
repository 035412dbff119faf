// Stand-in for the chat SDK (com.easemob): texts and icon of the new-message notification, given by the app.
package com.easemob.chat;

public interface OnMessageNotifyListener {
	/** The ticker text for this message. */
	String onNewMessageNotify(EMMessage message);

	/** The content text, with the number of senders and messages not seen yet. */
	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
