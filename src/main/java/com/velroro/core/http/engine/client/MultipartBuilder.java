package com.velroro.core.http.engine.client;

import com.a.http.s;

/** Builds a multipart/form-data body. */
public class MultipartBuilder extends s {

    public MultipartBuilder addPart(RequestBody2 part) {
        a(part);
        return this;
    }

    public MultipartBuilder addFormDataPart(String name, String fileName, RequestBody2 part) {
        a(name, fileName, part);
        return this;
    }

    public RequestBody2 build() {
        return new RequestBody2(a());
    }
}
