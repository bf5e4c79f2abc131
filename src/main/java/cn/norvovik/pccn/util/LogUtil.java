/*
 * Writes debug and info messages to logcat under the single tag "pccn".
 */
package cn.norvovik.pccn.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	private static final String TAG = "pccn";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}
}
