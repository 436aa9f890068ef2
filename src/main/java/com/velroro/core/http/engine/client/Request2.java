/*
 * A Request subclass that also carries a ResultBuilder and a ResponseListener. Its builder keeps
 * those two itself and forwards every other setting to the base builder. Each setter returns the
 * builder, so chains keep the subclass type.
 */
package com.velroro.core.http.engine.client;

import android.os.Handler;

import com.a.http.Request;
import com.velroro.core.http.base.ResultBuilder;
import com.velroro.core.http.listener.ResponseListener;

/** A request, carrying what its reply is handed back with (builder, listener, handler, keys). */
public class Request2 extends Request {
    /**
     * Both fields are copied from the builder once, at construction, so changing the builder
     * afterwards does not alter a request already built.
     */
    private final ResultBuilder<?> resultBuilder;
    private final ResponseListener listener;

    /**
     * Package-private, so requests are made through RequestBuilder.build.
     */
    Request2(RequestBuilder builder) {
        super(builder);
        resultBuilder = builder.resultBuilder;
        listener = builder.listener;
    }

    public String getUrl() { return url(); }
    public Object getTag() { return tag(); }
    public ResultBuilder<?> getResultBuilder() { return resultBuilder; }
    public ResponseListener getListener() { return listener; }

    public static class RequestBuilder extends Request.Builder {
        private ResultBuilder<?> resultBuilder;
        private ResponseListener listener;

        public RequestBuilder url(String url) { super.url(url); return this; }
        public RequestBuilder resultBuilder(ResultBuilder<?> resultBuilder) { this.resultBuilder = resultBuilder; return this; }
        public RequestBuilder listener(ResponseListener listener) { this.listener = listener; return this; }
        public RequestBuilder handler(Handler handler) { super.handler(handler); return this; }
        public RequestBuilder requestKey(String key) { super.requestKey(key); return this; }
        public RequestBuilder requestExtData(Object data) { super.requestExtData(data); return this; }
        public RequestBuilder listKey(String key) { super.listKey(key); return this; }
        public RequestBuilder cacheKey(String key) { super.cacheKey(key); return this; }
        public RequestBuilder cache(boolean cache) { super.cache(cache); return this; }
        /**
         * Requests built with readCache(true) are the ones whose stored reply
         * AsyncCallback.onResponseCache receives.
         */
        public RequestBuilder readCache(boolean readCache) { super.readCache(readCache); return this; }
        public RequestBuilder headers(Headers headers) { super.headers(headers); return this; }
        public RequestBuilder addHeader(String name, String value) { super.addHeader(name, value); return this; }
        /**
         * Accepts only a RequestBody2, made by its create methods or by MultipartBuilder.build.
         */
        public RequestBuilder body(RequestBody2 body) { super.body(body); return this; }

        /**
         * Call this last: the new request takes the result builder and listener as they stand at
         * this moment.
         */
        public Request2 build() {
            return new Request2(this);
        }
    }
}
