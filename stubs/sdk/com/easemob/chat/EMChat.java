// Stand-in for the chat SDK (com.easemob): its entry point.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Starts the chat client on this app; a session of an earlier run goes on (no new login). */
	public void init(Context context) {
		EMChatManager.getInstance().init(context);
	}

	/** The app's receivers are registered: broadcasts held until now are sent. */
	public void setAppInited() {
		EMChatManager.getInstance().setAppInited();
	}
}
