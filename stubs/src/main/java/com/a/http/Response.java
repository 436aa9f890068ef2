// Stand-in for the repackaged HTTP client (not served): the server's answer to a request.
package com.a.http;

import com.squareup.okhttp.MediaType;

import java.io.IOException;

import okio.BufferedSource;

public class Response {
    private final Request request;
    private final Body body;

    Response(Request request, com.squareup.okhttp.Response response) {
        this.request = request;
        this.body = new Body(response.body());
    }

    public Request request() {
        return request;
    }

    public Body body() {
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
            // okhttp 2's contentLength can throw IOException; this stub swallows that and returns
            // -1, okhttp's value for an unknown length.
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
        public String string() throws IOException {
            return readString();
        }
    }
}
