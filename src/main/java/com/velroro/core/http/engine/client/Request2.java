package com.velroro.core.http.engine.client;

import android.os.Handler;

import com.a.http.x;
import com.velroro.core.http.base.ResultBuilder;
import com.velroro.core.http.listener.ResponseListener;

/** A request, carrying what its reply is handed back with (builder, listener, handler, keys). */
public class Request2 extends x {
    private final ResultBuilder<?> resultBuilder;
    private final ResponseListener listener;

    Request2(RequestBuilder b) {
        super(b);
        resultBuilder = b.resultBuilder;
        listener = b.listener;
    }

    public String getUrl() { return c(); }
    public Object getTag() { return g(); }
    public ResultBuilder<?> getResultBuilder() { return resultBuilder; }
    public ResponseListener getListener() { return listener; }
    public Handler getHandler() { return j(); }
    public String getRequestKey() { return k(); }
    public Object getRequestExtData() { return l(); }
    public String getListKey() { return m(); }
    public String getCacheKey() { return n(); }
    public boolean isCache() { return o(); }
    public boolean isReadCache() { return p(); }

    public static class RequestBuilder extends x.a {
        private ResultBuilder<?> resultBuilder;
        private ResponseListener listener;

        public RequestBuilder url(String url) { a(url); return this; }
        public RequestBuilder resultBuilder(ResultBuilder<?> b) { resultBuilder = b; return this; }
        public RequestBuilder listener(ResponseListener l) { listener = l; return this; }
        public RequestBuilder handler(Handler handler) { a(handler); return this; }
        public RequestBuilder requestKey(String key) { c(key); return this; }
        public RequestBuilder requestExtData(Object data) { a(data); return this; }
        public RequestBuilder listKey(String key) { d(key); return this; }
        public RequestBuilder cacheKey(String key) { e(key); return this; }
        public RequestBuilder cache(boolean cache) { a(cache); return this; }
        public RequestBuilder readCache(boolean readCache) { b(readCache); return this; }
        public RequestBuilder headers(Headers headers) { a(headers); return this; }
        public RequestBuilder addHeader(String name, String value) { a(name, value); return this; }
        public RequestBuilder body(RequestBody2 body) { a(body); return this; }

        public Request2 build() {
            return new Request2(this);
        }
    }
}
