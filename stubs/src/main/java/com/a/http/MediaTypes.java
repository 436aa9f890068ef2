// Stand-in for the repackaged HTTP client (not served): the media types the app sends.
package com.a.http;

import com.squareup.okhttp.MediaType;

public final class MediaTypes {
    /** Binary data. */
    public static final MediaType BINARY = MediaType.parse("application/octet-stream");
    /** UTF-8 text. */
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private MediaTypes() {
    }
}
