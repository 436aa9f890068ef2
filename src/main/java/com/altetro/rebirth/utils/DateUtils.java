/*
 * Converts between Date objects, millisecond timestamps and text, always with Locale.CHINA and the
 * device's default time zone. Parsing goes through stringToDate, and the other methods turn its
 * null on failure into 0 or the unchanged input. Day boundaries come from getDateBeginTime, which
 * getTimeZero and getTimestampString build on.
 */
package com.altetro.rebirth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类 (时间戳为毫秒)
 */
public class DateUtils {

	public static String dateToString(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	public static String timestamp2String(long timestamp, String format) {
		return dateToString(new Date(timestamp), format);
	}

	/** 解析失败返回 null */
	public static Date stringToDate(String s, String format) {
		try {
			// A null string or pattern throws NullPointerException, which is caught like a parse
			// failure, so callers only ever see null.
			return new SimpleDateFormat(format, Locale.CHINA).parse(s);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/** 解析失败返回 0 */
	public static long getTimestampsFromString(String s, String format) {
		Date date = stringToDate(s, format);
		// 0 is also a real timestamp (the epoch), so callers can't tell a failed parse from it.
		return date == null ? 0 : date.getTime();
	}

	/** 日期串换格式, 例 "20240105" yyyyMMdd -> "2024年01月05日"; 解析失败返回原串 */
	public static String convertDateString(String s, String fromFormat, String toFormat) {
		Date date = stringToDate(s, fromFormat);
		return date == null ? s : dateToString(date, toFormat);
	}

	/** 当月第一天 yyyyMMdd */
	public static String getFirstDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return dateToString(c.getTime(), "yyyyMMdd");
	}

	/** 当月最后一天 yyyyMMdd */
	public static String getLastDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// getActualMaximum follows the month and leap years: for a February in a leap year it
		// gives 29, so the day part becomes 29.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateToString(c.getTime(), "yyyyMMdd");
	}

	/** 当天0点的时间戳 */
	public static long getDateBeginTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 时间戳所在天0点的时间戳 */
	public static long getTimeZero(long timestamp) {
		return getDateBeginTime(new Date(timestamp));
	}

	/** date 加上 millis 毫秒 */
	public static Date getDateByMulti(Date date, long millis) {
		return new Date(date.getTime() + millis);
	}

	/** 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 其余 "yyyy-MM-dd HH:mm" */
	public static String getTimestampString(long timestamp) {
		long today = getDateBeginTime(new Date());
		Calendar c = Calendar.getInstance();
		// The current year is read before c is moved to timestamp, so the third case compares
		// against this year.
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(timestamp);
		if (timestamp >= today && timestamp < today + 86400000L) {
			return timestamp2String(timestamp, "HH:mm");
		} else if (timestamp >= getDateBeginTime(new Date(today - 1)) && timestamp < today) {
			return "昨天 " + timestamp2String(timestamp, "HH:mm");
		} else if (c.get(Calendar.YEAR) == year) {
			return timestamp2String(timestamp, "MM-dd HH:mm");
		}
		return timestamp2String(timestamp, "yyyy-MM-dd HH:mm");
	}
}
