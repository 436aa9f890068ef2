/*
 * Sends HTTP POST requests through two shared HttpClient2 instances: a short-timeout client and a
 * long-timeout listClient. Calls run either synchronously or by enqueueing them. Every entry point
 * builds a Request2 the same way: applyHeaders, then buildRequestBody, then build. Response bodies
 * are JSON: parseResult turns a body into one ResponseResult, and parseListResult reads an array
 * under a key into a list. Asynchronous calls end in the shared asyncCallback or
 * asyncListCallback, which post the outcome to the caller's Handler or to the main looper. One
 * DiskCache, created lazily by initCache only when caching is requested, is shared by both clients
 * and stores the raw bodies of successful responses.
 */
package com.velroro.core.http.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velroro.common.tool.EncryptTool;
import com.velroro.core.http.listener.ListCallback;
import com.velroro.core.http.listener.ObjectCallback;
import com.velroro.core.http.listener.ResponseListener;
import com.velroro.core.http.engine.client.cache.CacheProvider;
import com.velroro.core.http.engine.client.cache.CacheStore;
import com.velroro.core.http.engine.client.AsyncCallback;
import com.velroro.core.http.engine.client.Headers;
import com.velroro.core.http.engine.client.MediaType2;
import com.velroro.core.http.engine.client.MultipartBuilder;
import com.velroro.core.http.engine.client.DiskCache;
import com.velroro.core.http.engine.client.CachedResult;
import com.velroro.core.http.engine.client.HttpClient2;
import com.velroro.core.http.engine.client.Request2;
import com.velroro.core.http.engine.client.RequestBody2;
import com.velroro.core.http.engine.client.Response2;
import com.velroro.core.http.base.RequestParams;
import com.velroro.core.http.base.ResponseResult;
import com.velroro.core.http.base.ResultBuilder;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求帮助程序
 */
@SuppressLint("NewApi")
public final class OkHttpHelper {
    /**
     * Default client for single-object posts and for all asynchronous posts: 3 s connect, 8 s
     * read, and the only client given the cookie handler.
     */
    private static final HttpClient2 client = new HttpClient2();
    /**
     * Used only when a caller passes flag true, and postSyncChecked always does so; it has 8 s
     * connect and 60 s read timeouts and no cookie handler is set on it.
     */
    private static final HttpClient2 listClient = new HttpClient2();
    /**
     * Fallback target for callbacks when a request carries no Handler, so in that case listeners
     * run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // 连接超时
        client.setConnectTimeout(3L, TimeUnit.SECONDS);

        // 读取超时
        client.setReadTimeout(8L, TimeUnit.SECONDS);

        // Installs a CookieManager with the accept-all policy as the process-wide default
        // CookieHandler, so every cookie a server sets is kept; only client is wired to it.
        CookieManager manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        client.setCookieHandler(CookieHandler.getDefault());

        // listClient使用较长的超时
        listClient.setConnectTimeout(8L, TimeUnit.SECONDS);
        listClient.setReadTimeout(60L, TimeUnit.SECONDS);

        // 使用系统默认的域名校验
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Replaces the process-wide HttpsURLConnection verifier with a wrapper that forwards each
        // check to the verifier that was the default when this class loaded.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        });

        // 使用系统默认的证书校验
        try {
            // Builds an SSLContext whose trust manager forwards all three checks to the first
            // trust manager of the platform default factory, which is initialised with the system
            // key store (the null argument).
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // If that first manager is not an X509TrustManager, the cast throws and the catch
            // below leaves both clients with their own default socket factories.
            final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext mSslContext = SSLContext.getInstance("TLS");
            mSslContext.init(null,
                    new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            defaultTm.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            defaultTm.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultTm.getAcceptedIssuers();
                        }
                    }}, null);
            SSLSocketFactory sslFactory = mSslContext.getSocketFactory();
            // Both clients share one factory; if any step above throws, neither setter runs.
            if (sslFactory != null) {
                client.setSslSocketFactory(sslFactory);
                listClient.setSslSocketFactory(sslFactory);
            }

        } catch (Exception e) {
            // Failures are only printed, and class loading carries on.
            e.printStackTrace();
        }
    }


    /**
     * Initializing the connection cache
     */
    private static void initCache(Context context) {
        // Double-checked locking on client: the outer read skips the lock once a cache exists, and
        // the inner read stops two threads from each creating a DiskCache. One 10 MiB cache (10 *
        // 1024 * 1024 = 10,485,760 bytes) is then set on both clients. If the constructor throws
        // IOException, nothing is set and the next call tries again.
        if (client.getCache() == null) {
            synchronized (client) {
                if (client.getCache() == null) {
                    try {
                        DiskCache cache = new DiskCache(CacheDirUtil.getCacheDir(context),
                                10 * 1024 * 1024);
                        client.setCache(cache);
                        listClient.setCache(cache);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies each name/value pair, in array order, into a Headers; a null array would throw, so
     * applyHeaders checks first.
     */
    private static Headers buildHeaders(Header[] headers) {
        Headers.HeadersBuilder builder = new Headers.HeadersBuilder();
        for (int i = 0; i < headers.length; i++) {
            builder.add(headers[i].getName(), headers[i].getValue());
        }
        return builder.build();
    }

    /**
     * The params header array is applied as a whole set first, and each extHeaders entry is added
     * on top afterwards, so both sets reach the request; map entries follow that map's iteration
     * order.
     */
    private static void applyHeaders(Request2.RequestBuilder builder, RequestParams params) {
        Header[] headers = params.getHeaders();
        Map<String, String> extHeaders = params.getExtHeaders();
        if (headers != null && headers.length > 0) {
            builder.headers(buildHeaders(headers));
        }
        if (extHeaders != null) {
            for (Map.Entry<String, String> entry : extHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * In multipart mode, every kind of supplied data goes into one multipart body. Otherwise only
     * the first non-empty source is used, in this priority: form map, byte map, JSON, files; later
     * sources are ignored. Returns null when nothing is supplied.
     */
    private static RequestBody2 buildRequestBody(RequestParams params) {
        RequestBody2 body = null;
        if (params.isMultipartEntity()) {
            MultipartBuilder builder = new MultipartBuilder();
            //post text values
            if (params.getRequestDataMap() != null && params.getRequestDataMap().size() > 0) {
                // Form fields are joined as key=value pairs separated by &, and only the value is
                // URL-encoded: {a: "x y", b: "1"} gives a=x+y&b=1, with pair order following the
                // map. In multipart mode the whole string becomes one unnamed text part.
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.getRequestDataMap().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
                }
                builder.addPart(RequestBody2.create(MediaType2.TEXT, sb.toString()));
            }

            //post binary values
            if (params.getRequestByteMap() != null && params.getRequestByteMap().size() > 0) {
                // Each byte array becomes its own unnamed part; the map keys are not sent.
                for (Map.Entry entry : params.getRequestByteMap().entrySet()) {
                    builder.addPart(RequestBody2.create(MediaType2.TEXT, (byte[]) entry.getValue()));
                }
            }

            if (params.getRequestJsonData() != null) {
                final String content = params.getRequestJsonData().toString();
                Log.v("OkHttpConnector", "post#url=" + params.getRequestUrl());
                // With encryption on, the JSON text's bytes (platform default charset) are passed
                // to EncryptTool.encrypt, and that same array is sent as binary; the method's
                // return value is not used.
                if (params.isEncryption()) {
                    byte[] buf = content.getBytes();
                    EncryptTool.encrypt(buf);
                    // The JSON always travels as a form-data part named "param" with the filename
                    // "param".
                    builder.addFormDataPart("param", "param", RequestBody2.create(MediaType2.BINARY, buf));
                } else {
                    builder.addFormDataPart("param", "param", RequestBody2.create(MediaType2.TEXT, content));
                }
            } else {
                Log.v("OkHttpConnector", "post#url=" + params.getRequestUrl());
            }

            // post files
            if (params.getFileParams() != null) {
                for (Map.Entry<String, List<RequestParams.FileParam>> files : params.getFileParams().entrySet()) {
                    for (RequestParams.FileParam file : files.getValue()) {
                        // A null fileName falls back to the file's own name; each file becomes a
                        // part named by its map key, so one key can carry several files.
                        String fileName = (file.fileName == null) ? file.file.getName() : file.fileName;
                        builder.addFormDataPart(files.getKey(), fileName, RequestBody2.create(MediaType2.BINARY, file.file));
                    }
                }
            }

            body = builder.build();
        } else {
            //post text values
            if (params.getRequestDataMap() != null && params.getRequestDataMap().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.getRequestDataMap().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()));
                }
                body = RequestBody2.create(MediaType2.TEXT, sb.toString());
            } else if (params.getRequestByteMap() != null && params.getRequestByteMap().size() > 0) {
                //post binary values
                for (Map.Entry entry : params.getRequestByteMap().entrySet()) {
                    // Only the first entry of the byte map is sent; the break stops the loop after
                    // it.
                    body = RequestBody2.create(MediaType2.TEXT, (byte[]) entry.getValue());
                    break;
                }
            } else if (params.getRequestJsonData() != null) {
                final String content = params.getRequestJsonData().toString();
                Log.v("OkHttpConnector", "post#url=" + params.getRequestUrl());
                if (params.isEncryption()) {
                    byte[] buf = content.getBytes();
                    Log.v("OkHttpConnector", "postEncryptT#url=" + params.getRequestUrl());
                    EncryptTool.encrypt(buf);
                    body = RequestBody2.create(MediaType2.BINARY, buf);
                } else {
                    body = RequestBody2.create(MediaType2.TEXT, content);
                }
            } else if (params.getFileParams() != null) {
                // post files: 取第一个文件
                for (Map.Entry<String, List<RequestParams.FileParam>> files : params.getFileParams().entrySet()) {
                    // Takes the first file of the first non-empty list; an empty list leaves body
                    // null, so the outer loop moves on to the next key.
                    for (RequestParams.FileParam file : files.getValue()) {
                        body = RequestBody2.create(MediaType2.BINARY, file.file);
                        break;
                    }
                    if (body != null) {
                        break;
                    }
                }
            }
        }
        return body;
    }

    /* 同步POST */
    public static ResponseResult postSync(Context context, RequestParams param, ResultBuilder<?> builder) throws IOException {
        // Uses client with no cache key and caching off.
        return postSyncCached(context, param, builder, null, false);
    }

    public static ResponseResult postSyncChecked(Context context, RequestParams param, ResultBuilder<?> builder, boolean flag) throws IOException, JSONException {
        // Always runs on listClient with caching off.
        return postSyncWithClient(context, param, builder, null, false, true);
    }

    public static ResponseResult postSyncCached(Context context, RequestParams param, ResultBuilder<?> builder, String key, boolean cache) throws IOException {
        final Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(param.getRequestUrl()).resultBuilder(builder);
        applyHeaders(requestBuilder, param);
        RequestBody2 body = buildRequestBody(param);
        requestBuilder.body(body);
        // 获取请求Request
        final Request2 request = requestBuilder.build();
        // Blocks the calling thread for the whole call; the body is read fully into a string
        // before any parsing.
        final Response2 response = client.newCall(request).execute();
        String content = response.body().string();
        Log.v("OkHttpConnector", "post#url=" + param.getRequestUrl() + ";content=" + content);
        ResponseResult result = null;
        // When the body string is null, the method returns null rather than a ResponseResult.
        // Caching needs both the cache flag and a successful parse.
        if (content != null) {
            result = parseResult(content, builder);
            // 设置缓存
            if (cache && result.isSuccess()) {
                initCache(context);
                CacheStore cacheStore = CacheProvider.INSTANCE.getCacheStore(client);
                if (cacheStore != null) {
                    // The raw body text is stored, not the parsed result, so it can be parsed
                    // again later under the given key.
                    cacheStore.save(request, content, key);
                }
            }
        }
        return result;
    }

    /**
     * @param flag 为true时使用超时较长的listClient
     * @throws IOException
     */
    public static ResponseResult postSyncWithClient(Context context, RequestParams param, ResultBuilder<?> builder, String key, boolean cache, boolean flag) throws IOException, JSONException {
        final Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(param.getRequestUrl()).resultBuilder(builder);
        applyHeaders(requestBuilder, param);
        RequestBody2 body = buildRequestBody(param);
        requestBuilder.body(body);
        // 获取请求Request
        final Request2 request = requestBuilder.build();
        // flag picks the client: true gives the 60 s read timeout of listClient.
        final Response2 response = flag ? listClient.newCall(request).execute() : client.newCall(request).execute();
        String content = response.body().string();
        Log.v("OkHttpConnector", "postListEncrypt#url=" + param.getRequestUrl() + ";result=" + content);
        ResponseResult result = null;
        if (content != null) {
            result = parseResult(content, builder);
            // 设置缓存
            if (cache && result.isSuccess()) {
                initCache(context);
                // The store is looked up through client even when listClient ran the call; both
                // clients share the one DiskCache set in initCache.
                CacheStore cacheStore = CacheProvider.INSTANCE.getCacheStore(client);
                if (cacheStore != null) {
                    cacheStore.save(request, content, key);
                }
            }
        }
        return result;
    }

    /* 同步POST/MULTIPART List */
    public static ResponseResult postListSync(Context context, RequestParams param, ResultBuilder<?> builder, String keyName) throws IOException, JSONException {
        // Defaults to no cache key, no caching and the short-timeout client.
        return postListSyncCached(context, param, builder, keyName, null, false);
    }

    public static ResponseResult postListSyncCached(Context context, RequestParams param, ResultBuilder<?> builder, String keyName, String key, boolean cache) throws IOException, JSONException {
        // Always the short-timeout client; only the cache arguments are passed through.
        return postListSyncWithClient(context, param, builder, keyName, key, cache, false);
    }

    public static ResponseResult postListSyncWithClient(Context context, RequestParams param, ResultBuilder<?> builder, String keyName, String key, boolean cache, boolean flag) throws IOException, JSONException {
        final Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(param.getRequestUrl()).resultBuilder(builder);
        applyHeaders(requestBuilder, param);
        RequestBody2 body = buildRequestBody(param);
        requestBuilder.body(body);
        // 获取请求Request
        final Request2 request = requestBuilder.build();
        final Response2 response = flag ? listClient.newCall(request).execute() : client.newCall(request).execute();
        String content = response.body().string();
        Log.v("OkHttpConnector", "postListEncrypt#url=" + param.getRequestUrl() + ";result=" + content);
        // Unlike the object variants, the result is never left null, and the request key, URL and
        // extra data are copied onto it from the params.
        ResponseResult result = parseListResult(content, builder, keyName);
        result.setRequestKey(param.getRequestKey());
        result.setRequestUrl(param.getRequestUrl());
        result.setRequestExtData(param.getRequestExtData());

        // 设置缓存
        if (cache && result.isSuccess()) {
            initCache(context);
            CacheStore cacheStore = CacheProvider.INSTANCE.getCacheStore(client);
            if (cacheStore != null) {
                cacheStore.save(request, content, key);
            }
        }
        return result;
    }

    /**
     * Parses the body as a JSON object and lets ResponseResult read its status fields; the
     * caller's builder runs on the whole object only when that status is success. Malformed JSON
     * is only printed, so the caller gets a ResponseResult holding whatever parseJSON had set, or
     * nothing if the text was not JSON at all.
     */
    private static <T> ResponseResult parseResult(String result, ResultBuilder<T> builder) {
        ResponseResult resultBuilder = new ResponseResult();
        try {
            JSONObject jb = new JSONObject(result);
            resultBuilder.parseJSON(jb);
            if (builder != null && resultBuilder.isSuccess()) {
                T data = builder.createJSONResult(jb);
                resultBuilder.setResultData(data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBuilder;
    }

    /**
     * Works like parseResult, but the data is a list built from the array under keyName. Example:
     * with keyName "list" and three objects in that array, where the builder returns null for one,
     * the data is a two-element list. A missing array leaves the data unset. An element that is
     * not an object throws inside the loop; the exception is printed and no list is set.
     */
    private static <T> ResponseResult parseListResult(String result, ResultBuilder<T> builder, String keyName) {
        ResponseResult resultBuilder = new ResponseResult();
        try {
            JSONObject jb = new JSONObject(result);
            resultBuilder.parseJSON(jb);
            if (builder != null && resultBuilder.isSuccess()) {
                JSONArray jArray = jb.optJSONArray(keyName);
                if (jArray != null) {
                    List<T> vos = new ArrayList<T>(jArray.length());
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject object = jArray.getJSONObject(i);
                        T vo = builder.createJSONResult(object);
                        if (vo != null) {
                            vos.add(vo);
                        }
                    }
                    resultBuilder.setResultData(vos);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBuilder;
    }

    /* 异步POST */
    public static void postAsync(Context context, RequestParams param, ResultBuilder<?> resultBuilder, Handler handler, ResponseListener listener) {
        // Plain async post: no cache key and both cache flags off.
        doAsyncPost(context, param, resultBuilder, handler, listener, null, false, false);
    }

    public static void postAsyncCached(Context context, RequestParams param, ResultBuilder<?> resultBuilder, Handler handler, ResponseListener listener, String key, boolean cache, boolean readCache) {
        doAsyncPost(context, param, resultBuilder, handler, listener, key, cache, readCache);
    }

    /**
     * Only builds and enqueues the request. The handler, listener, key, builder and cache flags
     * all travel inside the Request2, so the shared asyncCallback can recover them later. The
     * cache is created before enqueuing whenever either flag is set, so the callback can find a
     * store.
     */
    private static <T> void doAsyncPost(Context context, RequestParams param, ResultBuilder<T> resultBuilder, Handler handler, ResponseListener listener, String key, boolean cache, boolean readCache) {
        if (cache || readCache) {
            initCache(context);
        }

        final Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(param.getRequestUrl()).handler(handler)
                .requestKey(param.getRequestKey())
                .requestExtData(param.getRequestExtData())
                .listener(listener)
                .resultBuilder(resultBuilder)
                .cacheKey(key)
                .cache(cache)
                .readCache(readCache);
        applyHeaders(requestBuilder, param);
        RequestBody2 body = buildRequestBody(param);
        requestBuilder.body(body);
        // 获取请求Request
        final Request2 request = requestBuilder.build();
        Log.v("OkHttpConnector", "doAsyncPost#url" + param.getRequestUrl());
        // 异步POST
        client.newCall(request).enqueue(asyncCallback);
    }

    /* 异步POST/MULTIPART List */
    public static void postListAsync(Context context, RequestParams param, ResultBuilder<?> resultBuilder, Handler handler, ResponseListener listener, String keyName) throws JSONException {
        postListAsyncCached(context, param, resultBuilder, handler, listener, keyName, null, false, false);
    }

    /**
     * Same flow as doAsyncPost, but it also stores keyName as the list key and enqueues on
     * asyncListCallback, which parses a list.
     */
    public static void postListAsyncCached(Context context, RequestParams param, ResultBuilder<?> resultBuilder, Handler handler, ResponseListener listener, String keyName, String key, boolean cache, boolean readCache) throws JSONException {
        if (cache || readCache) {
            initCache(context);
        }

        final Request2.RequestBuilder requestBuilder = new Request2.RequestBuilder();
        requestBuilder.url(param.getRequestUrl()).handler(handler)
                .requestKey(param.getRequestKey())
                .requestExtData(param.getRequestExtData())
                .listener(listener)
                .resultBuilder(resultBuilder)
                .cacheKey(key)
                .listKey(keyName)
                .cache(cache)
                .readCache(readCache);

        applyHeaders(requestBuilder, param);
        RequestBody2 body = buildRequestBody(param);
        requestBuilder.body(body);
        // 获取请求Request
        final Request2 request = requestBuilder.build();
        // 异步POST
        client.newCall(request).enqueue(asyncListCallback);
    }

    /* 异步回调 */
    private static final AsyncCallback asyncCallback = new AsyncCallback() {

        // The request handed back here may carry the original Request2 as its tag. The tag is
        // preferred because it holds the listener, handler and request data set when the call was
        // built.
        @Override
        public void onFailure(final Request2 request, final IOException ioe) {
            ioe.printStackTrace();
            Request2 req = request;
            if (request.getTag() != null && request.getTag() instanceof Request2) {
                req = (Request2) request.getTag();
            }

            Log.v("OkHttpConnector", "asyncCallback#onFailure#request=" + req);

            // ObjectCallback listeners get a built ResponseResult whose result is "failed" and
            // whose text is the exception message. ListCallback listeners get the raw IOException
            // instead. Other listener types, and a null listener, get nothing.
            if (req.getListener() != null) {
                final ResponseResult response = new ResponseResult();
                response.setResult("failed");
                response.setText(ioe.getMessage());
                response.setRequestKey(req.getRequestKey());
                response.setRequestUrl(req.getUrl());
                response.setRequestExtData(req.getRequestExtData());

                final Request2 capturedRequest = req;
                if (req.getListener() instanceof ObjectCallback) {
                    // Delivery is posted to the request's Handler, or to the main looper when none
                    // was given, rather than run directly on the callback thread.
                    Handler handler = req.getHandler() != null ? req.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ObjectCallback) capturedRequest.getListener()).onComplete(capturedRequest, response);
                        }
                    });
                } else if (req.getListener() instanceof ListCallback) {
                    Handler handler = req.getHandler() != null ? req.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ListCallback) capturedRequest.getListener()).onFailure(capturedRequest, ioe);
                        }
                    });
                }
            }
        }

        @Override
        public void onResponse(HttpClient2 httpClient, Response2 response) throws IOException {
            // The body is read here, on the callback thread, before any handoff; the tag
            // unwrapping matches onFailure.
            final String content = response.body().string();
            Request2 request = response.request();
            Log.v("OkHttpConnector", "asyncCallback#onResponse#response=" + response + ";content=" + content);
            if (request.getTag() != null && request.getTag() instanceof Request2) {
                request = (Request2) request.getTag();
            }
            Log.v("OkHttpConnector", "asyncCallback#onResponse#request=" + request);
            // A null cacheTime marks this as a fresh network result.
            handleResult(httpClient, request, content, null);
        }

        @Override
        public void onResponseCache(HttpClient2 httpClient, Request2 request, CachedResult result) throws IOException {
            Log.v("OkHttpConnector",
                    "asyncCallback#onResponseCache#request=" + request + ";result="
                            + result.getContent() + ";cacheTime=" + result.getCacheTime());
            // Cached content takes the same path, carrying its cache time.
            handleResult(httpClient, request, result.getContent(), result.getCacheTime());
        }

        // ObjectCallback listeners get a parsed ResponseResult with the request data and cache
        // time attached. ListCallback listeners get the raw body string, unparsed.
        private void handleResult(HttpClient2 httpClient, final Request2 request, final String content, final Date cacheTime) throws IOException {
            if (request.getListener() != null) {
                if (request.getListener() instanceof ObjectCallback) {
                    final ResponseResult response = parseResult(content, request.getResultBuilder());
                    response.setRequestKey(request.getRequestKey());
                    response.setRequestUrl(request.getUrl());
                    response.setRequestExtData(request.getRequestExtData());
                    response.setCacheTime(cacheTime);
                    Handler handler = request.getHandler() != null ? request.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ObjectCallback) request.getListener()).onComplete(request, response);
                        }
                    });

                    // 异步POST缓存(非缓存结果时保存)
                    if (response.isSuccess() && cacheTime == null) {
                        // The save happens after the listener has been posted, so the listener may
                        // run before the body is stored. Only fresh (cacheTime null) successful
                        // bodies are saved, so a result served from cache is never written back.
                        // Either cache flag triggers the save.
                        if (request.isCache() || request.isReadCache()) {
                            CacheStore store = CacheProvider.INSTANCE.getCacheStore(httpClient);
                            if (store != null) {
                                store.save(request, content, request.getCacheKey());
                            }
                        }
                    }
                } else if (request.getListener() instanceof ListCallback) {
                    Handler handler = request.getHandler() != null ? request.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ListCallback) request.getListener()).onResponse(request, content);
                        }
                    });
                }
            }
        }
    };

    /**
     * Mirrors asyncCallback for list requests: failure handling is the same, and only handleResult
     * differs, by parsing with parseListResult.
     */
    private static final AsyncCallback asyncListCallback = new AsyncCallback() {

        @Override
        public void onFailure(final Request2 request, final IOException ioe) {
            ioe.printStackTrace();
            Request2 req = request;
            if (request.getTag() != null && request.getTag() instanceof Request2) {
                req = (Request2) request.getTag();
            }

            Log.v("OkHttpConnector", "asyncListCallback#onFailure#request=" + req);

            if (req.getListener() != null) {
                final ResponseResult response = new ResponseResult();
                response.setResult("failed");
                response.setText(ioe.getMessage());
                response.setRequestKey(req.getRequestKey());
                response.setRequestUrl(req.getUrl());
                response.setRequestExtData(req.getRequestExtData());

                final Request2 capturedRequest = req;
                if (req.getListener() instanceof ObjectCallback) {
                    Handler handler = req.getHandler() != null ? req.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ObjectCallback) capturedRequest.getListener()).onComplete(capturedRequest, response);
                        }
                    });
                } else if (req.getListener() instanceof ListCallback) {
                    Handler handler = req.getHandler() != null ? req.getHandler() : mainHandler;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ListCallback) capturedRequest.getListener()).onFailure(capturedRequest, ioe);
                        }
                    });
                }
            }
        }

        @Override
        public void onResponse(HttpClient2 httpClient, Response2 response) throws IOException {
            // The body is read before the handoff, as in asyncCallback.
            final String result = response.body().string();
            Request2 request = response.request();
            Log.v("OkHttpConnector", "asyncListCallback#onResponse#result=" + result + ";content="
                    + result);
            if (request.getTag() != null && request.getTag() instanceof Request2) {
                request = (Request2) request.getTag();
            }
            Log.v("OkHttpConnector", "asyncListCallback#onResponse#request=" + request);
            handleResult(httpClient, request, result, null);
        }

        @Override
        public void onResponseCache(HttpClient2 httpClient, Request2 request, CachedResult result)
                throws IOException {
            Log.v("OkHttpConnector",
                    "asyncListCallback#onResponseCache#request=" + request + ";result="
                            + result.getContent() + ";cacheTime=" + result.getCacheTime());
            // Cached list content is parsed again, with its cache time attached.
            handleResult(httpClient, request, result.getContent(), result.getCacheTime());
        }

        private void handleResult(HttpClient2 httpClient, final Request2 request, final String content, final Date cacheTime) throws IOException {
            // A request without a list key reads the array under "list".
            final String keyName = request.getListKey() == null ? "list" : request.getListKey();
            if (request.getListener() != null) {
                if (request.getListener() instanceof ObjectCallback) {
                    // Parsing happens on the callback thread, so the listener only receives the
                    // finished result.
                    final ResponseResult response = parseListResult(content, request.getResultBuilder(), keyName);
                    response.setRequestKey(request.getRequestKey());
                    response.setRequestUrl(request.getUrl());
                    response.setRequestExtData(request.getRequestExtData());
                    response.setCacheTime(cacheTime);
                    Handler handler = request.getHandler() != null ? request.getHandler() : mainHandler;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ((ObjectCallback) request.getListener()).onComplete(request, response);
                        }
                    });

                    // 异步POST缓存(非缓存结果时保存)
                    if (response.isSuccess() && cacheTime == null) {
                        if (request.isCache() || request.isReadCache()) {
                            CacheStore store = CacheProvider.INSTANCE.getCacheStore(httpClient);
                            if (store != null) {
                                // The raw body is stored under the caller's cache key, under the
                                // same conditions as in asyncCallback.
                                store.save(request, content, request.getCacheKey());
                            }
                        }
                    }
                } else if (request.getListener() instanceof ListCallback) {
                    // ListCallback receives the unparsed body.
                    Handler handler = request.getHandler() != null ? request.getHandler() : mainHandler;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ((ListCallback) request.getListener()).onResponse(request, content);
                        }
                    });
                }
            }
        }
    };
}
