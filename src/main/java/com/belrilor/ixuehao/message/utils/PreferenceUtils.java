/*
 * Keeps four boolean message-alert settings in one private preferences file behind a single shared
 * instance; each setter writes one key and the matching getter reads that same key back.
 */
package com.belrilor.ixuehao.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新消息提醒设置：通知、声音、震动、扬声器，默认都打开。
 */
public class PreferenceUtils {

	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";

	private static PreferenceUtils instance;
	private final Context mContext;
	private final SharedPreferences mSharedPreferences;

	private PreferenceUtils(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Rebuilt whenever the stored context is not the caller's application context, so the
		// returned instance always wraps the current application; keeping the application context
		// rather than the caller's means no activity is held.
		if (instance == null || instance.mContext != app) {
			instance = new PreferenceUtils(app);
		}
		return instance;
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// getter called right after already sees the new value.
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).apply();
	}

	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean).apply();
	}

	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, paramBoolean).apply();
	}

	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgSpeaker(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean).apply();
	}

	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}
}
