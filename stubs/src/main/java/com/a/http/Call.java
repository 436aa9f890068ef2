// Stand-in for the repackaged HTTP client (not served): one call of a request.
package com.a.http;

import com.a.a.Callback;

import java.io.IOException;

public class Call {
    private final OkHttpClient client;
    private final Request request;

    Call(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /** Sends the request and waits for the answer. */
    public Response execute() throws IOException {
        return new Response(request, client.client.newCall(request.toOkHttp()).execute());
    }

    /**
     * Sends the request on okhttp's threads and answers through the callback; a request that reads
     * the cache first gets the stored reply, if any, at once.
     */
    public void enqueue(final Callback callback) {
        if (request.isReadCache() && client.internalCache() != null) {
            CachedResponse stored = client.internalCache().read(request);
            if (stored != null) {
                try {
                    callback.onResponseCache(client, request, stored);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        client.client.newCall(request.toOkHttp()).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request okHttpRequest, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                callback.onResponse(client, new Response(request, response));
            }
        });
    }
}
