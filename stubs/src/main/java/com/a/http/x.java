// Stand-in for the repackaged HTTP client (not served): a request, which also carries what the
// fork hands back with its reply (parser, callback, handler, keys, extra data, cache flags).
package com.a.http;

import android.os.Handler;

import com.squareup.okhttp.Request;
import com.velroro.common.network.ResponseCallback;
import com.velroro.common.network.ResultParser;

import java.util.ArrayList;
import java.util.List;

public class x {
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
    private final p headers;
    private final List<String[]> extraHeaders;
    private final y body;

    protected x(a b) {
        url = b.url;
        parser = b.parser;
        callback = b.callback;
        handler = b.handler;
        requestKey = b.requestKey;
        extData = b.extData;
        listKey = b.listKey;
        cacheKey = b.cacheKey;
        cache = b.cache;
        readCache = b.readCache;
        headers = b.headers;
        extraHeaders = new ArrayList<String[]>(b.extraHeaders);
        body = b.body;
    }

    public String c() { return url; }
    /** The tag: the request itself. */
    public Object g() { return this; }
    public ResultParser<?> h() { return parser; }
    public ResponseCallback i() { return callback; }
    public Handler j() { return handler; }
    public String k() { return requestKey; }
    public Object l() { return extData; }
    public String m() { return listKey; }
    public String n() { return cacheKey; }
    /** Store a successful reply. */
    public boolean o() { return cache; }
    /** Hand back a stored reply before asking the server. */
    public boolean p() { return readCache; }

    y body() {
        return body;
    }

    /** The okhttp request: a POST of the body, or a GET when there is none. */
    Request toOkHttp() {
        Request.Builder b = new Request.Builder().url(url).tag(this);
        if (headers != null) {
            b.headers(headers.headers);
        }
        for (String[] h : extraHeaders) {
            b.addHeader(h[0], h[1]);
        }
        return body == null ? b.get().build() : b.post(body.body).build();
    }

    /** Request builder. */
    public static class a {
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
        private p headers;
        private final List<String[]> extraHeaders = new ArrayList<String[]>();
        private y body;

        public a a(String url) { this.url = url; return this; }
        public a a(ResultParser<?> parser) { this.parser = parser; return this; }
        public a a(Handler handler) { this.handler = handler; return this; }
        public a c(String requestKey) { this.requestKey = requestKey; return this; }
        public a a(Object extData) { this.extData = extData; return this; }
        public a a(ResponseCallback callback) { this.callback = callback; return this; }
        public a d(String listKey) { this.listKey = listKey; return this; }
        public a e(String cacheKey) { this.cacheKey = cacheKey; return this; }
        public a a(boolean cache) { this.cache = cache; return this; }
        public a b(boolean readCache) { this.readCache = readCache; return this; }
        public a a(p headers) { this.headers = headers; return this; }
        public a a(String name, String value) { extraHeaders.add(new String[] {name, value}); return this; }
        public a a(y body) { this.body = body; return this; }

        public x a() {
            return new x(this);
        }
    }
}
