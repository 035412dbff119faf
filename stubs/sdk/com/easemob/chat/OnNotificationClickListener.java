// Stand-in for the chat SDK (com.easemob): the app's intent for a tap on the new-message notification.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
