/*
 * One photo attendance entry: the photo address, the person's name and a timestamp held as a long,
 * all read-only.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 一条拍照考勤 (推送详情)
 */
public class PhotoAttendanceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String kaoQinUrl;
	private String userName;
	private long timeStamp;

	public String getKaoQinUrl() {
		return kaoQinUrl;
	}

	public String getUserName() {
		return userName;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
