/*
 * Wraps the client's headers. The builder's add returns this subclass for chaining, and build
 * copies the base result into this module's Headers.
 */
package com.velroro.core.http.engine.client;

/** Request headers. */
public class Headers extends com.a.http.Headers {

    Headers(com.a.http.Headers headers) {
        super(headers);
    }

    public static class HeadersBuilder extends com.a.http.Headers.Builder {

        public HeadersBuilder add(String name, String value) {
            super.add(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(super.build());
        }
    }
}
