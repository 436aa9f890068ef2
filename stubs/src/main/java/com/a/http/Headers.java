// Stand-in for the repackaged HTTP client (not served): request headers.
package com.a.http;

public class Headers {
    final com.squareup.okhttp.Headers headers;

    Headers(com.squareup.okhttp.Headers headers) {
        this.headers = headers;
    }

    /** For subclasses: the same headers. */
    protected Headers(Headers other) {
        this.headers = other.headers;
    }

    /** Headers builder. */
    public static class Builder {
        private final com.squareup.okhttp.Headers.Builder builder = new com.squareup.okhttp.Headers.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(builder.build());
        }
    }
}
