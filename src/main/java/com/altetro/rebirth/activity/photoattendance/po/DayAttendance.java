/*
 * Holds one day's photo attendance records under attendDate. attendDate is a boxed Long, so it can
 * be null.
 */
package com.altetro.rebirth.activity.photoattendance.po;

import java.util.List;

/**
 * 日考勤
 *
 */

public class DayAttendance {

    public Long attendDate;

    public List<PhotoAttendanceRecord> oneDayAttendanceList;

    public void setOneDayAttendanceList(List<PhotoAttendanceRecord> oneDayAttendanceList) {
        this.oneDayAttendanceList = oneDayAttendanceList;
    }
}
