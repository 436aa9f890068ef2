/*
 * Gathers the arguments of a list request; the fragments fill it from stored preferences and
 * serialize it into the "args" parameter.
 */
package com.altetro.rebirth.activity.material.bean;

/**
 * 类似于请求参数的封装
 */
public class Param {

	public String folderId;
	public String userId;
	public String classId;
	public String token;
	public String schoolId;
	public String auditStatus;

	public Param() {
	}

	/**
	 * auditStatus is not a constructor argument; callers that filter by status set it afterwards.
	 */
	public Param(String token, String userId, String classId, String schoolId) {
		this.token = token;
		this.userId = userId;
		this.classId = classId;
		this.schoolId = schoolId;
	}
}
