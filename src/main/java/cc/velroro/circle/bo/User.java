/*
 * Stores an account record (numeric id, codes, name, password, referee, invite link and a packed
 * rights string) and converts it to and from JSON through JSONUtil.JsonParsable. parse assigns
 * every field except level from keys such as ID and CODE. toJson writes the same keys back,
 * removing each key whose value is empty so that a reused JSONObject keeps no stale entry.
 * hasUserRight, isConferenceEnabled, getVipLevel and getConfMember decode the rights string on
 * demand, and setUserRight builds it in the format they read.
 */
package cc.velroro.circle.bo;

import android.text.TextUtils;

import com.velroro.common.util.DeviceInfo;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements JSONUtil.JsonParsable{

	private int id;
	private String code; // 最新usercode
	private String userNumber;
	private String userName;
	private String password;
	private int level;
	private String referee;//保存推荐人的usercode
	private String userRight;
	private String userId;
	private String inviteUrl;
	private String inviteDesc;

	public User() {
	}

	/**
	 * Fills the object at construction and throws JSONException if ID is present but cannot be
	 * read as an int.
	 */
	public User(JSONObject jsonData) throws JSONException {
		parse(jsonData);
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}

	public String getInviteDesc() {
		return inviteDesc;
	}

	public void setInviteDesc(String inviteDesc) {
		this.inviteDesc = inviteDesc;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		this.id = json.has("ID") ? json.getInt("ID") : 0;
		this.code = json.has("newCODE") ? json.getString("newCODE") : null;
		this.userNumber = json.has("CODE") ? json.getString("CODE") : null;
		this.userName = json.has("NAME") ? json.getString("NAME") : null;
		this.password = json.has("PASSWORD") ? json.getString("PASSWORD") : null;
		this.userId = json.has("USERID") ? json.getString("USERID") : null;
		this.setReferee(json.has("referee")?json.getString("referee"):null);
		this.userRight = json.has("userright") ? json.getString("userright") : null;	
		// When absent, the invite fields default to an empty string rather than null, unlike the
		// other string fields.
		this.inviteUrl = json.has("invite_url") ? json.getString("invite_url") : "";
		this.inviteDesc = json.has("invite_friend_info") ? json.getString("invite_friend_info") : "";
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		// ID is always written, as a string, even when it is 0; the other keys are written only
		// when non-empty.
		json.put("ID", String.valueOf(id));
		if (TextUtils.isEmpty(code)) {
			json.remove("newCODE");
		} else {
			json.put("newCODE", code);
		}
		if (TextUtils.isEmpty(userNumber)) {
			json.remove("CODE");
		} else {
			json.put("CODE", userNumber);
		}
		if (TextUtils.isEmpty(userName)) {
			json.remove("NAME");
		} else {
			json.put("NAME", userName);
		}
		if (TextUtils.isEmpty(password)) {
			json.remove("PASSWORD");
		} else {
			json.put("PASSWORD", password);
		}
		if (TextUtils.isEmpty(userId)) {
			json.remove("USERID");
		} else {
			json.put("USERID", userId);
		}
		if (TextUtils.isEmpty(getReferee())) {
			json.remove("referee");
		} else {
			json.put("referee", getReferee());
		}
		if (TextUtils.isEmpty(userRight)) {
			json.remove("userright");
		} else {
			json.put("userright", userRight);
		}
		if (TextUtils.isEmpty(inviteUrl)) {
			json.remove("invite_url");
		} else {
			json.put("invite_url", inviteUrl);
		}
		if (TextUtils.isEmpty(inviteDesc)) {
			json.remove("invite_friend_info");
		} else {
			json.put("invite_friend_info", inviteDesc);
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * True for any non-null rights string, even an empty one.
	 */
	public boolean hasUserRight() {
		return userRight != null;
	}

	public boolean isConferenceEnabled() {
		// Only a string beginning with conf=1 counts; setUserRight puts conf first, so a string it
		// builds with conference true passes this check.
		return userRight == null ? false : userRight.startsWith("conf=1");
	}

	public int getVipLevel() {
		// Reads the last character as a single digit; for "conf=1;confmember=5;vip=3" it returns
		// 3.
		return TextUtils.isEmpty(userRight) ? 0 : Integer.parseInt(userRight.substring(userRight.length() - 1));
	}

	public int getConfMember() {
		return TextUtils.isEmpty(userRight) ? 0 : DeviceInfo.parseIntBetween(userRight, "confmember", ";", 0);
	}

	public void setUserRight(boolean conference, int vip, int confMember) {
		// For conference true, vip 3 and confMember 5, this builds "conf=1;confmember=5;vip=3";
		// vip goes last because getVipLevel reads the final character.
		this.userRight = "conf=" + (conference ? 1 : 0) + ";confmember=" + confMember + ";vip=" + vip;
	}

	public void clearUserRight() {
		this.userRight = null;
	}

	public String getReferee() {
		return referee;
	}

	public void setReferee(String referee) {
		this.referee = referee;
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", userNumber=" + userNumber + ", name=" + userName + ", password=" + password
				+ ", level=" + level + ", referee=" + referee + ", userRight=" + userRight + ", userid=" + userId
				+ ", inviteUrl=" + inviteUrl + ", inviteDesc=" + inviteDesc + "]";
	}

}
