// Stand-in for the repackaged HTTP client (not served): a request, which also carries what the
// fork hands back with its reply (parser, callback, handler, keys, extra data, cache flags).
package com.a.http;

import android.os.Handler;

import com.velroro.common.network.ResponseCallback;
import com.velroro.common.network.ResultParser;

import java.util.ArrayList;
import java.util.List;

public class Request {
    private final String url;
    private final ResultParser<?> parser;
    private final ResponseCallback callback;
    private final Handler handler;
    private final String requestKey;
    private final Object extData;
    private final String listKey;
    private final String cacheKey;
    private final boolean cache;
    private final boolean readCache;
    private final Headers headers;
    private final List<String[]> extraHeaders;
    private final RequestBody body;

    protected Request(Builder builder) {
        url = builder.url;
        parser = builder.parser;
        callback = builder.callback;
        handler = builder.handler;
        requestKey = builder.requestKey;
        extData = builder.extData;
        listKey = builder.listKey;
        cacheKey = builder.cacheKey;
        cache = builder.cache;
        readCache = builder.readCache;
        headers = builder.headers;
        extraHeaders = new ArrayList<String[]>(builder.extraHeaders);
        body = builder.body;
    }

    public String url() { return url; }
    /** The tag: the request itself. */
    public Object tag() { return this; }
    public ResultParser<?> getParser() { return parser; }
    public ResponseCallback getCallback() { return callback; }
    public Handler getHandler() { return handler; }
    public String getRequestKey() { return requestKey; }
    public Object getRequestExtData() { return extData; }
    public String getListKey() { return listKey; }
    public String getCacheKey() { return cacheKey; }
    /** Store a successful reply. */
    public boolean isCache() { return cache; }
    /** Hand back a stored reply before asking the server. */
    public boolean isReadCache() { return readCache; }

    RequestBody body() {
        return body;
    }

    /** The okhttp request: a POST of the body, or a GET when there is none. */
    com.squareup.okhttp.Request toOkHttp() {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url).tag(this);
        if (headers != null) {
            builder.headers(headers.headers);
        }
        for (String[] h : extraHeaders) {
            builder.addHeader(h[0], h[1]);
        }
        // Unlike okhttp's Request.Builder, which also offers PUT, DELETE, HEAD and PATCH, this
        // stub can send only GET or POST, and it picks between them by whether a body was set.
        return body == null ? builder.get().build() : builder.post(body.body).build();
    }

    /** Request builder. */
    public static class Builder {
        private String url;
        private ResultParser<?> parser;
        private ResponseCallback callback;
        private Handler handler;
        private String requestKey;
        private Object extData;
        private String listKey;
        private String cacheKey;
        private boolean cache;
        private boolean readCache;
        private Headers headers;
        private final List<String[]> extraHeaders = new ArrayList<String[]>();
        private RequestBody body;

        public Builder url(String url) { this.url = url; return this; }
        public Builder parser(ResultParser<?> parser) { this.parser = parser; return this; }
        public Builder handler(Handler handler) { this.handler = handler; return this; }
        public Builder requestKey(String requestKey) { this.requestKey = requestKey; return this; }
        public Builder requestExtData(Object extData) { this.extData = extData; return this; }
        public Builder callback(ResponseCallback callback) { this.callback = callback; return this; }
        public Builder listKey(String listKey) { this.listKey = listKey; return this; }
        public Builder cacheKey(String cacheKey) { this.cacheKey = cacheKey; return this; }
        public Builder cache(boolean cache) { this.cache = cache; return this; }
        public Builder readCache(boolean readCache) { this.readCache = readCache; return this; }
        public Builder headers(Headers headers) { this.headers = headers; return this; }
        public Builder addHeader(String name, String value) { extraHeaders.add(new String[] {name, value}); return this; }
        public Builder body(RequestBody body) { this.body = body; return this; }

        public Request build() {
            return new Request(this);
        }
    }
}
