/*
 * Sends account confirmation and user info requests. Each builds a JSON body and sends it through
 * CommonParams, which adds the device parameters and posts it encrypted. It returns the parsed
 * ResponseResult, or null if any step throws.
 */
package cc.velroro.circle.network;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.bo.LoginUserInfo;
import cc.velroro.circle.bo.UserInfo;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseParser;
import com.velroro.common.network.ResponseResult;
import com.velroro.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserApi {
	
	/**
	 * Yields null when the reply has no "userid".
	 */
	private static final ResponseParser<String> USER_ID_PARSER = new ResponseParser<String>() {
		@Override
		public String parse(final JSONObject json) throws JSONException {
			return json.has("userid") ? json.getString("userid") : null;
		}
	};
	/**
	 * optString gives "" when "continue_sign_day" is missing, never null.
	 */
	private static final ResponseParser<String> SIGN_DAY_PARSER = new ResponseParser<String>() {
		@Override
		public String parse(final JSONObject json) throws JSONException {
			return json.optString("continue_sign_day");
		}
	};
	/**
	 * optString gives "" when "purchasedID" is missing.
	 */
	private static final ResponseParser<String> PURCHASE_ID_PARSER = new ResponseParser<String>() {
		@Override
		public String parse(final JSONObject json  ) throws JSONException {
			return json.optString("purchasedID");
		}
	};

	public static ResponseResult confirmAccount(final Context cx, final String userId,
			final String areaCode, final String phoneNumber,
			final String password) {
	
		ResponseResult rst = null;
		try {
			final String url = UrlBuilder.authUrl(cx,
					"/Auth/account/confirmInfo.do");

			final JSONObject body = new JSONObject();
			// A phone number takes precedence over the user id. The area code is prefixed
			// directly, so "1" and "5550100" give "15550100".
			if (!TextUtils.isEmpty(phoneNumber)) {
				body.put("telnumber", areaCode + phoneNumber);
			} else {
				body.put("userid", userId);
			}
			// MD5 is applied to the MD5 of the password.
			body.put("pwd", MD5Util.MD5(MD5Util.MD5(password)));
			
			final JsonRequest2 request = new JsonRequest2(url);
			request.setBody(body);
			
			// Having a body makes CommonParams send this request as encrypted POST JSON.
			return rst = CommonParams.execute(cx, request, LoginUserInfo.BUILDER);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rst;
	}
	
	public static ResponseResult fetchUserInfo(final Context context,
			final String userId, final String startUserId, final String actFlag) {
		
		ResponseResult rst = null;
		try {
			// Built with appUrl, while confirmAccount uses authUrl.
			final String url = UrlBuilder.appUrl(context,
					"/Auth/social/getuserinfo.do");

			final JSONObject body = new JSONObject();
			body.put("userid", userId);
			body.put("requestid", startUserId);
			// circle_count is sent only when actFlag is given.
			if (actFlag != null) {
				body.put("circle_count", actFlag);
			}

			final JsonRequest2 request = new JsonRequest2(url);
			request.setBody(body);	
			// Dispatched through executeWithTag under the tag "info_list".
			return rst = CommonParams.executeWithTag(context, request, UserInfo.BUILDER, "info_list");
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rst;
	}
}
