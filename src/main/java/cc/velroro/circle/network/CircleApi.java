/*
 * Wraps each circle endpoint of the app host in a static call that returns the ResponseResult
 * directly rather than through a callback. Every method builds a JSON parameter object, resolves
 * the endpoint with UrlBuilder.appUrl, and puts both in a JsonRequest2. It then hands the request
 * and a parser to one of the CommonParams execute variants. No method throws: any exception is
 * printed and the method returns null, so callers must treat null as a failed request.
 */
package cc.velroro.circle.network;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.bo.CircleType;
import cc.velroro.circle.bo.User;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.network.ResultParser;
import com.velroro.utils.MD5Util;
import com.velroro.utils.map.BaiduLocationUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CircleApi {
	/**
	 * Parser for the create reply. It reads the object under circle_data with CircleInfo.BUILDER
	 * and returns null when that key is absent, so a reply without it carries no circle.
	 */
	private static final DataParser circleInfoParser = new DataParser() {
		@Override
		public final Object parse(JSONObject json) throws JSONException {
			if (json.has("circle_data")) {
				JSONObject circleDataJson = json.getJSONObject("circle_data");
				return CircleInfo.BUILDER.parse(circleDataJson);
			}

			return null;
		}

	};

	/**
	 * 根据名称搜索圈子
	 * 
	 * @param userId
	 *            用户ID，为null时不传
	 * @param circleTypeId
	 *            圈子类型ID
	 * @param labelId
	 *            关键字ID
	 * @param keyword
	 *            查找的关键词，circleTypeId 和 labelId 都小于0时按关键词查找
	 */
	public static ResponseResult searchCircles(Context context, String userId, int circleTypeId, int labelId,
			double currentLon, double currentLat, String keyword) {
		// Stays null if any step below throws, and that null is what the caller gets on failure;
		// every method in this class follows the same pattern.
		ResponseResult responseResult = null;

		try {
			String url = UrlBuilder.appUrl(context, "/Application/circle/searchcircle.do");
			JSONObject params = new JSONObject();
			// With a null userId the key is left out entirely.
			if (userId != null)
				params.put("userid", userId);
			// Coordinates are sent only when BaiduLocationUtil accepts them as a valid position;
			// otherwise the search carries no location.
			if (BaiduLocationUtil.isValidPosition(currentLon, currentLat)) {
				params.put("latitude", currentLat);
				params.put("longitude", currentLon);
			}
			// Type and label are sent as strings and only when positive, and the keyword only when
			// both are negative. Type 3 with label -1 sends type "3" and no text. Both -1 sends
			// only text. Type 0 with label -1 sends none of the three.
			if (circleTypeId > 0)
				params.put("type", circleTypeId + "");
			if (labelId > 0)
				params.put("lable", labelId + "");
			if (circleTypeId < 0 && labelId < 0)
				params.put("text", keyword);
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);

			// Search replies use SEARCH_BUILDER rather than the BUILDER used by the other circle
			// queries.
			ResultParser<?> resultParser = CircleInfo.SEARCH_BUILDER;
			responseResult = CommonParams.execute(context, jsonRequest, resultParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 设置圈子消息通知
	 * 
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子ID
	 * @param flag
	 *            通知标志
	 */
	public static ResponseResult setCircleNotification(Context context, String userId, String circleId, int flag) {
		ResponseResult responseResult = null;

		try {
			String url = UrlBuilder.appUrl(context, "/Application/circle/setcirclenotification.do");
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			params.put("circle_id", circleId);
			// The flag goes out as a JSON number, unlike the ids that searchCircles converts to
			// strings.
			params.put("notific_flag", flag);
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			// No parser is passed, as in the other write calls here (applyAddCircle,
			// reportCircle).
			responseResult = CommonParams.execute(context, jsonRequest, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获得推荐的圈子列表
	 * 
	 * @param userId
	 *            用户ID
	 */
	public static ResponseResult getRecommendedCircles(Context context, String userId, String latitude, String longitude) {
		ResponseResult responseResult = null;

		try {
			String url = UrlBuilder.appUrl(context, "/Application/circle/getrecommendedcircle.do");
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			// Latitude and longitude arrive as strings and are sent without the validity check
			// that the double-based calls apply.
			params.put("latitude", latitude);
			params.put("longitude", longitude);

			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleInfo> resultParser = CircleInfo.BUILDER;
			// Passes the list tag circlelist, the key KEY_RECOMMEND_CIRCLE_LIST and true.
			// getNearbyCircles differs only in endpoint and in passing KEY_CIRCLE_LIST.
			responseResult = CommonParams.executeWithTags(context, jsonRequest, resultParser, "circlelist",
					"KEY_RECOMMEND_CIRCLE_LIST", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获得附近的圈子列表
	 * 
	 * @param userId
	 *            用户ID
	 */
	public static ResponseResult getNearbyCircles(Context context, String userId, String latitude, String longitude) {
		ResponseResult responseResult = null;

		try {
			String url = UrlBuilder.appUrl(context, "/Application/circle/getnearby.do");
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			params.put("latitude", latitude);
			params.put("longitude", longitude);

			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleInfo> resultParser = CircleInfo.BUILDER;
			responseResult = CommonParams.executeWithTags(context, jsonRequest, resultParser, "circlelist", "KEY_CIRCLE_LIST", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获得圈子详细信息
	 * 
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子id
	 */
	public static ResponseResult getCircleInfo(Context context, String circleId, double currentLat, double currentLon, String userId) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			String url = UrlBuilder.appUrl(context, "/Application/circle/getcircleinfo.do");
			// userid is always put; JSONObject.put with a null value removes the key instead of
			// sending null.
			params.put("userid", userId);
			params.put("circle_id", circleId);

			if (BaiduLocationUtil.isValidPosition(currentLon, currentLat)) {
				params.put("latitude", currentLat);
				params.put("longitude", currentLon);
			}

			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleInfo> resultParser = CircleInfo.BUILDER;
			// Uses the single-object variant with the key KEY_CIRCLE_DETAIL and no list tag.
			responseResult = CommonParams.executeWithParam(context, jsonRequest, resultParser, "KEY_CIRCLE_DETAIL", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获得圈子类型
	 */
	public static ResponseResult getCircleTypes(Context context, boolean isWithLab) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			String url = UrlBuilder.appUrl(context, "/Application/circle/getcircletype.do");
			// With isWithLab the request asks for type "lable"; without it an empty parameter
			// object is sent.
			if (isWithLab)
				params.put("type", "lable");

			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleType> resultParser = CircleType.BUILDER;
			responseResult = CommonParams.executeWithTag(context, jsonRequest, resultParser, "typelist");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 获得圈子推荐标签
	 * 
	 * @param userId
	 *            用户ID
	 */
	public static ResponseResult getRecommendedLabels(Context context, String userId, double currentLat, double currentLon) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			if (BaiduLocationUtil.isValidPosition(currentLon, currentLat)) {
				// Coordinates are converted to strings here, whereas getCircleInfo and
				// searchCircles put them as numbers.
				params.put("latitude", currentLat + "");
				params.put("longitude", currentLon + "");
			}

			String url = UrlBuilder.appUrl(context, "/Application/circle/getrecommendedlabel.do");
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleLabel> resultParser = CircleLabel.BUILDER;
			responseResult = CommonParams.executeWithTag(context, jsonRequest, resultParser, "labellist");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 列出用户创建的圈子
	 * 
	 * @param userId
	 *            发起请求的用户ID
	 * @param selectUserId
	 *            需要查询圈子的用户ID
	 */
	public static ResponseResult getCircleListByUser(Context context, String userId, String selectUserId,
			String password, double currentLat, double currentLon) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			params.put("select_userid", selectUserId);
			// The password is hashed twice with MD5Util.MD5, the hash of the hash, before it is
			// sent.
			params.put("password", MD5Util.MD5(MD5Util.MD5(password)));
			// No validity check is made, so whatever doubles the caller passes are sent as
			// strings.
			params.put("latitude", currentLat + "");
			params.put("longitude", currentLon + "");

			String url = UrlBuilder.appUrl(context, "/Application/circle/getcirclelistbyuser.do");
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			ResultParser<CircleInfo> resultParser = CircleInfo.BUILDER;
			// The list tag here is circle_list with an underscore, unlike circlelist in the
			// recommended and nearby calls.
			responseResult = CommonParams.executeWithTag(context, jsonRequest, resultParser, "circle_list");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}
	
	
	/**
	 * Sends a join request for circleId from sender to receiver. A null sender throws here, and
	 * the call returns null.
	 */
	public static ResponseResult applyAddCircle(Context context, String circleId, User sender, String receiver, String msg ){
		ResponseResult responseResult = null;
		
		try {
			JSONObject params = new JSONObject();
			params.put("circle_id", circleId);
			params.put("sender", sender.getUserId());
			params.put("senderName", sender.getUserName());
			params.put("receiver", receiver);
			params.put("message", msg);
			String url = UrlBuilder.appUrl(context, "/Application/circle/applyaddcircle.do");
			JsonRequest2 jsonRequest = new JsonRequest2(url);

			jsonRequest.setParams(params);
			responseResult = CommonParams.execute(context, jsonRequest, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responseResult;
	}
	

	/**
	 * 新建圈子
	 * 
	 * @param userId
	 * @param circleInfo
	 */
	public static ResponseResult createCircle(Context context, String userId, CircleInfo circleInfo) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			params.put("circle_name", circleInfo.getName());
			params.put("latitude", circleInfo.getLatitude() + "");
			
			// Replaces a null location name with an empty string on the caller's own CircleInfo,
			// so creating a circle changes that object.
			if(circleInfo.getLocationName()==null){
				circleInfo.setLocationName("");
			}
			
			params.put("website", circleInfo.getWebUrl());
			params.put("location_name",circleInfo.getLocationName());
			params.put("longitude", circleInfo.getLongitude() + "");
			// getCircleType() must be non-null; a null type throws and the whole call returns
			// null.
			params.put("type", circleInfo.getCircleType().getTypeId() + "");
			// Concatenating with an empty string turns a null description into the text "null".
			params.put("description", circleInfo.getDescription() + "");

			// 把labels列表分别按照系统标签和自定义标签填入参数中，多个标签用##分隔开
			List<CircleLabel> labels = circleInfo.getLabels();
			// A label with an empty id is user-defined and contributes its name; any other label
			// contributes its id. getLabels() must be non-null.
			String systemLabels = "";
			String userLabels = "";
			for (CircleLabel label : labels) {
				if (TextUtils.isEmpty(label.getLabelId())) {
					userLabels = userLabels.concat(label.getLabelName()).concat("##");
				} else {
					systemLabels = systemLabels.concat(label.getLabelId()).concat("##");
				}
			}
			// Strips the trailing ## left by the loop. Ids 5 and 7 plus a custom label hiking give
			// "5##7##", then "5##7", and "hiking##", then "hiking". An empty string has length 0
			// and is kept as is.
			if (systemLabels.length() >= 2)
				systemLabels = (String) systemLabels.subSequence(0, systemLabels.length() - 2);
			if (userLabels.length() >= 2)
				userLabels = (String) userLabels.subSequence(0, userLabels.length() - 2);

			params.put("sys_lable", systemLabels);
			params.put("user_lable", userLabels);

			String url = UrlBuilder.appUrl(context, "/Application/circle/createcircle.do");
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			// The reply is read with circleInfoParser, so the result data is the created circle,
			// or null when circle_data is absent.
			responseResult = CommonParams.execute(context, jsonRequest, circleInfoParser);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}

	/**
	 * 举报圈子
	 * 
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子ID
	 * @param reason
	 *            举报理由
	 */
	public static ResponseResult reportCircle(Context context, String userId, String circleId, String reason) {
		ResponseResult responseResult = null;

		try {
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			params.put("circle_id", circleId);
			params.put("reason", reason);

			String url = UrlBuilder.appUrl(context, "/Application/circle/reportcircle.do");
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(params);
			responseResult = CommonParams.execute(context, jsonRequest, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseResult;
	}
}
