// Stand-in for the repackaged HTTP client (not served): a multipart/form-data body builder.
package com.a.http;

public class MultipartBuilder {
    private final com.squareup.okhttp.MultipartBuilder builder = new com.squareup.okhttp.MultipartBuilder().type(com.squareup.okhttp.MultipartBuilder.FORM);

    /** Adds a part without a name. */
    public MultipartBuilder addPart(RequestBody part) {
        builder.addPart(part.body);
        return this;
    }

    /** Adds a named part with a file name. */
    public MultipartBuilder addFormDataPart(String name, String fileName, RequestBody part) {
        builder.addFormDataPart(name, fileName, part.body);
        return this;
    }

    public RequestBody build() {
        return new RequestBody(builder.build());
    }
}
