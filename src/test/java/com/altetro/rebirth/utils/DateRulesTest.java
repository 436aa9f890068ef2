/*
 * Checks DateUtils' day and month bounds, format conversion and relative timestamps, Utils'
 * weekday, id-list, password and phone rules, and NumberConventer's Chinese numerals. Every
 * expected date comes from date() in the default time zone, so the expected millisecond values use
 * the same zone as the code under test.
 */
package com.altetro.rebirth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Date helpers the attendance, leave, dorm and homework screens send to the server, and the form rules. */
public class DateRulesTest {

	/**
	 * Months are one-based here and shifted for Calendar; clear() zeroes seconds and milliseconds,
	 * so two calls for the same minute give equal times.
	 */
	private static Date date(int y, int m, int d, int h, int min) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, min);
		return c.getTime();
	}

	@Test
	public void monthBoundsAndDayStart() {
		Date leapFeb = date(2024, 2, 14, 15, 30);
		assertEquals("20240201", DateUtils.getFirstDayOfMonth(leapFeb));
		assertEquals("20240229", DateUtils.getLastDayOfMonth(leapFeb));
		// A December date checks that the month's end does not roll into the next year.
		assertEquals("20231231", DateUtils.getLastDayOfMonth(date(2023, 12, 1, 0, 0)));
		long dayStart = date(2024, 2, 14, 0, 0).getTime();
		assertEquals(dayStart, DateUtils.getDateBeginTime(leapFeb));
		assertEquals(dayStart, DateUtils.getTimeZero(leapFeb.getTime()));
		assertEquals(dayStart, DateUtils.getTimestampsFromString("20240214", "yyyyMMdd"));
		assertEquals("2024年02月14日", DateUtils.convertDateString("20240214", "yyyyMMdd", "yyyy年MM月dd日"));
		// 86400000 ms is exactly one day, so the same clock time on the following day is expected.
		assertEquals(date(2024, 2, 15, 15, 30), DateUtils.getDateByMulti(leapFeb, 86400000L));
	}

	@Test
	public void relativeTimestamp() {
		long now = System.currentTimeMillis();
		long todayStart = DateUtils.getDateBeginTime(new Date(now));
		// A time from today shows only hours and minutes, one minute before today's start falls on
		// yesterday and gets the "昨天" prefix, and an old time gets the full date.
		assertEquals(DateUtils.timestamp2String(todayStart, "HH:mm"), DateUtils.getTimestampString(todayStart));
		assertEquals("昨天 " + DateUtils.timestamp2String(todayStart - 60000, "HH:mm"),
				DateUtils.getTimestampString(todayStart - 60000));
		assertEquals("2001-03-04 05:06", DateUtils.getTimestampString(date(2001, 3, 4, 5, 6).getTime()));
	}

	@Test
	public void weekdayAndRoleRules() {
		// getWeekOfDate counts Monday as 1 and Sunday as 7.
		assertEquals(1, Utils.getWeekOfDate(date(2024, 1, 1, 9, 0)));  // Monday
		assertEquals(7, Utils.getWeekOfDate(date(2024, 1, 7, 9, 0)));  // Sunday
		// The id must equal a whole comma-separated entry: "3" is not found although the entry
		// "34" contains it.
		assertTrue(Utils.isChargeFlag("34", "12,34,"));
		assertFalse(Utils.isChargeFlag("3", "12,34,"));
		assertTrue(Utils.isPassword("teacher123"));
		assertFalse(Utils.isPassword("12345678"));
		assertFalse(Utils.isPassword("a1"));
		assertTrue(Utils.checkIsPhone("13800000001"));
		assertFalse(Utils.checkIsPhone("1380000000"));
		assertEquals("十二", NumberConventer.converIntToHanzi(12));
		assertEquals("二十", NumberConventer.converIntToHanzi(20));
	}
}
