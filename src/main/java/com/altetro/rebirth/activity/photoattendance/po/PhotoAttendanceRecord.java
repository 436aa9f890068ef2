/*
 * Describes one photo attendance event for a student: its time as text and as milliseconds, its
 * schedule slot, its status, and an image URL. attendScheduleType takes the SHEDULE_TYPE values
 * and attendanceStateType takes the STATUS values.
 */
package com.altetro.rebirth.activity.photoattendance.po;

/**
 * 拍照考勤记录
 *
 */

public class PhotoAttendanceRecord {

    /*
    * shedule_type":"考勤记录数组类型：0:异常(显示上下午)，1:上午进校，2:上午离校，3:下午进校，4:下午离校',
    * */
    public static final int SHEDULE_TYPE_ABNORMAL = 0;

    public static final int SHEDULE_TYPE_MORNING_IN = 1;

    public static final int SHEDULE_TYPE_MORNING_OUT = 2;

    public static final int SHEDULE_TYPE_AFTERNOON_IN = 3;

    public static final int SHEDULE_TYPE_AFTERNOON_OUT = 4;

    /**
     * The night slots 5 and 6 extend the 0 to 4 schedule codes listed in the comment above.
     */
    public static final int SHEDULE_TYPE_NIGHT_IN = 5;

    public static final int SHEDULE_TYPE_NIGHT_OUT = 6;

    /*
    * attendance_state_type可以是1：正常；2：缺考；3：迟到；4：早退。
    * */

    public static final int STATUS_NORMAL = 1;  // 正常

    public static final int STATUS_ABSENT = 2;  // 缺考

    public static final int STATUS_LATE = 3;  // 迟到

    public static final int STATUS_LEAVE_EARLY = 4;  // 早退

    public String recoreId;  // 考勤ID

    public String studentName;  // 学生名称

    public String studentId;  // 学生ID

    public String attendanceDateStr;   // 考勤时间

    public String attendanceState;  // 考勤状态： 正常，缺考，迟到，早退

    public int attendanceStateType;  // 考勤状态类型

    public int attendScheduleType;   // 考勤统计类型

    public long attendTime;  // 考勤时间（毫秒数）

    public String imageUrl;
}
