/*
 * Builds JSON parameters for the circle module's server calls and runs each call as a background
 * task. Every public method fills a JSONObject, resolves an endpoint path through
 * UrlBuilder.appUrl, and wraps both in a RequestTask with a request type, an optional parser and
 * an optional list key, then hands it to executeTask. On a worker thread RequestTask sends the
 * request through CommonParams, picking a header-carrying variant for https URLs and a keyed
 * variant when a list key is set. It then hands the ResponseResult to the callback on the main
 * thread, along with the caller's request code.
 */
package cc.velroro.circle.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cc.velroro.circle.bo.CirclePrivacy;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.UserInfo2;

import com.velroro.common.network.DataParser;
import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子模块请求入口
 */
public final class CircleRequestLauncher {

	/**
	 * The request code is passed back unchanged, so one callback can tell apart several requests
	 * of the same type.
	 */
	public interface ResultCallback {
		public void onResult(int reqCode, CircleRequestType requestType, ResponseResult responseResult);
	}

	/**
	 * 设置圈子的隐私权限，即邀请权限和相册查看权限
	 * 
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子ID
	 * @param circleType
	 *            圈子类型
	 * @param isInviteEnable
	 *            邀请权限，仅为数字时提交
	 * @param isPhotoEnable
	 *            相册权限，仅为数字时提交
	 */
	public static void setCirclePrivacy(Context context, int reqCode, String userId, String circleId,
			String circleType, String isInviteEnable, String isPhotoEnable, ResultCallback callback) {
		// If any put throws JSONException, the catch below returns before a task is created, so
		// the callback is never called.
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userId);
			params.put("circle_id", circleId);
			params.put("type", circleType);

			// The emptiness check comes first because isDigitsOnly returns true for an empty
			// string, and Integer.parseInt("") would throw. For example, "1" is sent as the number
			// 1, while "yes", "-1" or "" leave invite_permit out of the request.
			if (!TextUtils.isEmpty(isInviteEnable) && TextUtils.isDigitsOnly(isInviteEnable)) {
				params.put("invite_permit", Integer.parseInt(isInviteEnable));
			}

			if (!TextUtils.isEmpty(isPhotoEnable) && TextUtils.isDigitsOnly(isPhotoEnable)) {
				params.put("photo_permit", Integer.parseInt(isPhotoEnable));
			}

			String url = UrlBuilder.appUrl(context, "/Application/circle/circleprivacy.do");
			RequestTask task = new RequestTask(context, reqCode, CircleRequestType.CIRCLE_PRIVACY_SETTING, params, url,
					callback, CirclePrivacy.BUILDER);
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改圈子基础信息，圈子名称，标签，描述等等
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子ID
	 * @param circleName
	 *            圈子名称（当前不会提交）
	 * @param sysLabel
	 *            系统标签ID，多个使用##分隔
	 * @param userLabel
	 *            用户自定义标签，多个使用##分隔
	 * @param description
	 *            圈子描述
	 */
	public static void editCircleInfo(Context context, int reqCode, String userId, String circleId, String circleName,
			String sysLabel, String userLabel, String description, ResultCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userId);
			params.put("circle_id", circleId);
			if (!TextUtils.isEmpty(null)) {
				params.put("circle_name", null);
			}
			if (!TextUtils.isEmpty(sysLabel)) {
				params.put("sys_lable", sysLabel);
			}
			if (!TextUtils.isEmpty(userLabel)) {
				params.put("user_lable", userLabel);
			}
			if (!TextUtils.isEmpty(description)) {
				params.put("description", description);
			}
			String url = UrlBuilder.appUrl(context, "/Application/circle/setcircleinfo.do");
			RequestTask task = new RequestTask(context, reqCode, CircleRequestType.CIRCLE_INFO_EDIT, params, url, callback,
					null);
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置圈子某一个字段信息，如圈子描述，圈子名字等等,与editCircleInfo()方法不同的是，editCircleInfo可能是修改多个字段的接口，
	 * 而setCircleInfoField是用来修改一个字段的接口
	 * 
	 * @param reqCode
	 *            字段：0-圈子名称，1-网站，2-系统标签，3、4-圈子描述
	 * @param userId
	 *            用户ID
	 * @param circleId
	 *            圈子ID
	 * @param value
	 *            字段值
	 */
	public static void setCircleInfoField(Context context, int reqCode, String userId, String circleId, String value,
			ResultCallback callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userId);
			params.put("circle_id", circleId);
			// The request code selects the single field to send. Codes 3 and 4 both write
			// description, and any other code sends only userid and circle_id. The same code is
			// also returned to the callback.
			if (reqCode == 0) {
				params.put("circle_name", value);
			} else if (reqCode == 1) {
				params.put("website", value);
			} else if (reqCode == 2) {
				params.put("sys_lable", value);
			} else if (reqCode == 3) {
				params.put("description", value);
			} else if (reqCode == 4) {
				params.put("description", value);
			}
			String url = UrlBuilder.appUrl(context, "/Application/circle/setcircleinfo.do");
			RequestTask task = new RequestTask(context, reqCode, CircleRequestType.CIRCLE_INFO_EDIT, params, url, callback,
					null);
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去服务端获取用户可见圈子列表
	 * 
	 * @param userId
	 *            用户id
	 * @param telNumber
	 *            手机通讯录的手机号
	 */
	public static void getUserCircleList(Context context, int reqCode, String userId, String telNumber, String latitude,
			String longitude, ResultCallback callback) {
		// Each argument is optional: a null or empty value is left out of the request instead of
		// being sent as an empty string.
		JSONObject params = new JSONObject();
		try {
			if (!TextUtils.isEmpty(userId)) {
				params.put("userid", userId);
			}
			if (!TextUtils.isEmpty(telNumber)) {
				params.put("telnumber", telNumber);
			}
			if (!TextUtils.isEmpty(latitude)) {
				params.put("latitude", latitude);
			}
			if (!TextUtils.isEmpty(longitude)) {
				params.put("longitude", longitude);
			}
			String url = UrlBuilder.appUrl(context, "/Application/circle/getcircleinfolistbyuser.do");
			// The list key is passed on so CommonParams reads the items under that entry of the
			// response and parses each one with CircleInfo.BUILDER.
			RequestTask task = new RequestTask(context, reqCode, CircleRequestType.GET_USER_CIRCLELIST, params, url, callback,
					CircleInfo.BUILDER, "circle_list");
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得推荐用户列表
	 * 
	 * @param userId
	 *            用户ID
	 * @param pageNumber
	 *            页码，不大于0时取1
	 * @param pageSize
	 *            每页数量，小于0时取15
	 */
	public static void getRecommendedUsers(Context context, int reqCode, String userId, int pageNumber, int pageSize,
			ResultCallback callback) {
		JSONObject params = new JSONObject();
		try {
			if (!TextUtils.isEmpty(userId)) {
				params.put("userid", userId);
			}
			// Page numbers are 1-based, so 0 or -2 becomes 1. Only a negative page size is
			// replaced: -3 becomes 15, but 0 is sent as 0.
			if (pageNumber <= 0) {
				pageNumber = 1;
			}
			if (pageSize < 0) {
				pageSize = 15;
			}
			params.put("pagenumber", pageNumber);
			params.put("pagesize", pageSize);
			String url = UrlBuilder.appUrl(context, "/Auth/share/getrecommenduserlist.do");
			RequestTask task = new RequestTask(context, reqCode, CircleRequestType.GET_RECMD_USERLIST, params, url, callback, UserInfo2.JSON_PARSER,
					"userlist");
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户触发分享动作时提交分享的相关参数，给服务器发送分享成功通知。
	 * 
	 * @param userNumber
	 *            待连接的用户号码
	 * @param userId
	 *            待连接的用户ID
	 * @param platformCode
	 *            分享平台代码
	 * @param platformName
	 *            分享平台名称
	 */
	public static void sendSharePoints(Context context, int reqCode, String userNumber, String userId,
			String platformCode, String platformName, ResultCallback callback) {
		JSONObject params = new JSONObject();
		try {
			if (!TextUtils.isEmpty(userNumber)) {
				params.put("user_number", userNumber);
			}
			if (!TextUtils.isEmpty(userId)) {
				params.put("user_id", userId);
			}
			if (!TextUtils.isEmpty(platformCode)) {
				params.put("platform_code", platformCode);
			}
			if (!TextUtils.isEmpty(platformName)) {
				params.put("platform_name", platformName);
			}
			String url = UrlBuilder.appUrl(context, "/Auth/share/sendsharepoints.do");
			RequestTask task = new RequestTask(context, 1, CircleRequestType.SEND_SHARE_POINT, params, url, null, null);
			executeTask(task);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lint warning is suppressed because executeOnExecutor needs API 11, and the version check
	 * below guards that call.
	 */
	@SuppressLint("NewApi")
	private static void executeTask(RequestTask task) {
		// From API 11 on, plain AsyncTask.execute runs tasks one after another on a single serial
		// executor. Running on the shared TaskExecutor pool lets requests proceed in parallel,
		// while older releases fall back to execute.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(TaskExecutor.getThreadPool());
		} else {
			task.execute();
		}
	}

	/**
	 * Each instance carries one request and must be executed only once, as AsyncTask requires.
	 */
	private static final class RequestTask extends AsyncTask<Void, Void, ResponseResult> {
		private final Context context;
		private CircleRequestType action;
		private int requestId;
		private JSONObject params;
		private String url;
		private ResultCallback callback;
		private DataParser parser;
		/**
		 * A null list key means the whole response is parsed as a single object, not as a keyed
		 * list.
		 */
		private final String listKey;

		public RequestTask(Context context, int requestId, CircleRequestType action, JSONObject params, String url,
				ResultCallback callback, DataParser parser) {
			this(context, requestId, action, params, url, callback, parser, null);
		}

		public RequestTask(Context context, int requestId, CircleRequestType action, JSONObject params, String url,
				ResultCallback callback, DataParser parser, String listKey) {
			super();
			this.context = context;
			this.requestId = requestId;
			this.action = action;
			this.params = params;
			this.url = url;
			this.callback = callback;
			this.parser = parser;
			this.listKey = listKey;
		}

		@Override
		protected ResponseResult doInBackground(Void... params) {
			// Runs on the AsyncTask worker thread, so the network call never blocks the UI thread.
			return fetchResponse();
		}

		private ResponseResult fetchResponse() {
			JsonRequest2 jsonRequest = new JsonRequest2(url);
			jsonRequest.setParams(this.params);
			ResponseResult respResult = null;
			try {
				// Four paths come from two tests. An https URL uses a headers variant, and a
				// non-null listKey uses a tag variant. For example, an https URL with listKey
				// "userlist" goes to executeWithHeadersTag.
				if (jsonRequest.getUrl().startsWith("https://")) {
					if (listKey != null) {
						respResult = CommonParams.executeWithHeadersTag(context, jsonRequest, parser, listKey);
					} else {
						respResult = CommonParams.executeWithHeaders(context, jsonRequest, parser);
					}
				} else {
					if (listKey != null) {
						respResult = CommonParams.executeWithTag(context, jsonRequest, parser, listKey);
					} else {
						respResult = CommonParams.execute(context, jsonRequest, parser);
					}
				}
			} catch (Exception e) {
				// Any exception becomes a FAILED result carrying the exception message, so the
				// callback still receives a result instead of nothing.
				e.printStackTrace();
				respResult = new ResponseResult();
				respResult.setResult(ResponseResult.FAILED);
				respResult.setText(e.getMessage());
			}
			return respResult;
		}

		@Override
		protected void onPostExecute(ResponseResult result) {
			// onPostExecute runs on the main thread. A null result, possible only if CommonParams
			// returns null, is dropped silently. A null callback or action also skips delivery.
			if (result != null) {
				if (callback != null && action != null) {
					callback.onResult(requestId, action, result);
				}
			}
		}
	}
}
