/*
 * Calls the CCMCircle message endpoints on the app host to mark messages read, publish a text or
 * image message, and delete messages. Each call returns the ResponseResult directly, or null on
 * any exception. Two reply parsers live here too: one maps the result and text fields, and delete
 * uses it; the other collects the friend_list array of user ids.
 */
package cc.velroro.circle.network;

import android.content.Context;
import android.text.TextUtils;

import cc.velroro.circle.bo.CCMCircleInfoResult;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.network.ResultParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCircleConnector {
	/**
	 * 消息的已阅读
	 * @param userId 用户id
	 * @param publishTime 已读消息中最新的消息发布时间
	 */
	public static final ResponseResult read(Context context, String userId, long publishTime, int size) {
		ResponseResult result = null;
		try {
			String url = UrlBuilder.appUrl(context, "/CCMCircle/message/read.do");
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			// publishTime and size are sent as numbers, and the reply is parsed by
			// CCMCircleInfoResult.BUILDER.
			params.put("publishTime", publishTime);
			params.put("size", size);
			JsonRequest2 request = new JsonRequest2(url);
			request.setParams(params);
			result = CommonParams.execute(context, request, CCMCircleInfoResult.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 发布消息
	 */
	public static final ResponseResult publish(Context context, String msg, String filePath, String userId) {
		ResponseResult result = null;
		try {
			String url = UrlBuilder.appUrl(context, "/CCMCircle/message/publish.do");
			// A null filePath sends a text-only request. With a path, the file name goes in
			// fileName and the file is attached as part img; this code does not check that the
			// file exists.
			File file = null;
			if (filePath != null)
				file = new File(filePath);
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			// An empty or null msg omits the msg key.
			if (!TextUtils.isEmpty(msg))
				params.put("msg", msg);
			if (file != null)
				params.put("fileName", file.getName());
			JsonRequest2 request = new JsonRequest2(url);
			request.setParams(params);
			// The request is marked multipart even when no file is attached.
			request.setMultipart(true);
			if (file != null) 
				request.addFile("img", file, null, null);
			result = CommonParams.execute(context, request, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 删除消息
	 */
	public static final ResponseResult delete(Context context, String userId, List<String> msgIds) {
		ResponseResult result = null;
		try {
			String url = UrlBuilder.appUrl(context, "/CCMCircle/message/delete.do");
			JSONObject params = new JSONObject();
			params.put("userid", userId);
			// Message ids are copied in order into a JSON array under msgidlist. A null msgIds
			// throws and the call returns null.
			JSONArray jsonArray = new JSONArray();
			for (String id : msgIds)
				jsonArray.put(id);
			params.put("msgidlist", jsonArray);
			JsonRequest2 request = new JsonRequest2(url);
			// Only this call attaches an appkey header, and it does so before setting the
			// parameters.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("appkey", "YOUR_APP_KEY");
			request.setHeaders(headers);
			request.setParams(params);
			result = CommonParams.execute(context, request, RESULTPARSERBUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Both result and text are required: getString throws JSONException when either key is
	 * missing.
	 */
	public static final ResultParser<Map<String,String>> RESULTPARSERBUILDER = new ResultParser<Map<String,String>>() {
		@Override
		public final Map<String, String> parse(JSONObject json) throws JSONException {
			String result = json.getString("result");
			String text = json.getString("text");
			Map<String, String> map = new HashMap<String, String>();
			map.put("result", result);
			map.put("text", text);
			
			return map;
		}
	};
	
	public static final ResultParser<List<String>> FRIENDSBUILDER = new ResultParser<List<String>>() {
		@Override
		public final List<String> parse(JSONObject json) throws JSONException {
			return parseFriendList(json);
		}

		// Collects friend_list entries in order. If the key is missing or an entry fails, the
		// error is printed and the ids gathered so far are returned, so the result may be empty
		// but the parser itself does not throw.
		private static List<String> parseFriendList(JSONObject json) throws JSONException {
			List<String> list = new ArrayList<String>();
			try {
				JSONArray array = json.getJSONArray("friend_list");
				for (int i = 0; i < array.length(); i++) {
					String userId = array.getString(i);
					list.add(userId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return list;
		}

	};
}
