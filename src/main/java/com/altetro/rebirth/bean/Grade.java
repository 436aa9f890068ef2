/*
 * Read-only department record holding just an id and a name; there are no setters.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 年级/班级 (部门)
 */
public class Grade implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deptId;
	private String deptName;

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}
}
