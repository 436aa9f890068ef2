package com.altetro.rebirth.activity.dormattendance.bean;

/**
 * 宿舍实体类
 */
public class DormInfo {

	
	/**
	 * State codes for attendanceState values. StudentDormAdapter compares item.attendState against
	 * the absent and normal codes.
	 */
	public static final int ATTENDANCE_STATE_ABSENT = 0;// 宿舍考勤状态：缺勤
	public static final int ATTENDANCE_STATE_NORMAL = 1;// 宿舍考勤状态：正常
	public static final int ATTENDANCE_STATE_LEAVE = 2;// 宿舍考勤状态：请假
	
	public static final int SEX_UNKNOW = 0;//未知
	public static final int SEX_MALE = 1;//男
	public static final int SEX_FEMALE = 2;//女
	
	public int atndState;//考勤状态
	public int normalTotal;//出勤人数
	public int leaveTotal;//请假人数
	public int notPunchTotal;//缺勤人数
	public int totalPeople;//总人数
	
	public String managerName;
	
	/**
	 * Holds one of the SEX_ codes, where 0 means the dorm is not split by gender.
	 */
	public int dormitoryGender;//宿舍性别，0:不区分，1：男生，2：女生
	public String dormitoryId;//宿舍ID
	public String dormitoryName;//宿舍名称
	
	
	public String statisticDateStr;//考勤时间
}
