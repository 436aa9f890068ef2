/*
 * Groups one student's photo attendance records under that student's name and ID.
 */
package com.altetro.rebirth.activity.photoattendance.po;

import java.util.List;

/**
 * 拍照考勤信息
 *
 */

public class PhotoAttendanceInfo {

    public String studentName;

    public String studentId;

    public List<PhotoAttendanceRecord> attendRecordList;

    public void setAttendRecordList(List<PhotoAttendanceRecord> attendRecordList) {
        this.attendRecordList = attendRecordList;
    }
}
