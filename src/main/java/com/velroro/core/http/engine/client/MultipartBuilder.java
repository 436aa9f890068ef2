/*
 * A multipart builder whose adders return this subclass for chaining and whose build wraps the
 * finished body as a RequestBody2.
 */
package com.velroro.core.http.engine.client;

/** Builds a multipart/form-data body. */
public class MultipartBuilder extends com.a.http.MultipartBuilder {

    public MultipartBuilder addPart(RequestBody2 part) {
        super.addPart(part);
        return this;
    }

    public MultipartBuilder addFormDataPart(String name, String fileName, RequestBody2 part) {
        super.addFormDataPart(name, fileName, part);
        return this;
    }

    public RequestBody2 build() {
        return new RequestBody2(super.build());
    }
}
