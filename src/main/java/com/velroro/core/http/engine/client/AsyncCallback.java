package com.velroro.core.http.engine.client;

import com.a.a.f;
import com.a.http.u_2;
import com.a.http.v;
import com.a.http.x;
import com.a.http.z;

import java.io.IOException;

/** The outcome of an enqueued Request2 (on the client's threads). */
public abstract class AsyncCallback implements f {

    public abstract void onFailure(Request2 request, IOException e);

    public abstract void onResponse(HttpClient2 client, Response2 response) throws IOException;

    /** A stored reply, for a request that reads the cache. */
    public abstract void onResponseCache(HttpClient2 client, Request2 request, CachedResult result) throws IOException;

    @Override
    public final void a(x request, IOException e) {
        onFailure((Request2) request, e);
    }

    @Override
    public final void a(v client, z response) throws IOException {
        onResponse((HttpClient2) client, new Response2(response));
    }

    @Override
    public final void a(v client, x request, u_2 stored) throws IOException {
        onResponseCache((HttpClient2) client, (Request2) request, new CachedResult(stored));
    }
}
