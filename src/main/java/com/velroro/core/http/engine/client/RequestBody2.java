package com.velroro.core.http.engine.client;

import com.a.http.MediaType2;
import com.a.http.y;

import java.io.File;

/** A request body (the HTTP client's, under this module's names). */
public class RequestBody2 extends y {

    RequestBody2(y body) {
        super(body);
    }

    public static RequestBody2 create(MediaType2 type, String text) {
        return new RequestBody2(a(type, text));
    }

    public static RequestBody2 create(MediaType2 type, byte[] data) {
        return new RequestBody2(a(type, data));
    }

    public static RequestBody2 create(MediaType2 type, File file) {
        return new RequestBody2(a(type, file));
    }
}
