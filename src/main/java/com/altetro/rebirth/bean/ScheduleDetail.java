package com.altetro.rebirth.bean;

import java.io.Serializable;

public class ScheduleDetail implements Serializable {
//teacher_name	老师名称
	public String teacherName;
//time_interval_title	上课节次名称
	public String timeIntervalTitle;

	public String subjectName;

//	week_number	星期几
	public int weekCode;
	public String courseScheduleId;

//	subject_id	学科id
	public String subjectId;
//	teacher_id	上课老师id

	public String teacharId;
//	begin_time	上课开始时间
	public long beginTime;

//	time_schedule_id	通讯时间表id
	public String timeScheduleId;
	public long endTime;
	public String id;
	public String className;
}
