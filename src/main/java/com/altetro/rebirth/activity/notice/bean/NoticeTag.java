/*
 * Serializable tag with a name, id and label type, where two tags count as equal when their ids
 * match, including when both ids are null.
 */
package com.altetro.rebirth.activity.notice.bean;

import java.io.Serializable;

public class NoticeTag implements Serializable {

	private static final long serialVersionUID = -911792976574740189L;

	public String name;
	public String id;
	public String labelType;


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			NoticeTag other = (NoticeTag) obj;
			// When the ids differ, super.equals compares identity, which already failed above, so
			// the result is false.
			if (id == null ? other.id != null : !id.equals(other.id)) {
				return super.equals(obj);
			}
			return true;
		}
	}



}
