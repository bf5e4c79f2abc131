package cn.norvovik.pccn.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public final class DateFormatter {

	/**
	 * 按给定格式格式化时间，如 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param time
	 *            毫秒时间戳
	 * @param pattern
	 *            日期格式
	 * @return 格式化后的时间
	 */
	public static String formatDate(long time, String pattern) {
		// Each call makes a new formatter with the default locale and time zone. An invalid
		// pattern throws IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(new Date(time));
	}
}
