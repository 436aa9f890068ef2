/*
 * Holds a user's profile (contact details, portraits, social handles and personal traits), builds
 * it from server JSON and turns it into a CloudContact for contact lists. BUILDER creates an
 * instance and runs parseJson, which requires eight keys via getString and copies the others only
 * when present. The invite fields and circle labels are set only through their setters;
 * LoginUserInfo's parser uses those setters for the invite fields. toCloudContact copies the id,
 * name, note, region, phone and portraits, and derives a sort key and an initial letter from the
 * name.
 */
package cc.velroro.circle.bo;

import android.text.TextUtils;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;
import com.velroro.common.util.PinyinUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cc.velroro.circle.bean.CloudContact;

public class UserInfo implements ResultData, Serializable {

	private String phonenum; // 电话号码
	private String name; // 真实姓名
	private String nickname; // 昵称
	private String gender; // 性别
	private String birthday; // 生日
	private String email; // email
	private String qq;
	private String weibo; // 微博
	private String remark;
	private String note; // 备注
	private WeiboInfo weiboInfo;
	private String portraitUrl; // 头像路径
	private String portraitThumbnailUrl; // 头像缩略图路径
	/**
	 * Stays 0 when userLevel is absent.
	 */
	private int vipLevel; // vip等级
	/**
	 * Holds the JSON userid; toCloudContact uses it as the contact's user id.
	 */
	private String imsdkNumber; // IMSDK帐号
	private String facebook; // facebook号
	private String twitter; // twitter号
	private String region; // 位置信息
	private String emotionStatus;// 情感状态
	private String constellation;// 星座
	private String blood;// 血型
	private String job;// 职业
	private String professiontype;// 职业类型
	private String company;// 公司
	private String school;// 学校
	private String hobby;// 兴趣
	private String topic;// 话题
	private String countryside;// 家乡
	private String stature;// 身高
	private String age; // 年龄
	/**
	 * Set only through setCircleLabelList; neither parser fills it.
	 */
	private List<CircleLabel> circleLabelList;
	private String inviteUrl;  //分享注册
	/**
	 * Filled from invite_friend_info by LoginUserInfo's parser; parseJson does not read it.
	 */
	private String inviteDesc;

	public String getInviteUrl() {
		return inviteUrl;
	}

	/**
	 * Several setters use underscore names that differ from their getters, such as setInvite_url
	 * with getInviteUrl and setPortrait_url with getPortrait_url, so search by field when
	 * renaming.
	 */
	public void setInvite_url(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	public String getInviteDesc() {
		return inviteDesc;
	}

	public void setInvite_desc(String inviteDesc) {
		this.inviteDesc = inviteDesc;
	}

	public List<CircleLabel> getCircleLabelList() {
		return circleLabelList;
	}

	public void setCircleLabelList(List<CircleLabel> circleLabelList) {
		this.circleLabelList = circleLabelList;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBlood() {
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getCountryside() {
		return countryside;
	}

	public void setCountryside(String countryside) {
		this.countryside = countryside;
	}

	public String getStature() {
		return stature;
	}

	public void setStature(String stature) {
		this.stature = stature;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getEmotionStatus() {
		return emotionStatus;
	}

	public void setEmotionStatus(String emotionStatus) {
		this.emotionStatus = emotionStatus;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public WeiboInfo getWeiboInfo() {
		return weiboInfo;
	}

	public void setWeiboInfo(WeiboInfo weiboInfo) {
		this.weiboInfo = weiboInfo;
	}

	public String getPortrait_url() {
		return portraitUrl;
	}

	public void setPortrait_url(String portrait_url) {
		this.portraitUrl = portrait_url;
	}

	public String getPortraitThumbnailUrl() {
		return portraitThumbnailUrl;
	}

	public void setPortrait_thumbnail_url(String portrait_thumbnail_url) {
		this.portraitThumbnailUrl = portrait_thumbnail_url;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getIMSDKnumber() {
		return imsdkNumber;
	}

	public void setIMSDKnumber(String imsdkNumber) {
		this.imsdkNumber = imsdkNumber;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getProfessiontype() {
		return professiontype;
	}

	public void setProfessiontype(String professiontype) {
		this.professiontype = professiontype;
	}

	/**
	 * Lists every profile field except the invite link and description.
	 */
	@Override
	public String toString() {
		return "UserInfo [phonenum=" + phonenum + ", name=" + name + ", nickname=" + nickname + ", gender=" + gender
				+ ", birthday=" + birthday + ", email=" + email + ", qq=" + qq + ", weibo=" + weibo + ", weiboInfo="
				+ weiboInfo + ", portrait_url=" + portraitUrl + ", portrait_thumbnail_url=" + portraitThumbnailUrl
				+ ", vipLevel=" + vipLevel + ", imsdknumber=" + imsdkNumber + ", facebook=" + facebook + ", twitter="
				+ twitter + ", remark=" + remark + ", note=" + note + ", region=" + region + ", blood=" + blood
				+ ", job=" + job + ", professiontype=" + professiontype + ", company=" + company + ", school=" + school
				+ ", hobby=" + hobby + ", topic=" + topic + ", countryside=" + countryside + ", stature=" + stature
				+ ", constellation=" + constellation + ", emotionStatus=" + emotionStatus + ", age=" + age
				+ ", circleLabelList=" + circleLabelList + "]";
	}

	// json解析器
	protected UserInfo parseJson(JSONObject json) throws JSONException {

		// These eight keys are required: getString throws JSONException when any is missing, so a
		// response lacking, for example, email fails the whole parse, and the exception propagates
		// out of BUILDER.
		this.setPhonenum(json.getString("telnumber"));
		this.setName(json.getString("name"));
		this.setNickname(json.getString("nickname"));
		this.setGender(json.getString("gender"));
		this.setBirthday(json.getString("birthday"));
		this.setEmail(json.getString("email"));
		this.setQq(json.getString("qq"));
		this.setWeibo(json.getString("sb")); // 不确定是否是微博号
		// 以下都是可选字段
		if (json.has("iconurl")) {
			// Optional keys below leave their fields unchanged when absent, so parsing into a
			// reused instance would keep older values; BUILDER always uses a new one.
			this.setPortrait_url(json.getString("iconurl"));
		}

		// smalliconurl holds the thumbnail and iconurl the full portrait.
		if (json.has("smalliconurl")) {
			this.setPortrait_thumbnail_url(json.getString("smalliconurl"));
		}

		if (json.has("userLevel")) {
			// getInt throws if userLevel is present but not a number, unlike LoginUserInfo's
			// optInt, which falls back to 0.
			this.setVipLevel(json.getInt("userLevel"));
		}

		if (json.has("userid")) {
			this.setIMSDKnumber(json.getString("userid"));
		}
		if (json.has("facebook")) {
			this.setFacebook(json.getString("facebook"));
		}

		if (json.has("twitter")) {
			this.setTwitter(json.getString("twitter"));
		}

		if (json.has("remark")) {
			this.setRemark(json.getString("remark"));
		}

		if (json.has("note")) {
			// remark and note are separate fields, and toCloudContact copies only note.
			this.setNote(json.getString("note"));
		}

		if (json.has("region")) {
			this.setRegion(json.getString("region")); // 位置信息
		}

		if (json.has("affective_state")) {
			this.setEmotionStatus(json.getString("affective_state")); // 情感状态
		}

		if (json.has("region")) {
			this.setRegion(json.getString("region")); // 位置信息
		}

		// height lands in stature; LoginUserInfo's parser never reads this key.
		if (json.has("height")) {
			this.setStature(json.getString("height")); // 身高
		}

		if (json.has("age")) {
			this.setAge(json.getString("age")); // 年龄
		}

		if (json.has("constellation")) {
			this.setConstellation(json.getString("constellation")); // 星座
		}

		if (json.has("gender")) {
			this.setGender(json.getString("gender")); // 性别
		}

		if (json.has("blood_type")) {
			this.setBlood(json.getString("blood_type")); // 血型
		}

		if (json.has("profession")) {
			// profession goes to job, separate from professiontype below; LoginUserInfo's parser
			// reads only professiontype.
			this.setJob(json.getString("profession")); // 职业名称
		}

		if (json.has("professiontype")) {
			this.setProfessiontype(json.getString("professiontype")); // 职业类型
		}
		if (json.has("company")) {
			this.setCompany(json.getString("company")); // 公司
		}

		if (json.has("school")) {
			this.setSchool(json.getString("school")); // 学校
		}
		if (json.has("hometown")) {
			this.setCountryside(json.getString("hometown")); // 家乡
		}
		if (json.has("hobby")) {
			this.setHobby(json.getString("hobby")); // 爱好
		}

		if (json.has("topic")) {
			this.setTopic(json.getString("topic")); // 话题
		}
		// Returns this instance, so a caller gets back the same object it parsed into.
		return this;
	}

	public static final DataParser BUILDER = new DataParser() {

		@Override
		public Object parse(JSONObject json) throws JSONException {
			// A fresh instance per call, so nothing carries over between parses.
			UserInfo userInfo = new UserInfo();
			userInfo.parseJson(json);
			return userInfo;
		}
	};

	/**
	 * Copies contact fields one by one; a null argument throws NullPointerException at the first
	 * getter.
	 */
	public static CloudContact toCloudContact(UserInfo mContact) {
		CloudContact contact = new CloudContact();
		contact.setUserId(mContact.getIMSDKnumber());
		contact.setUsername(mContact.getName());
		contact.setNote(mContact.getNote());
		contact.setRegion(mContact.getRegion());
		contact.setPhoneNumber(mContact.getPhonenum());
		contact.setPortraitUrl(mContact.getPortrait_url());
		contact.setThumbPortraitUrl(mContact.getPortraitThumbnailUrl());
		// The sort key and initial are computed only for a non-empty name; a nameless contact gets
		// neither set.
		if (!TextUtils.isEmpty(contact.getUsername())) {
			// When PinyinUtil returns null, the raw name stands in: for a name "Lee" with a null
			// result, the sort key becomes "Lee Lee" and the initial "L".
			String str = PinyinUtil.toPinyinInitials(contact.getUsername());
			if (str == null) {
				str = contact.getUsername();
			}
			// Putting the initials first makes lists ordered by sort key group names by their
			// initials, with the full name breaking ties.
			contact.setSortKey(str + " " + contact.getUsername());
			// Guards charAt(0) against an empty string coming back from PinyinUtil.
			if (!TextUtils.isEmpty(str)) {
				// Only the first character of the initials is kept, upper-cased, as a one-letter
				// string.
				contact.setUserSpell("" + Character.toUpperCase(str.charAt(0)));
			}

		}
		return contact;

	}
}
