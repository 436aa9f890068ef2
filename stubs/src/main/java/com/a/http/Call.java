// Stand-in for the repackaged HTTP client (not served): one call of a request.
package com.a.http;

import com.a.a.f;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class Call {
    private final v client;
    private final x request;

    Call(v client, x request) {
        this.client = client;
        this.request = request;
    }

    /** Sends the request and waits for the answer. */
    public z a() throws IOException {
        return new z(request, client.client.newCall(request.toOkHttp()).execute());
    }

    /**
     * Sends the request on okhttp's threads and answers through the callback; a request that reads
     * the cache first gets the stored reply, if any, at once.
     */
    public void a(final f callback) {
        if (request.p() && client.i() != null) {
            u_2 stored = client.i().read(request);
            if (stored != null) {
                try {
                    callback.a(client, request, stored);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        client.client.newCall(request.toOkHttp()).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                callback.a(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                callback.a(client, new z(request, response));
            }
        });
    }
}
