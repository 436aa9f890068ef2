/*
 * Public-field holder tying a numeric type to its display name and an unread flag.
 */
package com.altetro.rebirth.activity.resource.po;

public class ResourceType {

	public int type;//类型
	public String name;
	public boolean unread;//是否有未读
	public ResourceType(int type, String name, boolean unread) {
		super();
		this.type = type;
		this.name = name;
		this.unread = unread;
	}
}
