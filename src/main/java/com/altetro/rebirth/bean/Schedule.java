/*
 * Serializable public-field holder for one timetable slot. Begin, end and modify times are longs,
 * and ids are strings.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * Description : 时间表bean
 *
 */
public class Schedule implements Serializable{

	public String className;

	public String id;

	public String semesterId;
//timeScheduleTitle	上课节数

	public String timeScheduleTitle;
	public long endTime;
	public long modifyTime;

	public long beginTime;
}
