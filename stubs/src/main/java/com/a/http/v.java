// Stand-in for the repackaged HTTP client (not served): the client, handed on to okhttp 2's.
package com.a.http;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class v {
    final OkHttpClient client = new OkHttpClient();
    private t cache;

    /** Connect timeout. */
    public void a(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /** Read timeout. */
    public void b(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    public void a(CookieHandler cookies) {
        client.setCookieHandler(cookies);
    }

    public void a(SSLSocketFactory factory) {
        client.setSslSocketFactory(factory);
    }

    /** The reply store, or null. */
    public t i() {
        return cache;
    }

    public void a(t cache) {
        this.cache = cache;
    }

    /** A call of the request on this client. */
    public Call a(x request) {
        return new Call(this, request);
    }
}
