/*
 * Stores one taught subject with ORMLite under a generated id. Equality depends only on classId,
 * not on subject or user.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Description : 教授学科信息
 */
public class TeachSubject implements Serializable {

	private static final long serialVersionUID = 271589537239219715L;

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String subjectId;
	@DatabaseField
	public String subjectName;
	@DatabaseField
	public String classId;
	@DatabaseField
	public String userId;

	/**
	 * Equal when the classId strings match, whatever the subject. Example: math and English
	 * entries both in class "c1" compare equal, so list lookups and removals by equals treat them
	 * as one.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof TeachSubject)) {
			return false;
		}
		TeachSubject subject = (TeachSubject) o;
		if (!subject.classId.equals(classId)) {
			return false;
		}

		return true;
	}
}
