/*
 * Read-only appraisal data: private fields with getters only, and Serializable so an instance can
 * go into an Intent extra or a Bundle.
 */
package com.altetro.rebirth.activity.daytoday.bean;

import java.io.Serializable;

/**
 * One daily-performance appraisal of a student, as URL_DAILY_LIST and URL_DAILY_DETAIL return it.
 * appraiseGrade: "1" praise, "2" good, "3" criticism; the dates are timestamps in ms.
 */
public class Day2Day implements Serializable {
	/**
	 * A fixed id, so serialized forms of this class stay compatible as long as its fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String studentId;
	private String studName;
	private String appraiseGrade;
	private String appraiseComment;
	/**
	 * The date the appraisal is for, kept apart from createTime, the moment the record was made.
	 */
	private long appraiseDate;
	private String createUserName;
	private long createTime;

	public String getStudentId() {
		return studentId;
	}

	public String getStudName() {
		return studName;
	}

	public String getAppraiseGrade() {
		return appraiseGrade;
	}

	public String getAppraiseComment() {
		return appraiseComment;
	}

	public long getAppraiseDate() {
		return appraiseDate;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public long getCreateTime() {
		return createTime;
	}
}
