package com.velroro.core.http.engine.client;

import com.a.http.v;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/** The HTTP client (the one NetworkManager uses, under this module's names). */
public class HttpClient2 extends v {

    public void setConnectTimeout(long timeout, TimeUnit unit) { a(timeout, unit); }
    public void setReadTimeout(long timeout, TimeUnit unit) { b(timeout, unit); }
    public void setCookieHandler(CookieHandler cookies) { a(cookies); }
    public void setSslSocketFactory(SSLSocketFactory factory) { a(factory); }
    public DiskCache getCache() { return (DiskCache) i(); }
    public void setCache(DiskCache cache) { a(cache); }

    public Call newCall(Request2 request) {
        return new Call(a(request));
    }

    /** One call of a request. */
    public static final class Call {
        private final com.a.http.Call call;

        Call(com.a.http.Call call) {
            this.call = call;
        }

        public Response2 execute() throws IOException {
            return new Response2(call.a());
        }

        public void enqueue(AsyncCallback callback) {
            call.a(callback);
        }
    }
}
