/*
 * Reads and writes the chat alert switches (notification, sound, vibrate, speaker) in one private
 * shared-preferences file. getInstance creates a single instance on the application context; every
 * getter reads true until its setter has stored a value, and each setter commits synchronously.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天消息提醒的设置 (通知, 声音, 震动, 扬声器)
 */
public class PreferenceUtils {

	private static final String PREFERENCE_NAME = "chat_settings";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "msg_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "msg_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "msg_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "msg_speaker";

	private static PreferenceUtils instance;
	private SharedPreferences preferences;

	private PreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton holds no activity.
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		// A missing key reads as true, so on a fresh install every alert is on.
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean enabled) {
		// commit writes to disk before returning, so a read that follows sees the new value.
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public void setSettingMsgSpeaker(boolean enabled) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled).commit();
	}
}
