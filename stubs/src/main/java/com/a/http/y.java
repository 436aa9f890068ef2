// Stand-in for the repackaged HTTP client (not served): a request body, handed on to okhttp 2.
package com.a.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;

public class y {
    final RequestBody body;

    y(RequestBody body) {
        this.body = body;
    }

    /** For subclasses: the same body. */
    protected y(y other) {
        this.body = other.body;
    }

    public static y a(MediaType type, String text) {
        return new y(RequestBody.create(type, text));
    }

    public static y a(MediaType type, byte[] data) {
        return new y(RequestBody.create(type, data));
    }

    public static y a(MediaType type, File file) {
        return new y(RequestBody.create(type, file));
    }
}
