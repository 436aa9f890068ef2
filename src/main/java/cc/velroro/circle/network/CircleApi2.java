/*
 * Uploads portrait and album images as multipart requests and runs generic CircleRequest calls.
 * Each upload builds a JSON object of form fields and adds the shared device parameters from
 * CommonParams under "http_headers". It turns that object into bytes, passes them through
 * EncryptTool.encrypt and sends them as the "param" part beside the image file. Server replies are
 * read into plain maps, and every method returns null instead of throwing when any step fails.
 */
package cc.velroro.circle.network;

import android.content.Context;

import cc.velroro.circle.bo.CircleRequest;

import com.velroro.common.network.HttpRequestHelper;
import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.NetworkManager;
import com.velroro.common.tool.EncryptTool;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleApi2 {
	private static final String LOG_TAG = CircleApi2.class.getSimpleName();

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final ArrayList<HttpClient> httpClients = new ArrayList<HttpClient>();

	/**
	 * 上传头像
	 * 
	 * @param telephoneNumber  手机号码
	 */
	public static Map<String, String> uploadPortrait(Context context,
			String url, File iconFile, String telephoneNumber, String userId) {
		// Delegates with a null group id, so no "groupid" field is sent.
		return uploadPortraitWithGroup(context, url, iconFile, telephoneNumber,
				userId, null);
	}
	
	public static Map<String, String> uploadPortraitWithGroup(Context context,
			String url, File iconFile, String telephoneNumber, String userId, String groupId) {
		try {
			// Drops the extension: "avatar.jpg" gives "avatar" and "a.b.png" gives "a.b". For a
			// name without a dot, lastIndexOf returns -1 and substring throws. The catch below
			// turns that into a null result.
			final String fileName = iconFile.getName().substring(0,
					iconFile.getName().lastIndexOf("."));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("filename", fileName);

			if (telephoneNumber != null) {
				jsonObject.put("telnumber", telephoneNumber);
			}
			if (userId != null) {
				jsonObject.put("userid", userId);
			}
			if (groupId != null) {
				jsonObject.put("groupid", groupId);
			}
			
			JSONObject headers = CommonParams.buildCommonParams(context);
			jsonObject.put("http_headers", headers);

			byte[] jsonBytes = jsonObject.toString().getBytes();
			// The same array that goes through EncryptTool.encrypt is the one placed in the
			// multipart map below.
			EncryptTool.encrypt(jsonBytes);

			final Map<String, byte[]> params = new HashMap<String, byte[]>();
			params.put("param", jsonBytes);

			final JsonRequest2 request = new JsonRequest2(url);
			request.setMultipartParams(params);
			request.addFile("icon", iconFile, null, null);
			
			// A null reply string falls through to the null return.
			final String resultString = HttpRequestHelper.execute(request);
			if (resultString != null) {
				final JSONObject jsonResult = new JSONObject(resultString);
				// Only a "success" result yields a map. getString throws if "iconurl" or
				// "smalliconurl" is missing, and that also ends in null.
				if ("success".equals(jsonResult.getString("result"))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("portraitUrl", jsonResult.getString("iconurl"));
					map.put("portraitThumbnailUrl",
							jsonResult.getString("smalliconurl"));
					return map;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传相册
	 */
	@SuppressWarnings("all")
	public static Map<String, Object> uploadPhoto(Context context, String url,
			File icon, String telephonenum, String userId, String albumId,
			String password, String upload_type, String circle_id, String description) {
		try {
			// Same extension stripping as for portraits; the bare name is sent as "icon".
			final String fileName = icon.getName().substring(0,
					icon.getName().lastIndexOf("."));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("icon", fileName);
			jsonObject.put("password", password);
			// upload_type is sent as given. The upload manager passes "1" for circle uploads and
			// "0" otherwise.
			jsonObject.put("upload_type", upload_type);
			if (description != null) {
				jsonObject.put("description", description);
			}
			if (telephonenum != null) {
				jsonObject.put("telnumber", telephonenum);
			}
			if (userId != null) {
				jsonObject.put("userid", userId);
			}
			if (albumId != null) {
				jsonObject.put("albumid", albumId);
			}
			if (circle_id != null) {
				jsonObject.put("circle_id", circle_id);
			}
			JSONObject headers = CommonParams.buildCommonParams(context);
			jsonObject.put("http_headers", headers);

			byte[] jsonBytes = jsonObject.toString().getBytes();
			EncryptTool.encrypt(jsonBytes);

			final Map<String, byte[]> params = new HashMap<String, byte[]>();
			params.put("param", jsonBytes);

			final JsonRequest2 request = new JsonRequest2(url);
			request.setMultipartParams(params);
			request.addFile("icon", icon, null, null);
			
			final String resultString = HttpRequestHelper.execute(request);
			if (resultString != null) {
				final JSONObject jsonResult = new JSONObject(resultString);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("result", jsonResult.getString("result"));
				map.put("text", jsonResult.getString("text"));
				// result and text are read first, but the map is returned only on "success". Any
				// other result code still returns null.
				if ("success".equals(jsonResult.getString("result"))) {
					map.put("photo_id", jsonResult.getString("photo_id"));
					map.put("photo_url", jsonResult.getString("photo_url"));
					map.put("small_photo_url",
							jsonResult.getString("small_photo_url"));
					// create_time is read as a long, so callers can cast that map value to Long.
					map.put("create_time",
							jsonResult.getLong("create_time"));
					map.put("description", jsonResult.getString("description"));
					map.put("ablumid", jsonResult.getString("ablumid"));
					return map;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行请求
	 */
	public static Object executeRequest(Context context, CircleRequest bean) {
		bean.getPath();

		// 返回解析
		Object result = null;

		try {
			JsonRequest2 request = new JsonRequest2(bean.getPath());
			
			// With a body, the request is sent as encrypted POST JSON with the common parameters
			// nested under "http_headers". The caller's body object is changed in place. Without a
			// body, the common headers and the language query parameter are used instead.
			if (bean.getBody() != null) {
				JSONObject body = bean.getBody();
				body.put("http_headers", CommonParams.buildCommonParams(context));
				request.setBody(body);
				request.setPostJson(true);
				request.setEncryptBody(true);
			} else {
				request.setHeaders(CommonParams.buildHeaders(context));
				request.setParams(CommonParams.getLanguageParams(context));
			}
			
			String json = NetworkManager.fetchString(request);
			try {
				// Parse failures leave result null, and so does any earlier failure, so null means
				// no usable response.
				result = bean.getResponseParser().parseResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

}
