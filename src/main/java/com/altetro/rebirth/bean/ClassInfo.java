/*
 * OrmLite row for one class the logged-in user belongs to, with its school, grade and area code.
 * loginUserId lets one table hold the classes of several users, and ClassDao both queries and
 * deletes by it. The generated id has no getter, so code outside tells rows apart by classId and
 * loginUserId.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 登录用户所在的班级 (ClassDao 缓存, 按 loginUserId 区分)
 */
public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Database row key, separate from classId; every insert gets a new value, so saving the same
	 * class again adds a second row instead of replacing the first.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String classId;
	@DatabaseField
	private String className;
	@DatabaseField
	private String schoolId;
	@DatabaseField
	private String schoolName;
	@DatabaseField
	private String gradeId;
	@DatabaseField
	private String gradeName;
	@DatabaseField
	private String areaCode;
	@DatabaseField
	private String loginUserId;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}
}
