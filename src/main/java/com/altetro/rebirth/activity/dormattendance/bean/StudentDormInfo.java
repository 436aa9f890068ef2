/*
 * Carries one student's dorm attendance record as public fields. attendState follows the
 * ATTENDANCE_STATE codes 0 to 2, and scheduleType follows the period codes 1 to 4.
 * StudentDormAdapter turns both codes into display labels.
 */
package com.altetro.rebirth.activity.dormattendance.bean;

import com.altetro.rebirth.bean.UserInfo;

import java.util.List;

/**
 * 学生实体类
 */
public class StudentDormInfo {
	
	public static final int ATTENDANCE_STATE_EXCEPTION = 0;// 考勤正常状态：异常
	public static final int ATTENDANCE_STATE_NORMAL = 1;// 考勤正常状态：正常
	public static final int ATTENDANCE_STATE_LEAVE = 2;// 考勤正常状态：请假
	
	public static final int ATTENDANCE_PERIOD_MORNING_OUT = 1;//早出
	public static final int ATTENDANCE_PERIOD_NOON_IN = 2;//午进
	public static final int ATTENDANCE_PERIOD_NOON_OUT = 3;//午出
	public static final int ATTENDANCE_PERIOD_NIGHT_IN = 4;//晚归
	
	public String atndInfoId;//学生宿舍考勤表ID
	public String userId;//学生用户ID
	public int attendState;//考勤正常状态：0：异常，1：正常，2：请假
	public String kaoQinUrl;//签到照片URL
	/**
	 * Any value other than the four period constants is shown as unknown by StudentDormAdapter.
	 */
	public int scheduleType;//考勤时段
	/**
	 * Shown as hour and minute only for records in the normal state.
	 */
	public long dbCreateTime;//考勤时间时间戳
	public String userName;//名字
	public long attendanceDate;// 考勤时间
	public String attendanceDateStr;// 考勤时间
	public List<UserInfo> mobileList;
	public void setMobileList(List<UserInfo> mobileList) {
		this.mobileList = mobileList;
	}
	
}
