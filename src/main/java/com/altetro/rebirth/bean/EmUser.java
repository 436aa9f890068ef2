/*
 * ORMLite row for one chat list entry, a person or a group, belonging to a logged-in user. The
 * string primary key joins userId with the numeric type, so one userId can have one row per type.
 * Both constructors derive subType from type: type 0 gives individual, and every other type gives
 * group.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class EmUser implements Serializable{
	// 消息列表界面使用
	public static final int TYPE_EMUSER_INDIVIDUAL = 0;
	public static final int TYPE_EMUSER_GROUP = 1;
	public static final int TYPE_EMUSER_CLASS = 2; //列表中不再使用

	//在老师通讯录中,单聊中的班级群聊和自建群使用
	public static final int SUBTYPE_INDIVIDUAL = 0;
	public static final int SUBTYPE_GROUP = 1;

	/**
	 * Built as userId + type; for example, userId "u1" with type 1 gives the key "u11".
	 */
	@DatabaseField(id = true)
	public String id;

	/**
	 * Indexed column, so queries filtering on userId can use the index instead of a full scan.
	 */
	@DatabaseField(index = true)
	public String userId;

	@DatabaseField
	public String nickName;

	@DatabaseField
	public String avatar;

	@DatabaseField
	public int type;//聊天类型，0，个人，1,群组，2，班级

	@DatabaseField
	public boolean isOwner;//是否群主 1表示是，0表示否

	@DatabaseField
	public String loginUserId;// 登录用户Id

	@DatabaseField
	public int subType; //在老师通讯录中,单聊中的班级群聊和自建群使用，0，个人，1,群组,其他自定义

	//type==2时代代表该EmUser为班级信息，且classId和userId一致。
	//type==其他值时，上述两者一般不同，当诸如对老师和家长来说，同一个班级可能存在多份EmUser的关联信息。
	//上层有效的EmUser中subType使用 代表是否离开班级/群
	@DatabaseField
	public String classId;//假设1家长有3个孩子，可能属于3个不同班级，那么聊天时，必须保证家长在同一班级内才可聊天

	/**
	 * ORMLite needs this no-argument constructor to build rows when reading.
	 */
	public EmUser() {

	}

	/**
	 * loginUserId is left null here and has to be set before the row is tied to a login user.
	 */
	public EmUser(String userId, String nickName, String avatar, int type, boolean isOwner, String classId) {
		this.id = userId + type;
		this.userId = userId;
		this.nickName = nickName;
		this.avatar = avatar;
		this.type = type;
		this.isOwner = isOwner;
		// Type 0 maps to SUBTYPE_INDIVIDUAL; types 1, 2 or any other value map to SUBTYPE_GROUP.
		if (type == TYPE_EMUSER_INDIVIDUAL) {
			this.subType = EmUser.SUBTYPE_INDIVIDUAL;
		} else {
			this.subType = EmUser.SUBTYPE_GROUP;
		}
		this.classId = classId;
	}

	/**
	 * Same as the other constructor, except that classId also stays null.
	 */
	public EmUser(String userId, String nickName, String avatar, int type, boolean isOwner) {
		this.id = userId + type;
		this.userId = userId;
		this.nickName = nickName;
		this.avatar = avatar;
		this.type = type;
		this.isOwner = isOwner;
		if (type == TYPE_EMUSER_INDIVIDUAL) {
			this.subType = EmUser.SUBTYPE_INDIVIDUAL;
		} else {
			this.subType = EmUser.SUBTYPE_GROUP;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("EmUser{");
		sb.append("id='").append(id).append('\'');
		sb.append(", userId='").append(userId).append('\'');
		sb.append(", nickName='").append(nickName).append('\'');
		sb.append(", avatar='").append(avatar).append('\'');
		sb.append(", type=").append(type);
		sb.append(", isOwner=").append(isOwner);
		sb.append(", loginUserId='").append(loginUserId).append('\'');
		sb.append(", subType=").append(subType);
		sb.append(", classId='").append(classId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
