// Stand-in for the repackaged HTTP client (not served): the server's answer to a request.
package com.a.http;

import com.network.io.BodySource;
import com.squareup.okhttp.Response;

import java.io.IOException;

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
        private BodySource source;

        Body(com.squareup.okhttp.ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType2 contentType() {
            return body.contentType() == null ? null : new MediaType2(body.contentType());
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
        public synchronized BodySource source() {
            if (source == null) {
                try {
                    source = new BodySource(body.source());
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
