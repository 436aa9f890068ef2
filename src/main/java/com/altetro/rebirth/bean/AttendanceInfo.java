package com.altetro.rebirth.bean;

/**
 * Attendance record; timeStamp is in minutes and timesec in seconds, so convert before comparing
 * the two.
 */
public class AttendanceInfo {

    public long timeStamp; //集成时间戳，分钟为单位
    public long timesec;//时间戳，秒为单位
    public int status;//状态 4/5离校，1/3进入校门

    public String name;//考勤人员姓名，兼容老数据使用
    public String cardNumber;//考勤人员卡号，兼容老数据使用
    public int id;//主键编号，兼容老数据使用
    public int type;//状态 1陪护，2学生，4老师
    public String timetxt;//时间戳text,兼容老数据使用
    public String intDate;//yyyyDDDhh，一般为当天日期，兼容老数据使用
    public String userId;//人员编号
    public String userName;//人员名称
    public String memo;//说明

}
