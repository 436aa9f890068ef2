// Stand-in for the repackaged HTTP client (not served): the server's answer to a request.
package com.a.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.BufferedSource;

public class z {
    private final x request;
    private final Body body;

    z(x request, Response response) {
        this.request = request;
        this.body = new Body(response.body());
    }

    public x a() {
        return request;
    }

    public Body f() {
        return body;
    }

    /** The answer's body. */
    public static final class Body extends ResponseBody {
        private final com.squareup.okhttp.ResponseBody body;
        private BufferedSource source;

        Body(com.squareup.okhttp.ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            try {
                return body.contentLength();
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public synchronized BufferedSource source() {
            if (source == null) {
                try {
                    source = body.source();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return source;
        }

        /** The whole body as text. */
        public String d() throws IOException {
            return readString();
        }
    }
}
