/*
 * A non-instantiable holder that re-exports the client's text and binary media types under this
 * module's name.
 */
package com.velroro.core.http.engine.client;

import com.a.http.MediaTypes;
import com.squareup.okhttp.MediaType;

/** The media types the app sends. */
public final class MediaType2 {
    public static final MediaType TEXT = MediaTypes.TEXT;
    public static final MediaType BINARY = MediaTypes.BINARY;

    private MediaType2() {
    }
}
