// Stand-in for the repackaged HTTP client (not served): a request body, handed on to okhttp 2.
package com.a.http;

import com.squareup.okhttp.MediaType;

import java.io.File;

public class RequestBody {
    final com.squareup.okhttp.RequestBody body;

    RequestBody(com.squareup.okhttp.RequestBody body) {
        this.body = body;
    }

    /** For subclasses: the same body. */
    protected RequestBody(RequestBody other) {
        this.body = other.body;
    }

    public static RequestBody create(MediaType type, String text) {
        return new RequestBody(com.squareup.okhttp.RequestBody.create(type, text));
    }

    public static RequestBody create(MediaType type, byte[] data) {
        return new RequestBody(com.squareup.okhttp.RequestBody.create(type, data));
    }

    public static RequestBody create(MediaType type, File file) {
        return new RequestBody(com.squareup.okhttp.RequestBody.create(type, file));
    }
}
