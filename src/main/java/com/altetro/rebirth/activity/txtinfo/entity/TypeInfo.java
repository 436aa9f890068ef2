/*
 * Serializable article type made of an id and a name, where the name starts as 全部 until it is
 * assigned.
 */
package com.altetro.rebirth.activity.txtinfo.entity;

import java.io.Serializable;

/** 类描述时文类型
 * @category 时文类型
 * */
public class TypeInfo implements Serializable{
	private static final long serialVersionUID = -6409198424360549912L;
	/***typeId*/
	public String id;
	/***类型名称*/
	public String name="全部";
	
	/**
	 * Two instances are equal when they are the same class and their ids are equal. When the ids
	 * differ, the check falls to Object.equals, which is false by then. this.id must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		TypeInfo typeInfo = (TypeInfo) o;
		if (!this.id.equals(typeInfo.id))
			return super.equals(o);
		return true;
	}
	
}
