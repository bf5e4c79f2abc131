/*
 * Static helpers shared across screens: a one-second double-click guard that keeps its state in a
 * static timestamp, an 11-digit mobile number pattern check, and two formatters that show a
 * millisecond timestamp relative to the current date as today, yesterday, month-day or full date
 * and time.
 */
package cn.norvovik.pccn.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static long lastClickTime = 0;
	/**
	 * Returns true when less than 1000 ms have passed since the last accepted click, and updates
	 * lastClickTime only when it returns false, so rapid taps are timed against the first tap;
	 * e.g. taps at 0, 600 and 1100 ms give false, true, false.
	 */
	public static boolean isDoubleClick() {
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - lastClickTime;
        // A zero or negative gap, such as two calls in the same millisecond or a clock moved back,
        // counts as a fresh click.
        if ( 0 < timeD && timeD < 1000) {   
            return true;
        }   
        lastClickTime = nowTime;   
        return false;
	}
	/**判断是否是手机号*/
	public static boolean isMobile(String mobile){
		// Needs the whole string to be 11 digits, starting with 1 and with a second digit from the
		// listed set; a null mobile is passed straight to matcher.
		Pattern p = Pattern.compile("^[1][3,4,5,7,8,][0-9]{9}$"); 
		Matcher m = p.matcher(mobile); 
		return m.matches();  
	}
	
	/**
	 * Same bucketing as formatTime, with the visit suffix added. Yesterday is matched only inside
	 * the same month, so on the 1st, a visit on the previous day gets the month-day form.
	 */
	public static String getVisitorTime(long time){
		//同一年：今天、昨天显示 "今天/昨天 时:分"，其他日期显示 "月-日 时:分"
		//其他年份显示完整日期，例如 2010-07-15 18:06
		Date date = new Date(time);
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		c.setTime(date);
		int year = c.get(GregorianCalendar.YEAR);
		int month = c.get(GregorianCalendar.MONTH);
		int day = c.get(GregorianCalendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance();  
		now.getTime();
		int today_year = now.get(GregorianCalendar.YEAR);
		int today_month = now.get(GregorianCalendar.MONTH);
		int today = now.get(GregorianCalendar.DAY_OF_MONTH);
		// The formatters use the default locale and time zone, and format(time) takes the long as
		// epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
		String finaltime ="";
		if(year==today_year){
			if(month==today_month && day == today-1){
				finaltime = "昨天" +" "+hourMinuteFormat.format(time) +" 访问了你的店铺";
			}else if(month==today_month && day == today){
				finaltime = "今天" +" "+hourMinuteFormat.format(time) +" 访问了你的店铺";
			}else{
				finaltime = monthDayFormat.format(time) +" 访问了你的店铺";
			}
		}else{
			finaltime = sdf.format(time) +" 访问了你的店铺";
		}
		return finaltime;
	}
	/**  消息列表时间格式化：当月的今天、昨天显示 "今天/昨天 时:分"，同年其他日期显示 "月-日 时:分"，其他年份显示完整日期  */
	public static String formatTime(long time){
		Date date = new Date(time);
		GregorianCalendar c = (GregorianCalendar) GregorianCalendar.getInstance();
		c.setTime(date);
		int year = c.get(GregorianCalendar.YEAR);
		int month = c.get(GregorianCalendar.MONTH);
		int day = c.get(GregorianCalendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance();  
		now.getTime();
		int today_year = now.get(GregorianCalendar.YEAR);
		int today_month = now.get(GregorianCalendar.MONTH);
		int today = now.get(GregorianCalendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
		String finalTime="";
		if(year==today_year){
			if(month==today_month){
				if(day == today-1){
					finalTime = "昨天" +" "+hourMinuteFormat.format(time);
				}else if(day == today){
					finalTime = "今天" +" "+hourMinuteFormat.format(time);
				}else{
					finalTime = monthDayFormat.format(time);
				}
			}else{
				finalTime = monthDayFormat.format(time);
			}
		}else{
			// Any other year, past or future, gets the full "yyyy-MM-dd HH:mm" form.
			finalTime = sdf.format(time);
		}
		return finalTime;
	}
}
