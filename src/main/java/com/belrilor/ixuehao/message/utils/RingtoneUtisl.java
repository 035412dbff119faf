/*
 * Decides whether an incoming chat message should ring and vibrate. It reads the "notification"
 * attribute, a comma-separated list compared against MD5 hashes of the user's phone, and the
 * "group" attribute. If the current user's hashed phone is in the list, it stores true under the
 * group id. It then rings only when that group is in the chat SDK's receive-no-notify list and the
 * audio mode is normal. Any exception is caught and printed, which ends the method with nothing
 * played.
 */
package com.belrilor.ixuehao.message.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class RingtoneUtisl {

	public static void playNotificationByMessage(Context context, EMMessage message) {
		try{
			AudioManager audioMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			
			// If either attribute read fails, the catch below ends the method before anything is
			// stored or played.
			String notification = message.getStringAttribute("notification");
			String group = message.getStringAttribute("group");
			
			 List<String> groups = EMChatManager.getInstance()
					    .getChatOptions().getReceiveNoNotifyGroup();
			
			List<String> lists = new ArrayList<String>();
			// Empty pieces are dropped, so a trailing comma such as "x,y," adds no blank entry.
			String[] array = notification.split(",");
			for (String str : array) {
				if(!str.isEmpty()){
					lists.add(str);
				}
			}
			
			if(lists.contains(MD5Util.getmd5(UserUtils.getInstance(context).getPhone()))){
				// The group id itself is the storage key, so the flag records that this user was
				// named in that group.
				SPUtils.put(context, group, true);
				//如果在不接受通知的列表中
				if(groups.contains(group) && audioMgr.getMode() == AudioManager.MODE_NORMAL){//普通音频模式下
					// Vibration lasts 500 ms.
					playRingtoneAndVibrate(context,500);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void playRingtoneAndVibrate(Context context, int time) {
		Uri ringUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(context, ringUri);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
		// Vibration starts first, then the default notification sound plays. Neither call waits
		// for the other.
		ringtone.play();
	}
}
