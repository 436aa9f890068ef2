/*
 * Models one group member, with names, phone number, ids, portrait links and a checked flag, and
 * lets it travel between Android components through a Parcel or Java serialization. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order; the Creator
 * simply calls that constructor. Two members are equal when their memberId strings are equal. The
 * alias accessors getUserId, getPhone, getName and getNickName read and write the same fields as
 * the member accessors.
 */
package cc.velroro.circle.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GroupMember implements Parcelable, Serializable {
	private int id; //群成员表ID
	private String groupCode;
	private String groupId; //群联系人表编号
	private String memberName;
	private String memberNumber;
	private String memberId;
	private int cloudcallUser;
	private long contactId;
	private String portraitUrl;
	private String portraitThumbnailUrl;
	private String gender;
	/**
	 * Selection state for list screens, parceled as 1 or 0.
	 */
	private boolean checked = false;
	private String lookUpKey;

	public GroupMember(){
		
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them: five strings, the checked int,
	 * cloudcallUser, contactId as a long, then lookUpKey and gender. The fields id, groupCode,
	 * groupId and role are not parceled and keep their defaults.
	 */
	public GroupMember(Parcel parcel) {
		this.memberId = parcel.readString();
		this.memberName = parcel.readString();
		this.memberNumber=parcel.readString();
		this.portraitUrl = parcel.readString();
		this.portraitThumbnailUrl = parcel.readString();
		// Any stored value other than 1 reads back as false.
		this.checked = parcel.readInt() == 1;
		this.cloudcallUser = parcel.readInt();
		this.contactId = parcel.readLong();
		this.lookUpKey = parcel.readString();
		this.gender = parcel.readString();
	}
	public GroupMember(String name, String phoneNum,int cloudcallUser,boolean isChecked){
		this.memberName = name;
		this.memberNumber = phoneNum;
		this.cloudcallUser = cloudcallUser;
		this.checked = isChecked;
	}

	public final String getLookUpKey() {
		return lookUpKey;
	}

	public final void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public final String getGender() {
		return gender;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final String getMemberName() {
		return memberName;
	}

	public final void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public final String getMemberNumber() {
		return memberNumber;
	}

	public final void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public final int getCloudcallUser() {
		return cloudcallUser;
	}
	
	public final void setCloudcallUser(int isCouldcallUser) {
		this.cloudcallUser = isCouldcallUser;
	}

	public final void setChecked(boolean checked) {
		this.checked = true;
	}

	public final long getContactId() {
		return contactId;
	}

	public final void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public final String getPortraitUrl() {
		return portraitUrl;
	}

	public final void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public final String getGroupId() {
		return groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	public final String getPortraitThumbnailUrl() {
		return portraitThumbnailUrl;
	}

	public final void setPortraitThumbnailUrl(String portraitThumbnailUrl) {
		this.portraitThumbnailUrl = portraitThumbnailUrl;
	}

	// The names the group screens use: a member's user id, phone and (nick)name.
	public final String getUserId() { return memberId; }
	/**
	 * Writes memberId, so it also changes what equals and hashCode compare.
	 */
	public final void setUserId(String userId) { this.memberId = userId; }
	public final String getPhone() { return memberNumber; }
	public final void setPhone(String phone) { this.memberNumber = phone; }
	public final String getName() { return memberName; }
	public final void setName(String name) { this.memberName = name; }
	/**
	 * Name and nickname share memberName, so setting one overwrites the other.
	 */
	public final String getNickName() { return memberName; }
	public final void setNickName(String nickName) { this.memberName = nickName; }

	/** The member's role in the group as the server names it. */
	private String role;

	public final String getRole() { return role; }
	public final void setRole(String role) { this.role = role; }

	public final String getMemberId() {
		return memberId;
	}

	public final void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@Override
	public boolean equals(Object o) {
		if(o ==null)
			return false;
		
		if(o instanceof GroupMember){
			GroupMember other = (GroupMember) o;
			// Only memberId decides equality, so two members with different names or numbers but
			// the same memberId are equal, and a set of members keeps just one of them.
			return this.memberId.equals(other.memberId);
		}
		return false;
	}

	/**
	 * Hashes memberId, as equals compares it; memberId must not be null.
	 */
	@Override
	public int hashCode() {
		return memberId.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "GroupMember [id=" + id + ", groupCode=" + groupCode + ", groupId=" + groupId
				+ ", memberName=" + memberName + ", memberNumber=" + memberNumber + ", memberId=" + memberId 
				+ ", isCloudcallUser=" + cloudcallUser + ", contactId=" + contactId + ", portraitUrl="
				+ portraitUrl + ", portraitThumbnailUrl=" + portraitThumbnailUrl + ", gender=" + gender
				+ ", checked=" + checked + ", lookUpKey=" + lookUpKey
				+ "]";
	}

	/**
	 * Any field added here must be read at the same position in the Parcel constructor, or every
	 * later value shifts.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.memberId);
		parcel.writeString(this.memberName);
		parcel.writeString(this.memberNumber);
		parcel.writeString(this.portraitUrl);
		parcel.writeString(this.portraitThumbnailUrl);   

		parcel.writeInt(this.checked ? 1:0);
		parcel.writeInt(this.cloudcallUser);

		parcel.writeLong(this.contactId);
		parcel.writeString(this.lookUpKey);
		parcel.writeString(this.gender); 
	}

	/**
	 * Raw Creator whose methods return Object; both build GroupMember values, and newArray returns
	 * an array of the requested length with null slots.
	 */
	public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator(){
		
		 // 从Parcel对象中，创建出T对象。  
		 public Object createFromParcel(Parcel source){
			return new GroupMember(source);		
		} 
		// 初始化T[]  
		 public Object[] newArray(int size){
			
			return new GroupMember[size];		
		}
	};


}
