/*
 * Subject whose identity is only its subjectId, so sets, maps and list lookups treat two objects
 * with the same id as one subject.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 科目; 同一 subjectId 即同一科目
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String subjectId;
	public String subjectDetailName;

	public String getSubjectId() {
		return subjectId;
	}

	@Override
	public boolean equals(Object o) {
		// subjectDetailName is ignored: two subjects with the same id but different names are
		// equal.
		return o instanceof Subject && subjectId != null && subjectId.equals(((Subject) o).subjectId);
	}

	@Override
	public int hashCode() {
		return subjectId == null ? 0 : subjectId.hashCode();
	}
}
