/*
 * Holds one account role (user type, class, child, role and school), stored through ORMLite and
 * kept in memory with a list of taught subjects. equals treats two roles as the same account
 * exactly when userType, classId, childUserId, roleId and schoolId match. These are the same five
 * fields the five-argument constructor sets. Two values both count as matching when Utils.isEmpty
 * is true for each. id, names, grade, area and teachingList play no part in equality.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 角色信息
 */
public class RoleInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * generatedId lets ORMLite assign the key on insert, so a new instance can leave id at 0.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String userId; // 教师userId
	@DatabaseField
	public String userType; // 教师:22, 家长:23
	@DatabaseField
	public String userName;
	@DatabaseField
	public String childUserId; // 学生usreId
	@DatabaseField
	public String childUserName;
	@DatabaseField
	public String classId;
	@DatabaseField
	public String className;
	@DatabaseField
	public String schoolId;
	@DatabaseField
	public String schoolName;
	@DatabaseField
	public String gradeId;
	@DatabaseField
	public String gradeName;
	@DatabaseField
	public String areaCode;
	@DatabaseField
	public int isClassLeader; // 1:班长, 0:非班长
	@DatabaseField
	public String roleId;

	/**
	 * Not annotated as a database field, so ORMLite does not persist it with the role row.
	 */
	public List<TeachSubject> teachingList;

	public RoleInfo() {
	}

	/**
	 * Sets only the five fields that equals compares, which is enough to build a probe for
	 * matching against stored roles.
	 */
	public RoleInfo(String userType, String classId, String childUserId,
			String roleId, String schoolId) {
		this.userType = userType;
		this.classId = classId;
		this.childUserId = childUserId;
		this.roleId = roleId;
		this.schoolId = schoolId;
	}

	public List<TeachSubject> getTeachingList() {
		return teachingList;
	}

	public void setTeachingList(List<TeachSubject> teachingList) {
		this.teachingList = teachingList;
	}

	/**
	 * 判断2个账号信息是否重复
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			if (o == null) {
				return false;
			} else {
				if (!(o instanceof RoleInfo)) {

					return false;
				} else {
					RoleInfo role2 = (RoleInfo) o;
					// userType passes if both sides are empty, or if this side is non-empty and
					// equal to the other.
					if ((!Utils.isEmpty(userType) || !Utils
							.isEmpty(role2.userType))
							&& (Utils.isEmpty(userType) || !userType
									.equals(role2.userType))) {

						return false;
					}
					// The same empty-or-equal rule as for userType. Example: classId "c1" against
					// null fails, because "c1".equals(null) is false, and the method returns
					// false.
					if ((Utils.isEmpty(classId) && Utils.isEmpty(role2.classId))
							|| (!Utils.isEmpty(classId) && classId
									.equals(role2.classId))) {

					} else {

						return false;
					}
					if ((Utils.isEmpty(childUserId) && Utils
							.isEmpty(role2.childUserId))
							|| (!Utils.isEmpty(childUserId) && childUserId
									.equals(role2.childUserId))) {

					} else {

						return false;
					}
					if ((Utils.isEmpty(roleId) && Utils.isEmpty(role2.roleId))
							|| (!Utils.isEmpty(roleId) && roleId
									.equals(role2.roleId))) {

					} else {
						return false;
					}
					if ((Utils.isEmpty(schoolId) && Utils
							.isEmpty(role2.schoolId))
							|| (!Utils.isEmpty(schoolId) && schoolId
									.equals(role2.schoolId))) {

					} else {

						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Includes teachingList, whose elements print with TeachSubject's default Object text.
	 */
	@Override
	public String toString() {
		return "RoleInfo{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", userType='" + userType + '\'' +
				", userName='" + userName + '\'' +
				", childUserId='" + childUserId + '\'' +
				", childUserName='" + childUserName + '\'' +
				", classId='" + classId + '\'' +
				", className='" + className + '\'' +
				", schoolId='" + schoolId + '\'' +
				", schoolName='" + schoolName + '\'' +
				", gradeId='" + gradeId + '\'' +
				", gradeName='" + gradeName + '\'' +
				", areaCode='" + areaCode + '\'' +
				", isClassLeader=" + isClassLeader +
				", roleId='" + roleId + '\'' +
				", teachingList=" + teachingList +
				'}';
	}
}
