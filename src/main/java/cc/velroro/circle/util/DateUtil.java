/*
 * Compares and formats timestamp strings parsed with the deprecated Date(String) constructor,
 * using shared SimpleDateFormat instances for three display patterns. isTimeDifferenceExceeded
 * relies on minutesBetween, which keeps only the minutes part of an absolute difference.
 * formatRelativeDate picks a pattern by comparing the date's year, month and day with today and
 * with yesterday.
 */
package cc.velroro.circle.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
    private static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat  dateFormat= new SimpleDateFormat("yyyy-MM-dd"); //2013-12-03

    /**
     * 判断与上一条或下一条的时间间隔是否足够大。
     * <p/>
     * 条件：与上一条相差至少1分钟，或与下一条相差至少5分钟（仅比较分钟部分）
     *
     * @param time         当前时间
     * @param timePrevious 上一条
     * @param timeNext     下一条
     * @return true - 满足条件 false - 不满足
     */
    public static boolean isTimeDifferenceExceeded(String time, String timePrevious, String timeNext) {
        // A value of -1 marks a missing neighbour or a parse failure, and it fails both threshold
        // checks.
        long minDiffPrevious = -1;
        long minDiffNext = -1;
        if (timePrevious != null) {
            minDiffPrevious = minutesBetween(time, timePrevious);
        }
        if (timeNext != null) {
            minDiffNext = minutesBetween(time, timeNext);
        }
        if (minDiffPrevious >= 1 || minDiffNext >= 5) {
            return true;
        }
        return false;
    }

    /**
     * Returns only the minutes left over after whole days and hours: a gap of 1 h 3 min gives 3,
     * and exactly 2 h gives 0. If either string cannot be parsed, the result is -1.
     */
    private static long minutesBetween(String time1, String time2) {
        long mi = -1;
        try {
            Date date1 = new Date(time1);
            Date date2 = new Date(time2);

            long time1Long = date1.getTime();
            long time2Long = date2.getTime();

            // The difference is taken as an absolute value, so the order of the arguments does not
            // matter.
            long diff = time1Long < time2Long ? time2Long - time1Long : time1Long - time2Long;
            long day = diff / (3600000 * 24);
            long hour = (diff / 3600000) - day * 24;
            long min = ((diff / 60000)) - day * 24 * 60 - hour * 60;
            mi = min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mi;
    }

    /**
     * 根据相对时间格式化日期：当天显示“HH:mm”，昨天显示“MM-dd HH:mm:ss”，
     * 当年其他日期显示“yyyy-MM-dd HH:mm:ss”，其余返回null。
     */
    public static String formatRelativeDate(String timestamp) {
        try {
            Date date = new Date(timestamp);
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            // getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH, so the two
            // sets of fields line up.
            if (today.get(Calendar.YEAR) == date.getYear() + 1900 && today.get(Calendar.MONTH) == date.getMonth()
                    && today.get(Calendar.DATE) == date.getDate()) {
                return timeFormat.format(date);
            } else if (yesterday.get(Calendar.YEAR) == date.getYear() + 1900
                    && yesterday.get(Calendar.MONTH) == date.getMonth()
                    && yesterday.get(Calendar.DATE) == date.getDate()) {
                return monthDayTimeFormat.format(date);
            } else if (today.get(Calendar.YEAR) == date.getYear() + 1900) {
                return fullDateTimeFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing throws and for dates outside the current year. Yesterday's date is
        // the exception, since it is matched first even across New Year.
        return null;
    }
}
