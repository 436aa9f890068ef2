package com.velroro.core.http.engine.client;

import com.a.http.OkHttpClient;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/** The HTTP client (the one NetworkManager uses, under this module's names). */
public class HttpClient2 extends OkHttpClient {

    public void setConnectTimeout(long timeout, TimeUnit unit) { super.setConnectTimeout(timeout, unit); }
    public void setReadTimeout(long timeout, TimeUnit unit) { super.setReadTimeout(timeout, unit); }
    public void setCookieHandler(CookieHandler cookies) { super.setCookieHandler(cookies); }
    public void setSslSocketFactory(SSLSocketFactory factory) { super.setSslSocketFactory(factory); }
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
