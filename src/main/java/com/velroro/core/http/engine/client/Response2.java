/*
 * Holds the client's Response, casts its request back to Request2 and reads the body text through
 * an inner Body view.
 */
package com.velroro.core.http.engine.client;

import com.a.http.Response;

import java.io.IOException;

/** The server's answer to a Request2. */
public class Response2 {
    private final Response response;

    Response2(Response response) {
        this.response = response;
    }

    public Request2 request() {
        return (Request2) response.request();
    }

    /**
     * Returns a fresh view on each call; all views read the same underlying body.
     */
    public Body body() {
        return new Body();
    }

    public final class Body {
        /** The whole body as text. */
        public String string() throws IOException {
            return response.body().string();
        }
    }
}
