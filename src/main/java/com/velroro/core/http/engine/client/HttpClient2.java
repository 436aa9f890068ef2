/*
 * An OkHttpClient subclass whose cache is a DiskCache and whose calls are wrapped to take and
 * return Request2, Response2 and AsyncCallback.
 */
package com.velroro.core.http.engine.client;

import com.a.http.OkHttpClient;

import java.io.IOException;

/** The HTTP client (the one NetworkManager uses, under this module's names). */
public class HttpClient2 extends OkHttpClient {

    /**
     * The cast holds when the cache was set through setCache below, which accepts only a
     * DiskCache.
     */
    public DiskCache getCache() { return (DiskCache) internalCache(); }
    public void setCache(DiskCache cache) { super.setCache(cache); }

    public Call newCall(Request2 request) {
        return new Call(super.newCall(request));
    }

    /** One call of a request. */
    public static final class Call {
        private final com.a.http.Call call;

        Call(com.a.http.Call call) {
            this.call = call;
        }

        public Response2 execute() throws IOException {
            return new Response2(call.execute());
        }

        public void enqueue(AsyncCallback callback) {
            call.enqueue(callback);
        }
    }
}
