package com.velroro.core.http;

import android.content.Context;
import android.os.Handler;

import com.velroro.core.http.listener.ResponseListener;
import com.velroro.core.http.base.RequestParams;
import com.velroro.core.http.base.ResponseResult;
import com.velroro.core.http.base.ResultBuilder;
import com.velroro.core.http.custom.OkHttpHelper;

import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCoreUtil {
    /**
     * Returns true only when the response field equals "error". A missing field throws
     * JSONException from getString.
     */
    public static boolean checkResponseError(String jsonResponse) throws JSONException {
        JSONObject responseJson = new JSONObject(jsonResponse);
        String response = responseJson.getString("response");
        if (response != null) {
            if (response.equals("error")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds a new client with a 10 s connect timeout, a 10 s read timeout and a
     * thread-safe connection pool.
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setTcpNoDelay(params, true);
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sslSocketFactory, 443));
        ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(connManager, params);
    }

    /**
     * <p>
     * 发起一个带加密请求，如果请求数据给我RequestJsonParams就不回走原来方法
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @return ResponseResult 返回一个加密的ResponseResult<T>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPost(Context context, RequestParams params,
            ResultBuilder<?> builder) throws IOException, JSONException {
        addCommonHeaders(context, params);
        return OkHttpHelper.postSync(context, params, builder);
    }
    /**
     * <p>
     * 发起一个带加密请求并显示网络请求时间，如果请求数据给我RequestJsonParams就不回走原来方法
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @param isShowTime 未使用，总是显示网络请求时间
     * @return ResponseResult 返回一个加密的ResponseResult<T>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPostLogTime(Context context, RequestParams params,
                                                    ResultBuilder<?> builder,boolean isShowTime) throws IOException, JSONException {
        addCommonHeaders(context, params);
        // isShowTime is ignored; true is always passed through.
        return OkHttpHelper.postSyncChecked(context, params, builder,true);
    }
    /**
     * <p>
     * 发起一个带加密请求，如果请求数据给我RequestJsonParams就不回走原来方法
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @param isCach 是否使用缓存
     * @return ResponseResult 返回一个加密的ResponseResult<T>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPost(Context context, RequestParams params,
            ResultBuilder<?> builder, String tag, boolean isCach) throws IOException,
            JSONException {
        addCommonHeaders(context, params);
        return OkHttpHelper.postSyncCached(context, params, builder,tag, isCach);
    }
    /**
     * <p>
     * 发起一个带加密请求并显示网络请求时间，如果请求数据给我RequestJsonParams就不回走原来方法
     * </p>
     *
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @param isCach 是否使用缓存
     * @param isShowTime 未使用，总是显示网络请求时间
     * @return ResponseResult 返回一个加密的ResponseResult<T>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPostLogTime(Context context, RequestParams params,
                                                    ResultBuilder<?> builder, String tag, boolean isCach, boolean isShowTime) throws IOException,
            JSONException {
        addCommonHeaders(context, params);
        // isShowTime is ignored; true is always passed through.
        return OkHttpHelper.postSyncWithClient(context, params, builder,tag, isCach,true);
    }
    /**
     * <p>
     * 发起一个带加密请求，如果请求数据给我RequestJsonParams就不回走原来方法解析LIST ,注意 返回true的Object 才会处理
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @return ResponseResult 返回一个加密的ResponseResult<List<T>>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPostList(Context context, RequestParams params,
            ResultBuilder<?> builder, String tag) throws IOException,
            JSONException {
        addCommonHeaders(context, params);
        return OkHttpHelper.postListSync(context, params, builder,tag);
    }
    /**
     * <p>
     * 发起一个带加密请求，如果请求数据给我RequestJsonParams就不回走原来方法解析LIST ,注意 返回true的Object 才会处理并显示网络请求时间
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @return ResponseResult 返回一个加密的ResponseResult<List<T>>
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPostListLogTime(Context context, RequestParams params,
                                                        ResultBuilder<?> builder, String tag) throws IOException,
            JSONException {
        addCommonHeaders(context, params);
        // This variant passes a null ctag and no cache, with timing always on.
        return OkHttpHelper.postListSyncWithClient(context, params, builder,tag,null, false,true);
    }
    /**
     * <p>
     * 发起一个异步请求，ResponseResult 返回{@link ResponseListener}
     * </p>
     *
     * @param context
     * @param params
     * @param builder
     * @param handler
     * @param listener
     * @throws JSONException
     */
    public static void doOkHttpAsyncEncryptPost(Context context, RequestParams params,
            ResultBuilder<?> builder, Handler handler, ResponseListener listener) throws JSONException {
        addCommonHeaders(context, params);
        OkHttpHelper.postAsync(context, params, builder, handler, listener);
    }
    /**
     * <p>
     * 发起一个异步请求解析LIST ,注意 返回true的Object 才会处理，ResponseResult 返回 {@link ResponseListener}
     * </p>
     * @param context
     * @param params
     * @param builder
     * @param handler
     * @param listener
     * @throws IOException
     * @throws JSONException
     */
    public static void doOkHttpAsyncEncryptPostList(Context context,
            RequestParams params, ResultBuilder<?> builder, String tag, Handler handler, ResponseListener listener)
            throws IOException, JSONException {
        addCommonHeaders(context, params);
        OkHttpHelper.postListAsync(context, params, builder, handler,listener, tag);
    }
    /**
     * <p>
     * 发起一个带加密请求解析LIST ,注意 返回true的Object 才会处理
     * </p>
     *
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @param ctag 解析标识
     * @param isCach 是否使用缓存
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpEncryptPostList(Context context,
                                         RequestParams params, ResultBuilder<?> builder, String tag, String ctag,boolean isCach)
            throws IOException, JSONException {
        addCommonHeaders(context, params);
        return OkHttpHelper.postListSyncCached(context, params, builder, tag, ctag,isCach);
    }
    /**
     * <p>
     * 发起一个异步请求
     * </p>
     *
     * @param context
     * @param params
     * @param builder
     * @param handler
     * @param listener
     * @param tag 请求标识
     * @param isCach 是否使用缓存
     * @param isShowTime 是否显示网络请求时间
     * @throws JSONException
     */
    public static void doOkHttpAsyncEncryptPost(Context context, RequestParams params,
                                                ResultBuilder<?> builder, Handler handler, ResponseListener listener, String tag, boolean isCach, boolean isShowTime) throws JSONException {
        addCommonHeaders(context, params);
        OkHttpHelper.postAsyncCached(context, params, builder, handler, listener, tag, isCach, isShowTime);
    }
    /**
     * <p>
     * 发起一个异步请求解析LIST ,注意 返回true的Object 才会处理
     * </p>
     * @param context
     * @param params
     * @param builder
     * @param handler
     * @param listener
     * @param tag 请求标识
     * @param ctag 解析标识
     * @param isCach 是否使用缓存
     * @param isShowTime 是否显示网络请求时间
     * @throws JSONException
     */
    public static void doOkHttpAsyncEncryptPostList(Context context,
                                                    RequestParams params, ResultBuilder<?> builder, String tag, Handler handler, ResponseListener listener, String ctag, boolean isCach, boolean isShowTime)
            throws JSONException {
        addCommonHeaders(context, params);
        // ctag comes before tag in OkHttpHelper's argument order, the reverse of this method's.
        OkHttpHelper.postListAsyncCached(context, params, builder, handler, listener, ctag,tag, isCach, isShowTime);
    }
    /**
     * <p>
     * 发起一个请求
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @return ResponseResult
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpPost(Context context, RequestParams params,
            ResultBuilder<?> builder) throws IOException, JSONException {
        // Plain variants always send HTTP headers, even if the params carry JSON data, and never
        // set encryption.
        params.setHeaders(CommonRequestHeaders.getHeaders(context));
        params.setExtHeaders(CommonRequestHeaders.getExtHeaders());
        return OkHttpHelper.postSync(context, params, builder);
    }
    /**
     * <p>
     * 发起一个请求
     * </p>
     *
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @param isCach 是否使用缓存
     * @return ResponseResult
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpPost(Context context, RequestParams params,
            ResultBuilder<?> builder, String tag, boolean isCach) throws IOException, JSONException {
        params.setHeaders(CommonRequestHeaders.getHeaders(context));
        params.setExtHeaders(CommonRequestHeaders.getExtHeaders());
        return OkHttpHelper.postSyncCached(context, params, builder, tag,isCach);
    }
    /**
     * <p>
     * 发起一个请求，解析为LIST,注意 返回true的Object 才会处理
     * </p>
     * 
     * @param context
     * @param params
     * @param builder
     * @param tag 请求标识
     * @return ResponseResult
     * @throws IOException
     * @throws JSONException
     */
    public static ResponseResult doOkHttpPostList(Context context,
                                                  RequestParams params, ResultBuilder<?> builder,String tag) throws IOException, JSONException {
        params.setHeaders(CommonRequestHeaders.getHeaders(context));
        params.setExtHeaders(CommonRequestHeaders.getExtHeaders());
        return OkHttpHelper.postListSync(context, params, builder,tag);
    }
    /**
     * common header for  Http params
     * @param context
     * @param params
     * @throws JSONException
     */
    private static void addCommonHeaders(Context context, RequestParams params) throws JSONException {

        // With a JSON body, the headers go inside the JSON under http_headers and the request is
        // forced to an encrypted multipart post. Otherwise they go out as plain HTTP headers.
        if (params.getRequestJsonData() != null) {// 在json中加上头文件
            params.setForceMultipartEntity(true);
            params.setEncryption(true);
            JSONObject headerJson = CommonRequestHeaders.getJsonHeaders(context);
            // The cached JSON header object is shared, so the same instance is put into every
            // request body.
            params.getRequestJsonData().put("http_headers", headerJson);
        } else {
            params.setHeaders(CommonRequestHeaders.getHeaders(context));
            params.setExtHeaders(CommonRequestHeaders.getExtHeaders());
        }
    }
}
