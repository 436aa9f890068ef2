// Stand-in for the repackaged HTTP client (not served): the client, handed on to okhttp 2's.
package com.a.http;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class OkHttpClient {
    final com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
    private Cache cache;

    /** Connect timeout. */
    public void setConnectTimeout(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /** Read timeout. */
    public void setReadTimeout(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    public void setCookieHandler(CookieHandler cookies) {
        client.setCookieHandler(cookies);
    }

    public void setSslSocketFactory(SSLSocketFactory factory) {
        client.setSslSocketFactory(factory);
    }

    /** The reply store, or null. */
    public Cache internalCache() {
        return cache;
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    /** A call of the request on this client. */
    public Call newCall(Request request) {
        return new Call(this, request);
    }
}
