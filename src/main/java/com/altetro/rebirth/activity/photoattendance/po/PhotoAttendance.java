/*
 * Summarises photo attendance for one statistic date: counts of total, normal, abnormal and
 * on-leave students, an attendance rate, and the record groups for each student.
 */
package com.altetro.rebirth.activity.photoattendance.po;

import java.util.List;

/**
 * 拍照考勤
 *
 */

public class PhotoAttendance {

    public long statisticDate;  // 统计日期

    public int totalPeople;  // 总人数

    public int normalTotal;  // 正常数

    public int abnormalTotal;  // 异常数

    public double attendance;  // 考勤率

    public int leaveTotal;  // 请假数

    /**
     * Each entry groups one student's own records.
     */
    public List<PhotoAttendanceInfo> studentAttendRecordList; // 学生考勤记录列表

    public List<PhotoAttendanceInfo> getStudentAttendRecordList() {
        return studentAttendRecordList;
    }

    public void setStudentAttendRecordList(List<PhotoAttendanceInfo> studentAttendRecordList) {
        this.studentAttendRecordList = studentAttendRecordList;
    }
}
