/*
 * Serializable chat group record with name, avatar, id, member limit, two type fields, owner and
 * an optional classId.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class EMGroup implements Serializable {

	public String groupname;

	public String groupAvatar;

	public String groupId;

	// 已加入的群不用设置，有群成员列表的时候设置
	public int maxusers;
	
	public int groupType;	
	public int type;

	public boolean isShowType;

	public String owner;
	
	public String classId;//班级ID，如果非空即表示为班级群

	/**
	 * Prints every field, starting with groupId rather than the declaration order.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EMGroup{");
		sb.append("groupId='").append(groupId).append('\'');
		sb.append(", groupname='").append(groupname).append('\'');
		sb.append(", groupAvatar='").append(groupAvatar).append('\'');
		sb.append(", owner='").append(owner).append('\'');
		sb.append(", maxusers=").append(maxusers);
		sb.append(", groupType=").append(groupType);
		sb.append(", type=").append(type);
		sb.append(", isShowType=").append(isShowType);
		sb.append(", classId='").append(classId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
