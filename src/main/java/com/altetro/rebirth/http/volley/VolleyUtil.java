/*
 * Wraps one shared Volley RequestQueue to send JSON and form requests to the backend and turn the
 * replies into callbacks. Each JSON request method adds a token to the params. It then sends them
 * as a JSON body for POST, or as a query string otherwise, and tags the request with the calling
 * context's class name so requestCancel can drop it. The reply's status code is then mapped to
 * success, failure or a forced re-login prompt, and results reach callers either as Handler
 * messages or through the IData interface. The remaining helpers pull fields out of reply JSON and
 * convert beans into org.json objects via Gson.
 */
package com.altetro.rebirth.http.volley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley网络请求引擎的公共方法类
 * 
 */
public class VolleyUtil {

	/**
	 * Created lazily by newInstance and shared by every request method and by requestCancel; it
	 * stays null until the first request, so requestCancel does nothing before then.
	 */
	private static RequestQueue requestQueue;
	/**
	 * Handler what-code used by the Handler variant of requestJSONObject for any Volley error,
	 * such as a timeout or a failed connection, with the error message as obj.
	 */
	public final static int NO_NET = 1003;
	
	/**
	 * 获取一个请求队列,有且仅有一个Volley请求队列
	 *
	 * @param context
	 * @return
	 */
	public static RequestQueue newInstance(Context context) {
		// The queue is built from whichever context arrives first and reused afterwards; contexts
		// passed in later calls do not change it.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	/**
	 * 网络请求
	 * 
	 * @param context
	 * @param method
	 *            请求类型，POST时参数放在请求体中，其余拼接到URL上
	 * @param url
	 *            请求地址
	 * @param params
	 *            参数列表
	 * @param success
	 *            请求成功返回的值
	 * @param fail
	 *            请求失败返回的值
	 */
	public static <T> void requestJSONObject(final Context context, int method, String url, Map<String, Object> params,
			final Handler handler, final int success, final int fail) {
		
		
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
		String oldToken = spu.getString("token");
		// params must be non-null, since this put runs before any check. The token goes into the
		// caller's own map, so after the call the caller's map also holds "token".
		params.put("token", TokenUtil.generateNewToken(oldToken));
		
		requestQueue = newInstance(context);
		JSONObject jsonObject = null;

		// POST sends the map as the JSON body; because the token was just added, the body always
		// holds at least "token".
		if (Request.Method.POST == method) {
			if (params != null && !params.isEmpty()) {
				jsonObject = new JSONObject(params);
			}
			Log.w("VolleyUtil", url);
			Log.w("VolleyUtil", params.keySet().toString());
		} else {
			// Non-POST requests carry params only in the query string; keys and values are
			// URL-encoded and a trailing "&" is left.
			url += "?" + encodeParamsToString(params);
			Log.w("VolleyUtil", url);
		}

		// jsonObject stays null for non-POST, so Volley sends no body and the params travel only
		// in the URL.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optString yields "" when the key is absent, so a reply without rescode
						// falls to the fail branch.
						String rescode = response.optString("rescode");
						String resmsg = response.optString("resmsg");
						Message msg = Message.obtain();
						// Code "12088" shows an OK dialog asking the user to log in again instead
						// of reporting success or failure; the message below is still sent, with
						// what left at 0 and obj null.
						if ("12088".equals(rescode)) {
							LibDailogUtil libDailogUtil = new LibDailogUtil(context);
							libDailogUtil.showOkDialog(context, "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。",
							new LibDailogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureClick() {
								// On OK: close the main IM screen if it exists, log out of IM and
								// of the app, then open LoginActivity and finish the current
								// screen; the cast below requires context to be an Activity.
								if(MainIMActivity.sMainActivity != null){
									MainIMActivity.sMainActivity.finish();
								}
								IMHelper.getInstance().logout(true,null);
								BaseApplication.getInstance().logout();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								((Activity)context).finish();
										}
									});
						} else if ("10000".equals(rescode)) {
							// Only "10000" counts as success, and the handler receives the whole
							// reply JSONObject as obj; any other code sends the fail what-code
							// with the resmsg String as obj.
							msg.what = success;
							msg.obj = response;

						} else {
							msg.what = fail;
							msg.obj = resmsg;
						}
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					    Message msg = Message.obtain();
						// getMessage can be null, in which case the handler gets NO_NET with a
						// null obj.
						msg.obj = error.getMessage();
						msg.what = NO_NET;
						handler.sendMessage(msg);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The same two headers are sent on every JSON request in this class.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};

		// The tag is the class name, so requestCancel from any instance of the same screen class
		// cancels the requests of all its instances.
		jsonRequest.setTag(context.getClass().getName());
		// 100000 ms first timeout with Volley's default single retry and backoff 2.0: the retry
		// gets 100000 + 100000 × 2.0 = 300000 ms.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				2.0f));

		requestQueue.add(jsonRequest);

	}
	
	
	/**
	 * Same flow as the Handler variant but reports through IData. A reply counts as success if its
	 * boolean "success" is true or rescode is "10000". For "12088" neither callback runs, only the
	 * re-login dialog, and network errors call fail with a fixed no-network text.
	 */
	public static <T> void requestJSONObject(final Context context, int method, String url, Map<String, Object> params,
			final IData idata) {
		
		
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
		String oldToken = spu.getString("token");
		params.put("token", TokenUtil.generateNewToken(oldToken));
		
		requestQueue = newInstance(context);
		JSONObject jsonObject = null;

		if (Request.Method.POST == method) {
			if (params != null && !params.isEmpty()) {
				jsonObject = new JSONObject(params);
			}
			Log.w("VolleyUtil", url);
			Log.w("VolleyUtil", params.keySet().toString());
		} else {
			// Unlike the Handler variant, keys and values are appended here without URL encoding.
			url += "?" + paramstoString(params);
			Log.w("VolleyUtil", url);
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String rescode = response.optString("rescode");
						String resmsg = response.optString("resmsg");
						// optBoolean returns false when "success" is missing or cannot be read as
						// a boolean.
						boolean success = response.optBoolean("success");
						if ("12088".equals(rescode)) {
							LibDailogUtil libDailogUtil = new LibDailogUtil(BaseApplication.applicationContext);
							libDailogUtil.showOkDialog(context, "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。",
							new LibDailogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureClick() {
								if(MainIMActivity.sMainActivity != null){
									MainIMActivity.sMainActivity.finish();
								}
								IMHelper.getInstance().logout(true,null);
								BaseApplication.getInstance().logout();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								((Activity)context).finish();
										}
									});
						}else if(success || "10000".equals(rescode)){
							idata.success(response);
						}else{
							idata.fail(resmsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						idata.fail("当前网络不可用，请检查网络设置");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return super.getBodyContentType();
			}
			
		};

		jsonRequest.setTag(context.getClass().getName());
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				2.0f));

		requestQueue.add(jsonRequest);

	}
	/**
	 * Variant for replies that use retCode/retMsg, where only "10000" is success. The logout URL
	 * is sent the stored token unchanged; every other URL gets the token produced by TokenUtil.
	 */
	public static <T> void requestJSONObject1(final Context context, int method, String url, Map<String, Object> params,
			final IData idata) {
		
		
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
		// Compared as an exact string, so the logout case only applies when url equals the
		// constant with nothing appended.
		if(HttpUrl.URL_LOGIN_OUT.equals(url))
		{
			params.put("token",spu.getString("token"));
		}else
		{
			params.put("token",TokenUtil.generateNewToken(spu.getString("token")));
		}
		requestQueue = newInstance(context);
		JSONObject jsonObject = null;

		if (Request.Method.POST == method) {
			if (params != null && !params.isEmpty()) {
				jsonObject = new JSONObject(params);
			}
			Log.w("VolleyUtil", url);
			Log.w("VolleyUtil", params.keySet().toString());
		} else {
			url += "?" + paramstoString(params);
			Log.w("VolleyUtil", url);
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Reads different key names from those in requestJSONObject, so the two
						// methods serve differently shaped replies.
						String rescode = response.optString("retCode");
						String resmsg = response.optString("retMsg");
						if ("12088".equals(rescode)) {
							LibDailogUtil libDailogUtil = new LibDailogUtil(context);
							libDailogUtil.showOkDialog(context, "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。",
							new LibDailogUtil.OnDialogSureClickListener() {
							@Override
							public void onDialogSureClick() {
								if(MainIMActivity.sMainActivity != null){
									MainIMActivity.sMainActivity.finish();
								}
								IMHelper.getInstance().logout(true,null);
								BaseApplication.getInstance().logout();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
								((Activity)context).finish();
										}
									});
						}else if("10000".equals(rescode)){
							idata.success(response);
						}else{
							idata.fail(resmsg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						idata.fail("当前网络不可用，请检查网络设置");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};

		jsonRequest.setTag(context.getClass().getName());
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				2.0f));

		requestQueue.add(jsonRequest);

	}
	/**
	 * 返回的params内容转换为字符串
	 *
	 * @param params
	 * @return
	 */
	public static String paramstoString(Map<String, Object> params) {
		// Example: {a=1, b=x} gives "a=1&b=x&"; order follows the map's iteration order, and a
		// null value appears as "null". A null or empty map returns null.
		if (params != null && params.size() > 0) {
			String paramString = "";
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				paramString += entry.getKey();
				paramString += "=";
				paramString += entry.getValue();
				paramString += "&";
			}

			return paramString;
		}
		return null;
	}

	/**
	 * URLEncoder uses form encoding, so "a b" becomes "a+b" and "x&y" becomes "x%26y"; for example
	 * {k="a b"} gives "k=a+b&". A null or empty map returns null.
	 */
	private static String encodeParamsToString(Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				sb.append("&");
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported on every Java platform, so this fallback to the unencoded
			// form only runs if the encoder throws.
			return paramstoString(params);
		}
		return sb.toString();
	}

	/**
	 * 获取参数表中的"data"值
	 * 
	 * @param object
	 *            返回的JSONObject数据
	 * @return data字段的字符串
	 */
	public static String getData(Object object) {
		// The cast throws ClassCastException for an argument that is not a JSONObject. optString
		// returns "" when "data" is absent and the JSON text when "data" holds a nested object or
		// array.
		JSONObject json = (JSONObject) object;
		if (json == null) {
			return null;
		} else {
			return json.optString("data");
		}
	}

	/**
	 * 获取参数表中的"data->list"值
	 * 
	 * @param object
	 *            返回的JSONObject数据
	 * @return data里list字段的字符串
	 */
	public static String getList(Object object) {
		JSONObject json = (JSONObject) object;
		if (json == null) {
			return null;
		} else {
			// optJSONObject gives null when "data" is missing or is not an object, such as an
			// array, and the method then returns null; a missing "list" inside data gives "".
			JSONObject data = json.optJSONObject("data");
			if (data != null)
				return data.optString("list");
		}
		return null;
	}

	/**
	 * 获取参数表中的"data->param"值
	 *
	 * @param object
	 *            返回的JSONObject数据
	 * @return data里指定字段的字符串
	 */
	public static String getList(Object object, String param) {
		JSONObject json = (JSONObject) object;
		if (json == null) {
			return null;
		} else {
			// Works like the one-argument getList, but reads the key named by param from inside
			// "data".
			JSONObject data = json.optJSONObject("data");
			if (data != null)
				return data.optString(param);
		}
		return null;
	}

	/**
	 * 取消指定请求标识队列的所有的的网络通信
	 *
	 * @param context
	 */
	public static void requestCancel(Context context) {
		if (requestQueue != null) {
			// Matches the tag set by the request methods, so pass a context of the same class that
			// was used to send them.
			requestQueue.cancelAll(context.getClass().getName());
		}
	}

	/**
	 * 将传入的数据集合对象转换成json数组对象
	 *
	 * @param listData
	 *            待转换集合
	 * @param filter
	 *            是否过滤不用的字段 当是true是,只保留@Expose注解的字段
	 * @return
	 */
	public static <T> JSONArray convertListToJsonArray(List<T> listData, boolean filter) {

		// A null or empty list gives an empty array, not null; a null return means Gson or the
		// parsing threw.
		if (Utils.listIsNullOrEmpty(listData)) {
			return new JSONArray();
		} else {
			Gson gson;
			if (filter) {
				// With filter set, only fields marked @Expose are written.
				gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			} else {
				gson = new Gson();
			}

			try {
				// Gson writes the list as JSON text, which org.json then parses back into a
				// JSONArray.
				String json = gson.toJson(listData);
				return new JSONArray(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

	}

	/**
	 * 将传入的JavaBean对象转换成JsonObject对象
	 *
	 * @param listData
	 *            待转换对象
	 * @param filter
	 *            是否过滤不用的字段 当是true是,只保留@Expose注解的字段
	 * @return
	 */
	public static <T> JSONObject convertListToJsonObject(T listData, boolean filter) {

		if (listData == null) {
			return new JSONObject();
		} else {
			Gson gson;
			if (filter) {
				gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			} else {
				gson = new Gson();
			}

			try {
				String json = gson.toJson(listData);
				// If T serializes to an array or a primitive, the JSONObject constructor throws
				// and the method returns null.
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

	}


/**
 * Sends params as a form body through getParams and treats "ret_code" "0" as success; a reply that
 * is not JSON calls fail with the parse error text. No token is added here, and Volley only reads
 * getParams for POST and PUT, so with GET the params are not sent.
 */
public static <T> void requestString(final Context context, int method, String url, final Map<String, String> params,
									 final IData idata) {
	requestQueue = newInstance(context);
	StringRequest stringRequest = new StringRequest(method, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject response = new JSONObject(result);
						String rescode = response.optString("ret_code");
						String resmsg = response.optString("ret_msg");
						if ("0".equals(rescode)) {
							idata.success(response);
						}  else {
							idata.fail(resmsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						idata.fail(e.getMessage());
					}
				}
			}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			idata.fail("当前网络不可用，请检查网络设置");
		}
	}
	) {
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content-Type", "application/x-www-form-urlencoded");
			return map;
		}
	};

	// Uses the same tagging and retry policy as the JSON requests, so requestCancel covers these
	// requests too.
	stringRequest.setTag(context.getClass().getName());
	stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0f));

	requestQueue.add(stringRequest);
}

	/**
	 * Callback pair used by the IData request methods. One of the two runs per request, except
	 * after "12088", where neither runs; Volley delivers them on the main thread by default.
	 */
	public interface IData {
		void success(JSONObject jsonobject);
		void fail(String msg);
	}
}
