package com.velroro.core.http.engine.client;

import com.a.http.p;

/** Request headers. */
public class Headers extends p {

    Headers(p headers) {
        super(headers);
    }

    public static class HeadersBuilder extends p.a {

        public HeadersBuilder add(String name, String value) {
            a(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(a());
        }
    }
}
