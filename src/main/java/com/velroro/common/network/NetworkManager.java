/*
 * Sends JsonRequest2 requests through two shared OkHttpClient instances and turns each JSON reply
 * into a ResponseResult. The sync client (3 s connect, 8 s read, cookies accepted) serves the
 * blocking methods and requestAsync; the async client (8 s connect, 60 s read) is used only by
 * requestFull when asyncSupport is set. Each call builds a Request from the URL, headers via
 * applyParams and body via buildBody, runs it, then parses the text with parseResult for one
 * object or parseResultList for an array under a list key. Successful replies can go to a cache
 * that initCache creates lazily and shares between both clients.
 */
package com.velroro.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.Callback;
import com.a.a.a.Internal;
import com.a.a.a.InternalCache;
import com.a.http.Cache;
import com.a.http.CachedResponse;
import com.a.http.Headers;
import com.a.http.MediaTypes;
import com.a.http.MultipartBuilder;
import com.a.http.OkHttpClient;
import com.a.http.Request;
import com.a.http.RequestBody;
import com.a.http.Response;
import com.velroro.common.tool.EncryptTool;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkManager {
	/**
	 * Used by fetchString, requestAndCache, requestAsync, and requestFull unless asyncSupport is
	 * set; it is also the only client given the cookie handler.
	 */
	private static final OkHttpClient syncClient = new OkHttpClient();
	/**
	 * Used only by requestFull when asyncSupport is true.
	 */
	private static final OkHttpClient asyncClient = new OkHttpClient();

	/**
	 * Fallback target for posting results when a request carries no Handler, so those callbacks
	 * run on the main looper's thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Passed to enqueue by requestAsync; it parses each reply as a single object.
	 */
	private static final Callback syncCallback;
	/**
	 * Same dispatch flow as syncCallback, except replies are parsed as a list through
	 * parseResultList.
	 */
	private static final Callback asyncCallback;

	static {
		syncClient.setConnectTimeout(3L, TimeUnit.SECONDS);
		syncClient.setReadTimeout(8L, TimeUnit.SECONDS);

		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// Installs a process-wide default CookieManager that accepts all cookies, replacing any
		// default set before this class loads.
		CookieHandler.setDefault(cookieManager);
		syncClient.setCookieHandler(CookieHandler.getDefault());

		asyncClient.setConnectTimeout(8L, TimeUnit.SECONDS);
		asyncClient.setReadTimeout(60L, TimeUnit.SECONDS);

		try {
			// If the context cannot be created or initialised, the trace is printed and no socket
			// factory is set on either client.
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate validation
			sslcontext.init(null, null, null);
			
			SSLSocketFactory sslFactory = sslcontext.getSocketFactory();
			if (sslFactory != null) {
				syncClient.setSslSocketFactory(sslFactory);
				asyncClient.setSslSocketFactory(sslFactory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		syncCallback = new Callback() {
			public void onFailure(Request reqFail, IOException exception) {
				exception.printStackTrace();
				
				final Request request;
				// When tag() holds a request, that request's callback, handler and cache flags are
				// used instead of the failed one's.
				if (reqFail.tag()!=null && reqFail.tag() instanceof Request) {
					request = (Request) reqFail.tag();
				} else {
					request = reqFail;
				}
				// Requests without a callback are dropped after the trace is printed.
				if (request.getCallback() == null) {
					return;
				}
				// The failure result carries FAILED, the exception message as text, and the
				// request's key, URL and extra data, so the callback can tell which request
				// failed.
				final ResponseResult result = new ResponseResult();
				result.setResult(ResponseResult.FAILED);
				result.setText(exception.getMessage());
				result.setRequestKey(request.getRequestKey());
				result.setRequestUrl(request.url());
				result.setRequestExtData(request.getRequestExtData());

				if (request.getCallback() instanceof JsonResultCallback) {
					// The result is delivered by posting to the request's handler, or to
					// mainHandler when none was set.
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.getCallback())
									.onHttpJsonResultResponsed(result);
						}
					});
				} else if (request.getCallback() instanceof RawResultCallback) {
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							request.getCallback();
						}
					});
				}
			}

			public void onResponse(OkHttpClient client, Response response) throws IOException {
				// The body is read fully into a string before any parsing or dispatch.
				String respStr = response.body().string();
				
				Request reqOri = response.request();
				final Request request;
				// As in onFailure, a tagged request takes the place of the one that ran, so
				// callback and cache settings come from it.
				if (reqOri.tag()!=null && reqOri.tag() instanceof Request) {
					request = (Request) reqOri.tag();
				} else {
					request = reqOri;
				}
				// A null date marks a fresh network reply, which is what allows handleResponse to
				// cache it.
				handleResponse(client, request, respStr, null);
			}

			public void onResponseCache(OkHttpClient client, Request request,
					CachedResponse cachedBody) throws IOException {
				// Cached content goes through the same path but carries its cache time, which is
				// set on the result and keeps it from being stored again.
				handleResponse(client, request, cachedBody.getContent(), cachedBody.getCacheTime());
			}
			
			private void handleResponse(final OkHttpClient client, final Request request, 
					final String respStr, Date date) throws IOException {
				if (request.getCallback() == null) {
					return;
				}
				if (request.getCallback() instanceof JsonResultCallback) {
					// The whole reply is parsed as one object; the parser fills resultData only
					// when result equals "success".
					final ResponseResult result = parseResult(respStr, request.getParser());
					result.setRequestKey(request.getRequestKey());
					result.setRequestUrl(request.url());
					result.setRequestExtData(request.getRequestExtData());
					// Stays null for fresh replies, so a callback can tell cached data from
					// network data by getCacheTime().
					result.setCacheTime(date);
					
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.getCallback())
									.onHttpJsonResultResponsed(result);
						}
					});
					
					// Only fresh, successful replies go to the cache, and only when request.isCache() or
					// request.isReadCache() is set.
					if (result.isSuccess() && date == null 
							&& (request.isCache() || request.isReadCache())) {
						// The cache is fetched from the client each time; when none has been set
						// up it is null and nothing is stored.
						InternalCache cache = Internal.instance.internalCache(client);
						if (cache != null) {
							// The raw reply text is stored under request.getCacheKey(), not the
							// parsed result.
							cache.put(request, respStr, request.getCacheKey());
						}
					}
				} else if (request.getCallback() instanceof RawResultCallback) {
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							request.getCallback();
						}
					});
				}
			}
		};

		asyncCallback = new Callback() {
			public void onFailure(Request reqFail, IOException exception) {
				exception.printStackTrace();
				
				final Request request;
				if (reqFail.tag()!=null && reqFail.tag() instanceof Request) {
					request = (Request) reqFail.tag();
				} else {
					request = reqFail;
				}
				if (request.getCallback() == null) {
					return;
				}
				final ResponseResult result = new ResponseResult();
				result.setResult(ResponseResult.FAILED);
				result.setText(exception.getMessage());
				result.setRequestKey(request.getRequestKey());
				result.setRequestUrl(request.url());
				result.setRequestExtData(request.getRequestExtData());

				if (request.getCallback() instanceof JsonResultCallback) {
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.getCallback())
									.onHttpJsonResultResponsed(result);
						}
					});
				} else if (request.getCallback() instanceof RawResultCallback) {
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							request.getCallback();
						}
					});
				}
			}

			public void onResponse(OkHttpClient client, Response response) throws IOException {
				String respStr = response.body().string();
				
				Request reqOri = response.request();
				final Request request;
				if (reqOri.tag()!=null && reqOri.tag() instanceof Request) {
					request = (Request) reqOri.tag();
				} else {
					request = reqOri;
				}
				handleResponse(client, request, respStr, null);
			}

			public void onResponseCache(OkHttpClient client, Request request,
					CachedResponse cachedBody) throws IOException {
				handleResponse(client, request, cachedBody.getContent(), cachedBody.getCacheTime());
			}
			
			private void handleResponse(final OkHttpClient client, final Request request, 
					final String respStr, Date date) throws IOException {
				// Falls back to "list" when the request gives no list key.
				String listKey = request.getListKey()!=null ? request.getListKey() : "list";
				if (request.getCallback() == null) {
					return;
				}
				if (request.getCallback() instanceof JsonResultCallback) {
					// Example: for {"result":"success","list":[{..},{..}]} the parser runs on each
					// of the two entries and resultData becomes a two-element List.
					final ResponseResult result = parseResultList(respStr, request.getParser(), listKey);
					result.setRequestKey(request.getRequestKey());
					result.setRequestUrl(request.url());
					result.setRequestExtData(request.getRequestExtData());
					result.setCacheTime(date);
					
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.getCallback())
									.onHttpJsonResultResponsed(result);
						}
					});

					if (result.isSuccess() && date == null 
							&& (request.isCache() || request.isReadCache())) {
						InternalCache cache = Internal.instance.internalCache(client);
						if (cache != null) {
							cache.put(request, respStr, request.getCacheKey());
						}
					}
				} else if (request.getCallback() instanceof RawResultCallback) {
					Handler handler = request.getHandler();
					if (handler == null) {
						handler = mainHandler;
					}
					handler.post(new Runnable() {
						public void run() {
							request.getCallback();
						}
					});
				}
			}
		};
	}

	private static void initCache(Context context) {
		// Double-checked creation: the unlocked check skips the lock once a cache exists, and the
		// second check under the lock stops two threads from each creating one.
		if (syncClient.internalCache() == null) {
			synchronized (syncClient) {
				if (syncClient.internalCache() == null) {
					// Install an HTTP cache
					try {
						// A 10 MiB cache (10 * 1024 * 1024 = 10485760 bytes) in the CacheDirHelper
						// directory, given to both clients; if creation throws, neither gets a
						// cache and a later call tries again.
						Cache cache = new Cache(CacheDirHelper.getCacheDir(context), 10 * 1024 * 1024L);
						syncClient.setCache(cache);
						asyncClient.setCache(cache);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Copies each Apache Header name and value in array order; the caller must pass a non-null
	 * array, which applyParams checks.
	 */
	private static Headers buildHeaders(Header[] headers) {
		Headers.Builder hb = new Headers.Builder();
		for (int i=0; i<headers.length; i++) {
			hb.add(headers[i].getName(), headers[i].getValue());
		}
		return hb.build();
	}

	/**
	 * Returns the raw reply text with no parsing and no status check; the request carries a null
	 * parser, and I/O failures propagate as IOException.
	 */
	public static String fetchString(JsonRequest2 request) throws IOException {
		Request.Builder requestBuilder = new Request.Builder()
				.url(request.getUrl()).parser(null);
		applyParams(requestBuilder, request);
		Request req = requestBuilder.body(buildBody(request)).build();
		Response response = syncClient.newCall(req).execute();

		return response.body().string();
	}

	private static void applyParams(Request.Builder builder,
			JsonRequest2 request) {
		Header[] headers = request.getHeaders();
		Map<String, String> headerMap = request.getHeaderMap();
		// Array headers are applied before map entries, so map entries are added after the
		// header set.
		if (headers != null && headers.length > 0) {
			builder.headers(buildHeaders(headers));
		}
		if (headerMap != null) {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Picks one body form in priority order: multipart when isMultipart(), else URL-encoded
	 * params, else the first byte param, else the body text, else the first file; null when none
	 * apply.
	 */
	private static RequestBody buildBody(JsonRequest2 request) {
		RequestBody body = null;
		if (request.isMultipart()) {
			MultipartBuilder multipartBuilder = new MultipartBuilder();
			// The size check keeps an empty map from adding an empty part.
			if (request.getParams() != null
					&& request.getParams().size() > 0) {
				// Pairs are joined by hand with only values encoded: a=1 and b="x y" become
				// a=1&b=x+y, and keys go out as given.
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue()));
				}
				multipartBuilder.addPart(RequestBody.create(MediaTypes.TEXT, sb.toString()));
			}
			if (request.getByteParams() != null
					&& request.getByteParams().size() > 0) {
				for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
					// Each byte param becomes its own unnamed text part; the map key is not sent.
					multipartBuilder.addPart(RequestBody.create(MediaTypes.TEXT, entry.getValue()));
				}
			}
			if (request.getBody() != null) {
				String bodyStr = request.getBody().toString();
				if (request.isEncrypted()) {
					byte[] bParam = bodyStr.getBytes();
					EncryptTool.encrypt(bParam);
					// Encrypted bodies go as a binary part with field and file name "param"; plain
					// bodies go as text under the same name.
					multipartBuilder.addFormDataPart("param", "param", RequestBody.create(MediaTypes.BINARY, bParam));
				} else {
					multipartBuilder.addFormDataPart("param", "param", RequestBody.create(MediaTypes.TEXT, bodyStr));
				}
			}
			if (request.getFiles() != null) {
				for (Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()) {
					JsonRequest2.FileInfo fileInfo = entry.getValue();
					// Falls back to the file's own name when no display name was given.
					String fileName = fileInfo.fileName == null ? fileInfo.file.getName() : fileInfo.fileName;
					multipartBuilder.addFormDataPart(entry.getKey(), fileName, RequestBody.create(MediaTypes.BINARY, fileInfo.file));
				}
			}
			body = multipartBuilder.build();
		} else if (request.getParams() != null
				&& request.getParams().size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue()));
			}
			body = RequestBody.create(MediaTypes.TEXT, sb.toString());
		} else if (request.getByteParams() != null
				&& request.getByteParams().size() > 0) {
			// Only the first byte param is sent; the break ends the loop after one entry.
			for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
				body = RequestBody.create(MediaTypes.TEXT, entry.getValue());
				break;
			}
		} else if (request.getBody() != null) {
			String bodyStr = request.getBody().toString();
			if (request.isEncrypted()) {
				byte[] bParam = bodyStr.getBytes();
				EncryptTool.encrypt(bParam);
				body = RequestBody.create(MediaTypes.BINARY, bParam);
			} else {
				body = RequestBody.create(MediaTypes.TEXT, bodyStr);
			}
		} else if (request.getFiles() != null) {
			for (Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()) {
				JsonRequest2.FileInfo fileInfo = entry.getValue();
				body = RequestBody.create(MediaTypes.BINARY, fileInfo.file);
				break;
			}
		}
		return body;
	}

	public static ResponseResult request(Context context, JsonRequest2 request,
			ResultParser<?> parser) throws IOException {
		// No cache key and caching off.
		return requestAndCache(context, request, parser, null, false);
	}

	public static ResponseResult requestAndCache(Context context,
			JsonRequest2 request, ResultParser<?> parser,
			String customKey, boolean shouldCache) throws IOException {
		Request.Builder requestBuilder = new Request.Builder()
		.url(request.getUrl()).parser(parser);
		applyParams(requestBuilder, request);
		Request req = requestBuilder.body(buildBody(request)).build();
		Response response = syncClient.newCall(req).execute();

		String respStr = response.body().string();
		// A null body string gives a null return rather than a failed ResponseResult.
		if (respStr != null) {
			ResponseResult result = parseResult(respStr, parser);
			// Only successful results are cached; initCache runs first so the cache exists, and
			// the raw text is stored under customKey.
			if (shouldCache && result.isSuccess()) {
				initCache(context);
				InternalCache cache = Internal.instance.internalCache(syncClient);
				if (cache != null) {
					cache.put(req, respStr, customKey);
				}
			}
			return result;
		}
		return null;
	}

	public static ResponseResult requestWithKey(Context context,
			JsonRequest2 request, ResultParser<?> parser, String listKey)
			throws IOException, JSONException {
		return requestWithKeys(context, request, parser, listKey, null, false);
	}

	public static ResponseResult requestWithKeys(Context context,
			JsonRequest2 request, ResultParser<?> parser, String listKey,
			String customKey, boolean shouldCache) throws IOException,
			JSONException {
		// asyncSupport is false, so this always runs on the sync client.
		return requestFull(context, request, parser, listKey, customKey,
				shouldCache, false);
	}

	public static ResponseResult requestFull(Context context,
			JsonRequest2 request, ResultParser<?> parser, String listKey,
			String customKey, boolean shouldCache, boolean asyncSupport)
			throws IOException, JSONException {
		Request.Builder requestBuilder = new Request.Builder()
		.url(request.getUrl()).parser(parser);
		applyParams(requestBuilder, request);
		Request req = requestBuilder.body(buildBody(request)).build();
		
		Response response;
		if (asyncSupport) {
			// asyncSupport only chooses the client with the longer timeouts; the call is still
			// made with execute(), as on the sync path.
			response = asyncClient.newCall(req).execute();
		} else {
			response = syncClient.newCall(req).execute();
		}

		String respStr = response.body().string();
		
		ResponseResult result = parseResultList(respStr, parser, listKey);
		// Metadata comes from the JsonRequest2 itself here, while the callbacks read it from the
		// built Request.
		result.setRequestKey(request.getKey());
		result.setRequestUrl(request.getUrl());
		result.setRequestExtData(request.getExtData());
		
		if (shouldCache && result.isSuccess()) {
			initCache(context);
			// The cache is read from syncClient even when the async client made the call;
			// initCache gives both clients the same instance.
			InternalCache cache = Internal.instance.internalCache(syncClient);
			if (cache != null) {
				cache.put(req, respStr, customKey);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseResult parseResult(String respStr,
			ResultParser<T> parser) {
		ResponseResult result = new ResponseResult();
		// Malformed JSON is printed and swallowed: the empty result is returned with result null,
		// so isSuccess() is false.
		try {
			final JSONObject json = new JSONObject(respStr);
			result.parseJSON(json);
			// The parser sees the whole reply object and runs only on success; otherwise
			// resultData stays null.
			if (parser != null && result.isSuccess()) {
				result.setResultData(parser.parse(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseResult parseResultList(String respStr,
			ResultParser<T> parser, String listKey) {
		ResponseResult responseResult = new ResponseResult();
		try {
			final JSONObject json = new JSONObject(respStr);
			responseResult.parseJSON(json);
			if (parser != null && responseResult.isSuccess()) {
				// A missing or non-array key makes optJSONArray return null, leaving resultData
				// null even on success.
				final JSONArray list = json.optJSONArray(listKey);
				if (list != null) {
					List<T> results = new ArrayList<T>(list.length());
					for (int i = 0; i < list.length(); i++) {
						// An entry that is not an object makes getJSONObject throw, which ends the
						// loop before setResultData, so no partial list is kept; null parser
						// results are skipped.
						T result = parser.parse(list.getJSONObject(i));
						if (result != null) {
							results.add(result);
						}
					}
					responseResult.setResultData(results);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	public static void requestAsync(Context context, JsonRequest2 request,
			ResultParser<?> parser, Handler handler, ResponseCallback callback) {
		// Handler, key, extra data and callback are stored on the Request so syncCallback can
		// reach them; cache(false) and readCache(false) keep handleResponse from storing the
		// reply.
		Request.Builder requestBuilder = new Request.Builder()
			.url(request.getUrl())
			.handler(handler)
			.requestKey(request.getKey())
			.requestExtData(request.getExtData())
			.callback(callback).parser(parser)
			.listKey(null)
			.cache(false).readCache(false);
		applyParams(requestBuilder, request);
		Request req = requestBuilder
				.body(buildBody(request)).build();
		// Enqueued with syncCallback, so replies are parsed as a single object, not a list.
		syncClient.newCall(req).enqueue(syncCallback);
	}
}
