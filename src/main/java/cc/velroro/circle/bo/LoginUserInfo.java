/*
 * Holds the result of a login response: the user id plus a nested UserInfo profile. The
 * constructor creates an empty UserInfo so that BUILDER can fill it in place through getUserInfo.
 * The parser reads userid, telnumber and region unconditionally and copies every other profile key
 * only when the JSON has it.
 */
package cc.velroro.circle.bo;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserInfo implements ResultData {
	private UserInfo userInfo;
	private String userId;

	/**
	 * Both toString and BUILDER dereference userInfo, so it starts non-null; passing null to
	 * setUserInfo would make toString throw.
	 */
	public LoginUserInfo() {
		userInfo = new UserInfo();
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "LoginUserInfo [userInfo=" + this.userInfo.toString()
				+ ", userId=" + userId + "]";
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	// json解析器
	public static final DataParser BUILDER = new DataParser() {
		@Override
		public Object parse(JSONObject json) throws JSONException {
			LoginUserInfo result = new LoginUserInfo();
			// optString returns an empty string for a missing key instead of throwing, so these
			// three values are never null after parsing.
			result.setUserId(json.optString("userid"));
			UserInfo userInfo = result.getUserInfo();
			userInfo.setPhonenum(json.optString("telnumber"));
			// Keys and setter names differ in several places below: sb feeds weibo, hometown feeds
			// countryside, iconurl feeds the portrait, and invite_friend_info feeds the invite
			// description.
			userInfo.setRegion(json.optString("region"));
			// 以下都是可选字段
			if (json.has("name")) {
				userInfo.setName(json.optString("name"));
			}
			if (json.has("nickname")) {
				userInfo.setNickname(json.optString("nickname"));
			}
			if (json.has("gender")) {
				userInfo.setGender(json.optString("gender"));
			}

			if (json.has("birthday")) {
				userInfo.setBirthday(json.optString("birthday"));
			}

			if (json.has("email")) {
				userInfo.setEmail(json.optString("email"));
			}

			if (json.has("qq")) {
				userInfo.setQq(json.optString("qq"));
			}

			if (json.has("sb")) {
				userInfo.setWeibo(json.optString("sb"));
			}
			if (json.has("iconurl")) {
				userInfo.setPortrait_url(json.optString("iconurl"));
			}

			if (json.has("smalliconurl")) {
				userInfo.setPortrait_thumbnail_url(json
						.optString("smalliconurl"));
			}
			// optInt yields 0 when the value cannot be read as a number, where UserInfo's own
			// parser would throw.
			if (json.has("userLevel")) {
				userInfo.setVipLevel(json.optInt("userLevel"));
			}

			// The userid value goes both to this object's userId and to the profile's IMSDK number
			// field.
			if (json.has("userid")) {
				userInfo.setIMSDKnumber(json.optString("userid"));
			}
			if (json.has("facebook")) {
				userInfo.setFacebook(json.optString("facebook"));
			}
			if (json.has("twitter")) {
				userInfo.setTwitter(json.optString("twitter"));
			}
			if (json.has("remark")) {
				userInfo.setRemark(json.optString("remark"));
			}
			if (json.has("note")) {

				userInfo.setNote(json.optString("note"));
			}

			if (json.has("blood_type")) {
				userInfo.setBlood(json.optString("blood_type"));
			}
			if (json.has("affective_state")) {
				userInfo.setEmotionStatus(json.optString("affective_state"));
			}
			if (json.has("constellation")) {

				userInfo.setConstellation(json.optString("constellation"));
			}

			if (json.has("professiontype")) {

				userInfo.setProfessiontype(json.optString("professiontype"));
			}
			if (json.has("company")) {

				userInfo.setCompany(json.optString("company"));
			}

			if (json.has("school")) {

				userInfo.setSchool(json.optString("school"));
			}
			if (json.has("hometown")) {
				userInfo.setCountryside(json.optString("hometown"));

			}
			if (json.has("hobby")) {

				userInfo.setHobby(json.optString("hobby"));
			}
			if (json.has("topic")) {
				userInfo.setTopic(json.optString("topic"));
			}

			if (json.has("invite_url")) {
				userInfo.setInvite_url(json.optString("invite_url"));
			}

			if (json.has("invite_friend_info")) {
				userInfo.setInvite_desc(json.optString("invite_friend_info"));
			}

			return result;
		}
	};
}
