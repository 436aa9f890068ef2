/*
 * Adapts the client's Callback to this module's types. The final base-type methods cast or wrap
 * their arguments and forward them to the abstract overloads that subclasses implement.
 */
package com.velroro.core.http.engine.client;

import com.a.a.Callback;
import com.a.http.CachedResponse;
import com.a.http.OkHttpClient;
import com.a.http.Request;
import com.a.http.Response;

import java.io.IOException;

/** The outcome of an enqueued Request2 (on the client's threads). */
public abstract class AsyncCallback implements Callback {

    public abstract void onFailure(Request2 request, IOException e);

    public abstract void onResponse(HttpClient2 client, Response2 response) throws IOException;

    /** A stored reply, for a request that reads the cache. */
    public abstract void onResponseCache(HttpClient2 client, Request2 request, CachedResult result) throws IOException;

    /**
     * These casts assume the call came from HttpClient2.newCall with a Request2; any other client
     * or request throws ClassCastException.
     */
    @Override
    public final void onFailure(Request request, IOException e) {
        onFailure((Request2) request, e);
    }

    @Override
    public final void onResponse(OkHttpClient client, Response response) throws IOException {
        // A new Response2 wraps the reply on each delivery.
        onResponse((HttpClient2) client, new Response2(response));
    }

    @Override
    public final void onResponseCache(OkHttpClient client, Request request, CachedResponse stored) throws IOException {
        onResponseCache((HttpClient2) client, (Request2) request, new CachedResult(stored));
    }
}
