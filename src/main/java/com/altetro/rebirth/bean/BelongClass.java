/*
 * Read-only class membership: the class id and name, the member's nickname, role name and role
 * type there, and masterId. No setter or constructor here fills them.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 成员所在的班级
 */
public class BelongClass implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickName;
	private String roleName;
	private String className;
	private String masterId;
	private String roleType;

	public String getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getClassName() {
		return className;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getRoleType() {
		return roleType;
	}
}
