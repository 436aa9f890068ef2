/*
 * Groups the contacts of one class or list section, keeping a general member list plus separate
 * teacher and parent lists.
 */
package com.altetro.rebirth.bean;

import java.util.List;

public class ContactInfo {

	public String  userType;
	
	public String className;

	public boolean isGroup;

	public boolean isShowLine;

	public List<Member> memberList;

	public List<Member> teacherList;

	public List<Member> parentList;

	public String classLeaderUserId;
	
	public String classId;//班级id

	public String memberNum;

	public ContactInfo() {

	}

	/**
	 * Fills only memberList; teacherList, parentList, classId and memberNum stay null until set
	 * separately.
	 */
	public ContactInfo(String userType, String className, boolean isGroup, boolean isShowLine, List<Member> memberList) {
		this.userType = userType;
		this.className = className;
		this.isGroup = isGroup;
		this.isShowLine = isShowLine;
		this.memberList = memberList;
	}

	public void setTeacherList(List<Member> teacherList) {
		this.teacherList = teacherList;
	}

	public void setParentList(List<Member> parentList) {
		this.parentList = parentList;
	}

}
