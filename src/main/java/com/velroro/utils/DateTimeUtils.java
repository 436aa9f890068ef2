/*
 * Formats dates and times with fixed patterns in the Chinese locale, and tests whether a date is
 * older than a given number of days.
 */
package com.velroro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Fixed date formats and the cache-age test. */
public class DateTimeUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** True when date lies more than days days in the past. */
    public static boolean checkExpire(Date date, int days) {
        // Multiplying by the long DAY_MS widens days to long, so the product does not overflow
        // int: 3 days is 259,200,000 ms.
        return System.currentTimeMillis() - date.getTime() > days * DAY_MS;
    }

    public static String long2String(long millis, String pattern) {
        return format(pattern, new Date(millis));
    }

    /** A stamp for file names, e.g. 20240131235959. */
    public static String getFullTimeStamp() {
        return format("yyyyMMddHHmmss", new Date());
    }

    /** The day of a date, used to group entries under one header. */
    public static String convertShortTime(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String convertDateToFullDateString(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getChineseDateFormatString(long millis) {
        return format("yyyy年M月d日 HH:mm", new Date(millis));
    }

    public static String getNowTime() {
        return format("HH:mm", new Date());
    }

    /** A length of time given as a Date of that many milliseconds, as m:ss. */
    public static String getDurationTime(Date duration) {
        // The value is rounded to whole seconds and minutes are not capped at 60: 125,400 ms is
        // 125 s, shown as 2:05.
        long seconds = Math.round(duration.getTime() / 1000.0);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static String format(String pattern, Date date) {
        // A new formatter is built per call because SimpleDateFormat keeps mutable state and is
        // not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
