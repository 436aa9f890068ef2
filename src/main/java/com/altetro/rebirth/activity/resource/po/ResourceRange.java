/*
 * Serializable holder for one selectable range entry (type, code, name, area, school), with a
 * selected flag that is set only through the constructor.
 */
package com.altetro.rebirth.activity.resource.po;

import java.io.Serializable;

public class ResourceRange implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int type;
	public String code;
	public String name;
	public String areaCode;
	public String schoolId;
	public boolean hasSelected;
	
	public ResourceRange(int type, String code, String name, String areaCode,String schoolId, boolean hasSelected) {
		super();
		this.type = type;
		this.code = code;
		this.name = name;
		this.areaCode = areaCode;
		this.schoolId = schoolId;
		this.hasSelected = hasSelected;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceRange other = (ResourceRange) obj;
		if (type != other.type)
			return false;
		return true;
	}
	
}
