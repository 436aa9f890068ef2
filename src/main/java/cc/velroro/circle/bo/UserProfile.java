/*
 * Mutable holder for a user's profile: gender as an int, birthday, location, hometown, job,
 * school, signature, remark, visibility, level and state. The fields declared after the methods
 * are still ordinary instance fields. Each field starts at its Java default (null, 0 or false)
 * until something assigns it.
 */
package cc.velroro.circle.bo;

/**
 * 用户资料信息类
 */
public final class UserProfile {
	//!性别
	private int gender;	
	//!出生日期
	private String birthday;	
	//!省份
	private String province;	
	//！城市
	private String city;	
	//！老家
	private String hometown;	
	//!行业
	private String job;
	//！学校
	private String school;
	//！个性签名
	private String signature;
	
	//是否可见
	private boolean visible;
	//等级
	private int level;
	
	
	
	
	
	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Reads the state field declared further down; inside methods, Java allows a field to be used
	 * before its declaration.
	 */
	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final String getRemark() {
		return remark;
	}

	//！备注
	private String remark;
	
	private int state;	
	
	public final void setProvince(String province) {
		this.province = province;
	}

	public final String getProvince() {
		return province;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final String getCity() {
		return city;
	}

	/**
	 * Stored as a plain int with no range check, unlike the string genders held by NearbyUserInfo.
	 */
	public final void setGender(int gender) {
		this.gender = gender;
	}

	public final int getGender() {
		return gender;
	}

	public final void setSchool(String school) {
		this.school = school;
	}

	public final String getBirthday() {
		return birthday;
	}

	public final String getSchool() {
		return school;
	}

	public final String getJob() {
		return job;
	}

	public final String getHometown() {
		return hometown;
	}
}
