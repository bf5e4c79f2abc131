/*
 * Turns millisecond timestamps into Chinese display labels by comparing their year, month and day
 * with the current time in the default time zone. It also holds a one-second repeat-action
 * throttle and an eleven-digit mobile number check. The two formatters branch the same way, and
 * only formatVisitTime appends the shop-visit suffix. The throttle keeps its state in a static
 * field that every caller shares.
 */
package cn.norvovik.pccn.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类
 * 
 */
public final class DateUtils {

	/**
	 * 格式化浏览时间 如果是今年之内的，xx月xx日xx:xx 如果是今年以前的，xxxx年xx月xx日xx:xx
	 */
	public static String formatVisitTime(long millis) {
		// Yesterday is only detected as day minus one within the same month. On the first of a
		// month no timestamp gets the yesterday label, and the previous month's last day falls
		// through to the MM-dd form.
		java.util.Date d = new java.util.Date(millis);
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		gc.setTime(d);
		int yrs = gc.get(Calendar.YEAR);
		int monthz = gc.get(Calendar.MONTH);
		int dayz = gc.get(Calendar.DAY_OF_MONTH);
		Calendar currentTime = Calendar.getInstance();
		currentTime.getTime();
		int year = currentTime.get(Calendar.YEAR);
		int month = currentTime.get(Calendar.MONTH);
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
		String postDate = null;
		if (yrs == year) {
			if (monthz == month && dayz == (day - 1)) {// 昨天
				// format receives the raw long, which DateFormat.format(Object) accepts as a
				// millisecond Number.
				postDate = "昨天 " + hourMinuteFormat.format(millis) + " 访问了你的店铺";
			} else if (monthz == month && dayz == day) {// 今天
				postDate = "今天 " + hourMinuteFormat.format(millis) + " 访问了你的店铺";
			} else {
				postDate = monthDayFormat.format(millis) + " 访问了你的店铺";
			}
		} else {
			postDate = sdformat.format(millis) + " 访问了你的店铺";
		}
		return postDate;
	}

	/**
	 * 格式化最近时间 如果是今年之内的，xx月xx日xx:xx 如果是今年以前的，xxxx年xx月xx日xx:xx
	 */
	public static String formatRecentVisitTime(long millis) {
		java.util.Date d = new java.util.Date(millis);
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		gc.setTime(d);
		int yrs = gc.get(Calendar.YEAR);
		int monthz = gc.get(Calendar.MONTH);
		int dayz = gc.get(Calendar.DAY_OF_MONTH);
		Calendar currentTime = Calendar.getInstance();
		currentTime.getTime();
		int year = currentTime.get(Calendar.YEAR);
		int month = currentTime.get(Calendar.MONTH);
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
		String postDate = null;
		if (yrs == year) {
			// Same rules as formatVisitTime but without the suffix; a timestamp later the same
			// day, even one in the future, still gets the today label.
			if (monthz == month) {// 同一个月
				if (dayz == (day - 1)) {// 昨天
					postDate = "昨天 " + hourMinuteFormat.format(millis);
				} else if (dayz == day) {// 今天
					postDate = "今天 " + hourMinuteFormat.format(millis);
				} else {
					postDate = monthDayFormat.format(millis);
				}
			} else {// 不同的月份
				postDate = monthDayFormat.format(millis);
			}
		} else {// 不同的年
			postDate = sdformat.format(millis);
		}
		return postDate;
	}

	/* 上次输入时间 */
	public static long lastActionTime = 0;

	/**
	 * Returns true when called less than 1000 ms after the last accepted call. Only a false result
	 * records the time, so a burst is measured from its first call: calls at t, t+500, t+900 and
	 * t+1000 ms give false, true, true, false. A zero or negative gap counts as not rapid.
	 */
	public static boolean isRapidRepeat() {
		long currentTime = System.currentTimeMillis();
		if (0 < (currentTime - lastActionTime) && (currentTime - lastActionTime) < 1000) {
			return true;
		}
		lastActionTime = currentTime;
		return false;
	}

	// 目前的手机号码段有：^1[3,4,5,7,8,][0-9]{9}$
	public static boolean isValidPhone(String phone) {
		// matches() requires the whole string to fit: a leading 1, one character from the class,
		// then exactly nine digits, eleven characters in all. A null phone makes matcher throw
		// NullPointerException.
		String rule = "^[1][3,4,5,7,8,][0-9]{9}$";
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

}
