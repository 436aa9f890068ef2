/*
 * Request to join a class, holding the applicant's name, role, mobile number and the class name.
 * state is the only field with a setter, so the status code is the only value that can change
 * after the object is built.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 入班申请; state 0待审核 1已拒绝 2已同意
 */
public class Newcomer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String roleName;
	private String mobile;
	private String className;
	private int state;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getClassName() {
		return className;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
