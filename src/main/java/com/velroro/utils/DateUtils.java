/*
 * Builds list-style date labels from the context's strings. getDateText tries minute-based
 * relative text first, then the day offset from daysAgo, then a date with or without the year.
 * getMonthText and getDayText give single parts of a date.
 */
package com.velroro.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the lists show them: relative to now where that is shorter. */
public class DateUtils {
    private final Context context;

    public DateUtils(Context context) {
        this.context = context;
    }

    /** Just now, n minutes ago, today/yesterday with the time, else the date. */
    public String getDateText(Date date) {
        // Integer division truncates, so 59.9 minutes ago counts as 59; a future date gives a
        // negative value and skips both minute branches.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes >= 0 && minutes < 1) {
            return context.getString(R.string.date_just_now);
        }
        if (minutes >= 0 && minutes < 60) {
            return context.getString(R.string.date_minutes_ago, minutes);
        }
        int days = daysAgo(date);
        String time = format("HH:mm", date);
        if (days == 0) {
            return context.getString(R.string.format_today_2) + " " + time;
        }
        if (days == 1) {
            return context.getString(R.string.format_yestertoday_2) + " " + time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is shown only when it differs from the current year.
        return format(now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd", date);
    }

    /** Today or yesterday as a word, otherwise the month number. */
    public String getMonthText(Date date) {
        int days = daysAgo(date);
        if (days == 0) {
            return context.getString(R.string.format_today_2);
        }
        if (days == 1) {
            return context.getString(R.string.format_yestertoday_2);
        }
        return format("M", date);
    }

    public String getDayText(Date date) {
        return format("d", date);
    }

    /** A yyyy-MM-dd text split into year, month and day. */
    public String[] getDate(String text) {
        // trim removes surrounding spaces; the parts are not checked, so a malformed text gives
        // whatever split yields.
        return text == null ? null : text.trim().split("-");
    }

    /**
     * Steps a copy of the date forward one day at a time until its year and day of year reach
     * today's, and stops after the second step. It returns 0 for a date on today's day, 1 for the
     * day before (a year end takes a single step too) and 2 for earlier days.
     */
    private static int daysAgo(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = 0;
        while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            if (++days > 1) {
                break;
            }
        }
        return days;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
