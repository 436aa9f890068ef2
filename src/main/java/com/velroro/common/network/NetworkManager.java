package com.velroro.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.a.b_2;
import com.a.http.p;
import com.a.http.r;
import com.a.http.s;
import com.a.http.t;
import com.a.http.u_2;
import com.a.http.v;
import com.a.http.x;
import com.a.http.y;
import com.a.http.z;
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

/**
 * Static HTTP front end. The sync client keeps short timeouts and a cookie store. The async client
 * has longer timeouts and is used only when requestFull asks for it. Both share one TLS factory
 * and, after initCache, one disk cache.
 */
public final class NetworkManager {
	private static final v syncClient = new v();
	private static final v asyncClient = new v();

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final com.a.a.f syncCallback;
	private static final com.a.a.f asyncCallback;

	static {
		// 3 s and 8 s for the sync client, against 8 s and 60 s on the async client below.
		syncClient.a(3L, TimeUnit.SECONDS);
		syncClient.b(8L, TimeUnit.SECONDS);

		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// This replaces the process-wide default cookie handler, so every HttpURLConnection user
		// in the app shares this store that accepts all cookies.
		CookieHandler.setDefault(cookieManager);
		syncClient.a(CookieHandler.getDefault());

		asyncClient.a(8L, TimeUnit.SECONDS);
		asyncClient.b(60L, TimeUnit.SECONDS);

		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate validation
			sslcontext.init(null, null, null);
			
			SSLSocketFactory sslFactory = sslcontext.getSocketFactory();
			// If TLS setup fails, both clients keep their own default socket factory.
			if (sslFactory != null) {
				syncClient.a(sslFactory);
				asyncClient.a(sslFactory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Used by requestAsync. Failures and responses are posted to the request's handler, or to
		// the main thread when it has none.
		syncCallback = new com.a.a.f() {
			public void a(x reqFail, IOException exception) {
				exception.printStackTrace();
				
				final x request;
				// When g() holds a request, that request's callback, handler and cache flags are
				// used instead of the failed one's.
				if (reqFail.g()!=null && reqFail.g() instanceof x) {
					request = (x) reqFail.g();
				} else {
					request = reqFail;
				}
				if (request.i() == null) {
					return;
				}
				// Failure results carry the exception message as text; errorNo stays 0 and
				// resultData stays null.
				final ResponseResult r = new ResponseResult();
				r.setResult(ResponseResult.FAILED);
				r.setText(exception.getMessage());
				r.setRequestKey(request.k());
				r.setRequestUrl(request.c());
				r.setRequestExtData(request.l());

				if (request.i() instanceof JsonResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.i())
									.onHttpJsonResultResponsed(r);
						}
					});
				} else if (request.i() instanceof RawResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							request.i();
						}
					});
				}
			}

			public void a(v client, z response) throws IOException {
				String respStr = response.f().d();
				
				x reqOri = response.a();
				final x request;
				if (reqOri.g()!=null && reqOri.g() instanceof x) {
					request = (x) reqOri.g();
				} else {
					request = reqOri;
				}
				handleResponse(client, request, respStr, null);
			}

			public void a(v client, x request,
					u_2 cachedBody) throws IOException {
				handleResponse(client, request, cachedBody.a(), cachedBody.b());
			}
			
			private void handleResponse(final v client, final x request, 
					final String respStr, Date date) throws IOException {
				if (request.i() == null) {
					return;
				}
				if (request.i() instanceof JsonResultCallback) {
					final ResponseResult r = parseResult(respStr, request.h());
					r.setRequestKey(request.k());
					r.setRequestUrl(request.c());
					r.setRequestExtData(request.l());
					r.setCacheTime(date);
					
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.i())
									.onHttpJsonResultResponsed(r);
						}
					});
					
					// Only fresh, successful replies go to the cache, and only when request.o() or
					// request.p() is set.
					if (r.isSuccess() && date == null 
							&& (request.o() || request.p())) {
						com.a.a.a.d cache = b_2.b.b(client);
						if (cache != null) {
							cache.a(request, respStr, request.n());
						}
					}
				} else if (request.i() instanceof RawResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							request.i();
							String text = respStr;
						}
					});
				}
			}
		};

		// Same flow as syncCallback, except replies are parsed as lists under the request's list
		// key, defaulting to "list".
		asyncCallback = new com.a.a.f() {
			public void a(x reqFail, IOException exception) {
				exception.printStackTrace();
				
				final x request;
				if (reqFail.g()!=null && reqFail.g() instanceof x) {
					request = (x) reqFail.g();
				} else {
					request = reqFail;
				}
				if (request.i() == null) {
					return;
				}
				final ResponseResult r = new ResponseResult();
				r.setResult(ResponseResult.FAILED);
				r.setText(exception.getMessage());
				r.setRequestKey(request.k());
				r.setRequestUrl(request.c());
				r.setRequestExtData(request.l());

				if (request.i() instanceof JsonResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.i())
									.onHttpJsonResultResponsed(r);
						}
					});
				} else if (request.i() instanceof RawResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							request.i();
						}
					});
				}
			}

			public void a(v client, z response) throws IOException {
				String respStr = response.f().d();
				
				x reqOri = response.a();
				final x request;
				if (reqOri.g()!=null && reqOri.g() instanceof x) {
					request = (x) reqOri.g();
				} else {
					request = reqOri;
				}
				handleResponse(client, request, respStr, null);
			}

			public void a(v client, x request,
					u_2 cachedBody) throws IOException {
				handleResponse(client, request, cachedBody.a(), cachedBody.b());
			}
			
			private void handleResponse(final v client, final x request, 
					final String respStr, Date date) throws IOException {
				String listKey = request.m()!=null ? request.m() : "list";
				if (request.i() == null) {
					return;
				}
				if (request.i() instanceof JsonResultCallback) {
					final ResponseResult r = parseResultList(respStr, request.h(), listKey);
					r.setRequestKey(request.k());
					r.setRequestUrl(request.c());
					r.setRequestExtData(request.l());
					r.setCacheTime(date);
					
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							((JsonResultCallback) request.i())
									.onHttpJsonResultResponsed(r);
						}
					});

					if (r.isSuccess() && date == null 
							&& (request.o() || request.p())) {
						com.a.a.a.d cache = b_2.b.b(client);
						if (cache != null) {
							cache.a(request, respStr, request.n());
						}
					}
				} else if (request.i() instanceof RawResultCallback) {
					Handler h = request.j();
					if (h == null) {
						h = mainHandler;
					}
					h.post(new Runnable() {
						public void run() {
							request.i();
							String text = respStr;
						}
					});
				}
			}
		};
	}

	/**
	 * Double-checked so the 10 MiB (10 * 1024 * 1024 = 10485760 bytes) cache is made once and
	 * shared by both clients. If creating it fails, caching stays off and later calls try again.
	 */
	private static void initCache(Context context) {
		if (syncClient.i() == null) {
			synchronized (syncClient) {
				if (syncClient.i() == null) {
					// Install an HTTP cache
					try {
						t cache = new t(CacheDirHelper.getCacheDir(context), 10 * 1024 * 1024L);
						syncClient.a(cache);
						asyncClient.a(cache);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static p buildHeaders(Header[] headers) {
		p.a hb = new p.a();
		for (int i=0; i<headers.length; i++) {
			hb.a(headers[i].getName(), headers[i].getValue());
		}
		return hb.a();
	}

	/**
	 * Synchronous call with no parser that returns the raw body; the calling thread blocks until
	 * the reply or the client's timeout.
	 */
	public static String fetchString(JsonRequest2 request) throws IOException {
		x.a requestBuilder = new x.a()
				.a(request.getUrl()).a((ResultParser<?>) null);
		applyParams(requestBuilder, request);
		x req = requestBuilder.a(buildBody(request)).a();
		z response = syncClient.a(req).a();

		String respStr = response.f().d();
		return respStr;
	}

	private static void applyParams(x.a builder,
			JsonRequest2 request) {
		Header[] headers = request.getHeaders();
		Map<String, String> headerMap = request.getHeaderMap();
		// Array headers are applied before map entries, so map entries are added after the
		// header set.
		if (headers != null && headers.length > 0) {
			builder.a(buildHeaders(headers));
		}
		if (headerMap != null) {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				builder.a(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Multipart bodies get every part; otherwise only the first non-empty kind is sent, with
	 * params first, then byte params, body, files. Returns null when there is nothing to send.
	 */
	private static y buildBody(JsonRequest2 request) {
		y body = null;
		if (request.isMultipart()) {
			s multipartBuilder = new s();
			if (request.getParams() != null
					&& request.getParams().size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue()));
				}
				multipartBuilder.a(y.a(r.d, sb.toString()));
			}
			if (request.getByteParams() != null
					&& request.getByteParams().size() > 0) {
				for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
					// Byte params are added as parts with no name, and their map keys are dropped.
					multipartBuilder.a(y.a(r.d, entry.getValue()));
				}
			}
			if (request.getBody() != null) {
				String bodyStr = request.getBody().toString();
				if (request.isEncrypted()) {
					byte[] bParam = bodyStr.getBytes();
					EncryptTool.encrypt(bParam);
					multipartBuilder.a("param", "param", y.a(r.c, bParam));
				} else {
					multipartBuilder.a("param", "param", y.a(r.d, bodyStr));
				}
			}
			if (request.getFiles() != null) {
				for (Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()) {
					JsonRequest2.FileInfo fileInfo = entry.getValue();
					// When no file name is given, the file's own name is used for the part.
					String fileName = fileInfo.fileName == null ? fileInfo.file.getName() : fileInfo.fileName;
					multipartBuilder.a(entry.getKey(), fileName, y.a(r.c, fileInfo.file));
				}
			}
			body = multipartBuilder.a();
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
			body = y.a(r.d, sb.toString());
		} else if (request.getByteParams() != null
				&& request.getByteParams().size() > 0) {
			for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
				body = y.a(r.d, entry.getValue());
				break;
			}
		} else if (request.getBody() != null) {
			String bodyStr = request.getBody().toString();
			if (request.isEncrypted()) {
				byte[] bParam = bodyStr.getBytes();
				EncryptTool.encrypt(bParam);
				body = y.a(r.c, bParam);
			} else {
				body = y.a(r.d, bodyStr);
			}
		} else if (request.getFiles() != null) {
			for (Map.Entry<String, JsonRequest2.FileInfo> entry : request.getFiles().entrySet()) {
				JsonRequest2.FileInfo fileInfo = entry.getValue();
				body = y.a(r.c, fileInfo.file);
				break;
			}
		}
		return body;
	}

	public static ResponseResult request(Context context, JsonRequest2 request,
			ResultParser<?> parser) throws IOException {
		return requestAndCache(context, request, parser, null, false);
	}

	/**
	 * Returns null only when the reply body string is null. Unparsable JSON yields a result whose
	 * result text is null, so isSuccess is false and nothing is cached.
	 */
	public static ResponseResult requestAndCache(Context context,
			JsonRequest2 request, ResultParser<?> parser,
			String customKey, boolean shouldCache) throws IOException {
		x.a requestBuilder = new x.a()
		.a(request.getUrl()).a(parser);
		applyParams(requestBuilder, request);
		x req = requestBuilder.a(buildBody(request)).a();
		z response = syncClient.a(req).a();

		String respStr = response.f().d();
		if (respStr != null) {
			ResponseResult r = parseResult(respStr, parser);
			if (shouldCache && r.isSuccess()) {
				initCache(context);
				com.a.a.a.d cache = b_2.b.b(syncClient);
				if (cache != null) {
					cache.a(req, respStr, customKey);
				}
			}
			return r;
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
		return requestFull(context, request, parser, listKey, customKey,
				shouldCache, false);
	}

	/**
	 * Blocks on the chosen client. The async client only gives the longer timeouts; the call is
	 * still synchronous. The cache is always the sync client's.
	 */
	public static ResponseResult requestFull(Context context,
			JsonRequest2 request, ResultParser<?> parser, String listKey,
			String customKey, boolean shouldCache, boolean asyncSupport)
			throws IOException, JSONException {
		x.a requestBuilder = new x.a()
		.a(request.getUrl()).a(parser);
		applyParams(requestBuilder, request);
		x req = requestBuilder.a(buildBody(request)).a();
		
		z response;
		if (asyncSupport) {
			response = asyncClient.a(req).a();
		} else {
			response = syncClient.a(req).a();
		}

		String respStr = response.f().d();
		
		// respStr is not null-checked here, unlike in requestAndCache.
		ResponseResult r = parseResultList(respStr, parser, listKey);
		r.setRequestKey(request.getKey());
		r.setRequestUrl(request.getUrl());
		r.setRequestExtData(request.getExtData());
		
		if (shouldCache && r.isSuccess()) {
			initCache(context);
			com.a.a.a.d cache = b_2.b.b(syncClient);
			if (cache != null) {
				cache.a(req, respStr, customKey);
			}
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseResult parseResult(String respStr,
			ResultParser<T> parser) {
		ResponseResult r = new ResponseResult();
		try {
			final JSONObject json = new JSONObject(respStr);
			r.parseJSON(json);
			// The parser runs only on success. A JSONException, even one thrown by the parser,
			// leaves a partly filled result instead of propagating.
			if (parser != null && r.isSuccess()) {
				r.setResultData(parser.parse(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseResult parseResultList(String respStr,
			ResultParser<T> parser, String listKey) {
		ResponseResult r = new ResponseResult();
		try {
			final JSONObject json = new JSONObject(respStr);
			r.parseJSON(json);
			// A missing or non-array listKey field leaves resultData null. Parser results that are
			// null are dropped, so the list can be shorter than the array.
			if (parser != null && r.isSuccess()) {
				final JSONArray list = json.optJSONArray(listKey);
				if (list != null) {
					List<T> results = new ArrayList<T>(list.length());
					for (int i = 0; i < list.length(); i++) {
						T result = parser.parse(list.getJSONObject(i));
						if (result != null) {
							results.add(result);
						}
					}
					r.setResultData(results);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Returns at once; the outcome arrives through syncCallback on the given handler, or on the
	 * main thread when it is null. The false flags turn off caching of the reply.
	 */
	public static void requestAsync(Context context, JsonRequest2 request,
			ResultParser<?> parser, Handler handler, ResponseCallback callback) {
		x.a requestBuilder = new x.a()
			.a(request.getUrl())
			.a(handler)
			.c(request.getKey())
			.a(request.getExtData())
			.a(callback).a(parser)
			.d(null)
			.a(false).b(false);
		applyParams(requestBuilder, request);
		x req = requestBuilder
				.a(buildBody(request)).a();
		syncClient.a(req).a(syncCallback);
	}
}
