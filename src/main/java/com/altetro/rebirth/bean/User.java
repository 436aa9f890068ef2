/*
 * Read-only user record holding the id, type, code, name, gender, mobile number and avatar
 * address, all as strings. HomeFragment compares the stored userType with "3" for a teacher and
 * "2" for a parent.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 用户 (登录返回的 user, 已读/未读名单)
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userType;
	private String userCode;
	private String userName;
	private String gender;
	private String mobile;
	private String avatarUrl;

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getGender() {
		return gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
