package com.velroro.core.http.engine.client;

import com.a.http.y;
import com.squareup.okhttp.MediaType;

import java.io.File;

/** A request body (the HTTP client's, under this module's names). */
public class RequestBody2 extends y {

    RequestBody2(y body) {
        super(body);
    }

    public static RequestBody2 create(MediaType type, String text) {
        return new RequestBody2(a(type, text));
    }

    public static RequestBody2 create(MediaType type, byte[] data) {
        return new RequestBody2(a(type, data));
    }

    public static RequestBody2 create(MediaType type, File file) {
        return new RequestBody2(a(type, file));
    }
}
