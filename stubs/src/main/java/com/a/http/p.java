// Stand-in for the repackaged HTTP client (not served): request headers.
package com.a.http;

import com.squareup.okhttp.Headers;

public class p {
    final Headers headers;

    p(Headers headers) {
        this.headers = headers;
    }

    /** For subclasses: the same headers. */
    protected p(p other) {
        this.headers = other.headers;
    }

    /** Headers builder. */
    public static class a {
        private final Headers.Builder builder = new Headers.Builder();

        public a a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
