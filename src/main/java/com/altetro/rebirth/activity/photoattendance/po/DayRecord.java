/*
 * Groups one day's photo attendance records under attendDate. attendDate is a primitive long, so
 * it reads 0 when never set.
 */
package com.altetro.rebirth.activity.photoattendance.po;

import java.util.List;

/**
 * 日记录
 *
 */

public class DayRecord {

    public long attendDate;

    public List<PhotoAttendanceRecord> oneDayAttendanceList;

    public void setOneDayAttendanceList(List<PhotoAttendanceRecord> oneDayAttendanceList) {
        this.oneDayAttendanceList = oneDayAttendanceList;
    }
}
