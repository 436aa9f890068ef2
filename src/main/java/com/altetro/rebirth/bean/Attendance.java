/*
 * One person's attendance for one day: the person's name, a date string and that day's list of
 * AttendanceInfo records, all read-only.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个人一天的考勤
 */
public class Attendance implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String dateString;
	private List<AttendanceInfo> kaoQingRecord;

	public String getUserName() {
		return userName;
	}

	public String getDateString() {
		return dateString;
	}

	public List<AttendanceInfo> getKaoQingRecord() {
		return kaoQingRecord;
	}
}
