/*
 * Builds the device and app parameters that every request carries, and sends requests through
 * NetworkManager with them attached. A request with a JSON body gets the parameters nested in the
 * body under "http_headers" and is posted encrypted. A request without a body gets them as HTTP
 * headers plus a language query parameter. Headers and body parameters are each built once,
 * lazily, under a lock on the header array, and then reused by all callers.
 */
package cc.velroro.circle.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.circle.util.LocaleUtil;

import com.velroro.common.network.JsonRequest2;
import com.velroro.common.network.NetworkManager;
import com.velroro.common.network.ResponseCallback;
import com.velroro.common.network.ResultParser;
import com.velroro.common.network.ResponseResult;
import com.velroro.common.util.DeviceInfo;
import com.velroro.utils.ContextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonParams {

	static final String TAG = CommonParams.class.getSimpleName();
	/**
	 * Eleven fixed slots, one per header, filled in a fixed order by buildHeaders.
	 */
	private static final Header[] cachedHeaders = new Header[11];
	/**
	 * Set only after all slots are filled, so the unlocked fast path never returns a half-built
	 * array.
	 */
	private static volatile boolean headersReady = false;
	/**
	 * Shared body parameters, published only after they are fully built and refreshed with the
	 * current language on every read.
	 */
	private static volatile JSONObject cachedParams = null;
	/**
	 * One map shared by all callers and overwritten on each getLanguageParams call.
	 */
	private static final HashMap<String, String> languageParams = new HashMap<String, String>();

	/**
	 * 构造公共请求header
	 *
	 * @param cx
	 *            应用上下文
	 * @return HTTP请求头
	 */
	static Header[] buildHeaders(final Context cx) {
		if (headersReady) {
			return cachedHeaders;
		}

		// The second check under the lock covers a thread that waited while another thread
		// finished building.
		synchronized (cachedHeaders) {
			// check again
			if (cachedHeaders[0] != null) {
				return cachedHeaders;
			}

			cachedHeaders[0] = new BasicHeader("appkey", "APP_KEY_PLACEHOLDER");
			cachedHeaders[1] = new BasicHeader("devicetype", "Android");

			final String deviceId = DeviceInfo.getDeviceId(cx);
			final String macAddress = DeviceInfo.getMacAddress2(cx);
			final String macNoColon = macAddress != null ? macAddress.replace(
					":", "") : "";

			// Falls back to the MAC without colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
			// With no MAC either, an empty string is used.
			if (TextUtils.isEmpty(deviceId)) {
				cachedHeaders[2] = new BasicHeader("deviceid", macNoColon);
			} else {
				cachedHeaders[2] = new BasicHeader("deviceid", deviceId);
			}

			cachedHeaders[3] = new BasicHeader("devicename", Build.MODEL);
			cachedHeaders[4] = new BasicHeader("mac", macNoColon);
			cachedHeaders[5] = new BasicHeader("osversion",
					Build.VERSION.RELEASE);
			cachedHeaders[6] = new BasicHeader("appversion",
					ContextUtils.getVersionName(cx));
			cachedHeaders[7] = new BasicHeader("marketid",
					cx.getString(R.string.app_channel_code));
			cachedHeaders[8] = new BasicHeader("protocol", "0");
			// The language header is fixed when the array is first built. The body parameters and
			// the query parameter re-read the language on each call.
			cachedHeaders[9] = new BasicHeader("language",
					LocaleUtil.getDefaultLanguage(cx));

			CommonUtils2.isFeatureEnabled();
			cachedHeaders[10] = new BasicHeader("intlflag", "0");
			headersReady = true;
			return cachedHeaders;
		}
	}

	/**
	 * 构造公共请求体
	 */
	static JSONObject buildCommonParams(final Context cx) throws JSONException {
		// Callers get the same object every time, so the language update here and any change a
		// caller makes show up in every later request.
		if (cachedParams != null) {
			cachedParams.put("language", LocaleUtil.getDefaultLanguage(cx));
			return cachedParams;
		}

		// Locks the header array, so header and body construction never run at the same time.
		synchronized (cachedHeaders) {
			// check again
			if (cachedParams != null) {
				cachedParams.put("language", LocaleUtil.getDefaultLanguage(cx));
				return cachedParams;
			}

			final JSONObject params = new JSONObject();
			params.put("appkey", "APP_KEY_PLACEHOLDER");
			params.put("devicetype", "Android");

			final String macAddress = DeviceInfo.getMacAddress2(cx);
			final String macNoColon = macAddress != null ? macAddress.replace(
					":", "") : null;
			final String deviceId = DeviceInfo.getDeviceId(cx);
			// If neither a device id nor a MAC is available, deviceid gets a null value; mac
			// always falls back to "".
			params.put("deviceid", TextUtils.isEmpty(deviceId) ? macNoColon
					: deviceId);
			params.put("devicename", Build.MODEL);
			params.put("mac", TextUtils.isEmpty(macNoColon) ? ""
					: macNoColon);
			params.put("osversion", Build.VERSION.RELEASE);
			params.put("appversion", ContextUtils.getVersionName(cx));

			params.put("marketid", cx.getString(R.string.app_channel_code));
			// The body form sends protocol "1", while the header form sends "0".
			params.put("protocol", "1");

			CommonUtils2.isFeatureEnabled();
			params.put("intlflag", 0);
			params.put("language", LocaleUtil.getDefaultLanguage(cx));

			cachedParams = params;
			return params;
		}
	}

	/**
	 * Returns the shared map, not a copy, with the current language written in.
	 */
	static HashMap<String, String> getLanguageParams(final Context cx) {
		languageParams.put("language", LocaleUtil.getDefaultLanguage(cx));
		return languageParams;
	}

	/**
	 * Picks the form by whether the request already has a body, so the body must be set before any
	 * execute method is called.
	 */
	private static void applyCommonParams(Context cx, JsonRequest2 request)
			throws JSONException {
		if (request.getBody() != null) {
			request.setPostJson(true);
			request.setEncryptBody(true);
			final JSONObject cparam = CommonParams.buildCommonParams(cx);
			final JSONObject body = request.getBody();
			body.put("http_headers", cparam);
		} else {
			request.setHeaders(CommonParams.buildHeaders(cx));
			request.setParams(CommonParams.getLanguageParams(cx));
		}
	}

	/**
	 * Plain synchronous dispatch after the common parameters are attached.
	 */
	public static ResponseResult execute(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser)
			throws IOException, JSONException {
		applyCommonParams(cx, request);
		return NetworkManager.request(cx, request, parser);
	}

	public static ResponseResult executeWithParam(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser, String key,
			boolean flag) throws IOException, JSONException {
		applyCommonParams(cx, request);
		// Cached request keyed by the given key.
		return NetworkManager.requestAndCache(cx, request, parser, key, true);
	}

	/**
	 * Routes through requestWithKey with the given tag.
	 */
	public static ResponseResult executeWithTag(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser, String tag)
			throws IOException, JSONException {
		applyCommonParams(cx, request);
		return NetworkManager.requestWithKey(cx, request, parser, tag);
	}

	public static ResponseResult executeWithTags(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser,
			final String cacheTag, final String monKey, final boolean useSHA)
			throws IOException, JSONException {
		applyCommonParams(cx, request);
		return NetworkManager.requestWithKeys(cx, request, parser, cacheTag,
				monKey, true);
	}

	/**
	 * Only the parameter attachment runs on the calling thread here. The request itself is handed
	 * to requestAsync with the handler and callback.
	 */
	public static void executeAsync(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser,
			Handler handler, ResponseCallback responseCallback)
			throws JSONException {
		applyCommonParams(cx, request);
		NetworkManager.requestAsync(cx, request, parser, handler, responseCallback);
	}

	/**
	 * Always uses the header form, even when the request has a body, so a body sent this way
	 * carries no common parameters.
	 */
	public static ResponseResult executeWithHeaders(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser)
			throws IOException, JSONException {
		request.setHeaders(CommonParams.buildHeaders(cx));
		request.setParams(CommonParams.getLanguageParams(cx));
		return NetworkManager.request(cx, request, parser);
	}

	public static ResponseResult executeNoCache(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser,
			final String monKey) throws IOException, JSONException {
		// Uses the same body or header choice as the other methods, then goes through requestFull
		// with monKey.
		applyCommonParams(cx, request);
		return NetworkManager.requestFull(cx, request, parser, monKey, null,
				false, true);
	}

	/**
	 * Header form like executeWithHeaders, dispatched through requestWithKey with the tag.
	 */
	public static ResponseResult executeWithHeadersTag(final Context cx,
			final JsonRequest2 request, final ResultParser<?> parser,
			final String tag) throws IOException, JSONException {
		request.setHeaders(CommonParams.buildHeaders(cx));
		request.setParams(CommonParams.getLanguageParams(cx));
		return NetworkManager.requestWithKey(cx, request, parser, tag);
	}
}
