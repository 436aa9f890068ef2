// Stand-in for the repackaged HTTP client (not served): a multipart/form-data body builder.
package com.a.http;

import com.squareup.okhttp.MultipartBuilder;

public class s {
    private final MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

    /** Adds a part without a name. */
    public s a(y part) {
        builder.addPart(part.body);
        return this;
    }

    /** Adds a named part with a file name. */
    public s a(String name, String fileName, y part) {
        builder.addFormDataPart(name, fileName, part.body);
        return this;
    }

    public y a() {
        return new y(builder.build());
    }
}
