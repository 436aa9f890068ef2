/*
 * OrmLite row for a school. Its fields are public and set directly, and id is the generated row
 * key, separate from schoolId.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 学校 (SchoolDao 缓存, 按 schoolName 查询)
 */
public class SchoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String schoolId;
	@DatabaseField
	public String schoolName;
}
