/*
 * Wraps the client's request bodies. Each create overload builds the base body from text, bytes or
 * a file with a media type. The package-private constructor leaves these factories and
 * MultipartBuilder.build as the ways to get one.
 */
package com.velroro.core.http.engine.client;

import com.a.http.RequestBody;
import com.squareup.okhttp.MediaType;

import java.io.File;

/** A request body (the HTTP client's, under this module's names). */
public class RequestBody2 extends RequestBody {

    RequestBody2(RequestBody body) {
        super(body);
    }

    public static RequestBody2 create(MediaType type, String text) {
        return new RequestBody2(RequestBody.create(type, text));
    }

    public static RequestBody2 create(MediaType type, byte[] data) {
        return new RequestBody2(RequestBody.create(type, data));
    }

    public static RequestBody2 create(MediaType type, File file) {
        return new RequestBody2(RequestBody.create(type, file));
    }
}
