/*
 * Serializable, mutable description of one group: identifiers, name, member count, update time,
 * type, founder, permission flags and portrait URLs. Subclasses can reach most fields directly
 * because they are protected; id, groupType and isActiveShare are private and go through
 * accessors.
 */
package cc.velroro.circle.bo;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	public static int NO_UPDATE = -1;
	/**
	 * Numeric id kept separate from the string groupId; the copy constructor copies both.
	 */
	private int id;
	protected String groupId;
	protected String name;
	protected int memberCount;
	protected String updateTime;
	private String groupType;
	protected String founderId;
	/**是否允许普通成员邀请人加入 0-不允许，1-允许*/
	protected int isAllowAddMember = 1;
	/**是否对普通成员通知消息 0-不允许，1-允许*/
	protected int isMessageNotify = 1;
	/**
	 * Defaults to 0, while the two flags above default to 1.
	 */
	private int isActiveShare = 0;
	protected String portraitUrl;
	protected String portraitThumbnailUrl;
	protected int groupExtendsType = 0;
	
	
	/**
	 * Leaves every field at its declared default: isAllowAddMember and isMessageNotify at 1,
	 * isActiveShare and groupExtendsType at 0, and the rest at null or 0.
	 */
	public GroupInfo() {
	}
	/**
	 * Copies only id, groupId, name, memberCount, updateTime and groupType from the source.
	 * founderId and the portrait URLs stay null, and the four flags take their declared defaults,
	 * so copying a group whose isAllowAddMember is 0 gives a copy with 1. A null argument throws
	 * NullPointerException.
	 */
	public GroupInfo(GroupInfo groupInfo) {
		this.id = groupInfo.id;
		this.groupId = groupInfo.groupId;
		this.name = groupInfo.name;
		this.memberCount = groupInfo.memberCount;
		this.updateTime = groupInfo.updateTime;
		this.groupType = groupInfo.groupType;
	}
	
	public int getGroupExtendsType() {
		return groupExtendsType;
	}
	public void setGroupExtendsType(int groupExtendsType) {
		this.groupExtendsType = groupExtendsType;
	}
	public String getFounderId() {
		return founderId;
	}
	public void setFounderId(String founderId) {
		this.founderId = founderId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getGroupType() {
		return groupType;
	}
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
	public int getIsAllowAddMember() {
		return isAllowAddMember;
	}
	public void setIsAllowAddMember(int isAllowAddMember) {
		this.isAllowAddMember = isAllowAddMember;
	}
	public int getIsMessageNotify() {
		return isMessageNotify;
	}
	public void setIsMessageNotify(int isMessageNotify) {
		this.isMessageNotify = isMessageNotify;
	}
	public int getIsActiveShare() {
		return isActiveShare;
	}
	public void setIsActiveShare(int isActiveShare) {
		this.isActiveShare = isActiveShare;
	}
	public String getPortraitUrl() {
		return portraitUrl;
	}
	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
	public String getPortraitThumbnailUrl() {
		return portraitThumbnailUrl;
	}
	public void setPortraitThumbnailUrl(String portraitThumbnailUrl) {
		this.portraitThumbnailUrl = portraitThumbnailUrl;
	}
	/**
	 * Lists every field, including those the copy constructor does not copy, so it shows where a
	 * copy differs from its source.
	 */
	@Override
	public String toString() {
		return "GroupInfo [id=" + id + ", groupId=" + groupId + ", name="
				+ name + ", memberCount=" + memberCount + ", updateTime="
				+ updateTime + ", groupType=" + groupType + ", founderId="
				+ founderId + ", isAllowAddMember=" + isAllowAddMember
				+ ", isMessageNotify=" + isMessageNotify + ", isActiveShare="
				+ isActiveShare + ", portraitUrl=" + portraitUrl
				+ ", portraitThumbnailUrl=" + portraitThumbnailUrl
				+ ", groupExtendsType=" + groupExtendsType + "]";
	}
}
