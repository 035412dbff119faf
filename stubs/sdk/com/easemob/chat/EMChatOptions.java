// Stand-in for the chat SDK (com.easemob): the chat settings the app sets (notifications, speaker, listeners).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
	boolean notificationEnable = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	boolean useSpeaker = true;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener clickListener;
	private List<String> usersOfNotificationDisabled = new ArrayList<String>();
	private List<String> receiveNoNotifyGroup = new ArrayList<String>();

	/** Invitations are not asked here: members are added to a group directly. */
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	/** Users whose messages raise no notification (kept across restarts, as the next list). */
	public List<String> getUsersOfNotificationDisabled() {
		return usersOfNotificationDisabled;
	}

	public void setUsersOfNotificationDisabled(List<String> users) {
		usersOfNotificationDisabled = users == null ? new ArrayList<String>() : users;
		EMChatManager.getInstance().saveOptions();
	}

	/** Groups whose messages raise no notification. */
	public List<String> getReceiveNoNotifyGroup() {
		return receiveNoNotifyGroup;
	}

	public void setReceiveNotNoifyGroup(List<String> groups) {
		receiveNoNotifyGroup = groups == null ? new ArrayList<String>() : groups;
		EMChatManager.getInstance().saveOptions();
	}
}
