/*
 * ORMLite row for a child linked to a logged-in user, keyed by the child's userId and tagged with
 * loginUserId and classId.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChildInfo implements Serializable{
	public static final long serialVersionUID = 7836534926286835932L;

	@DatabaseField(id = true)
	public String userId;

	@DatabaseField
	public String userName;

	@DatabaseField
	public String avatarUrl;

	@DatabaseField
	public String loginUserId;// 登录用户Id

	@DatabaseField
	public String classId;

}
