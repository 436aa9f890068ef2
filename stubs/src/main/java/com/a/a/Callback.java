// Stand-in for the repackaged HTTP client (not served): the callback of an enqueued call.
package com.a.a;

import com.a.http.CachedResponse;
import com.a.http.OkHttpClient;
import com.a.http.Request;
import com.a.http.Response;

import java.io.IOException;

public interface Callback {
    /** The call failed. */
    void onFailure(Request request, IOException e);

    /** The server answered. */
    void onResponse(OkHttpClient client, Response response) throws IOException;

    /** A stored reply was found for a request that reads the cache (before the server's). */
    void onResponseCache(OkHttpClient client, Request request, CachedResponse cached) throws IOException;
}
