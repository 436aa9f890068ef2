package com.velroro.core.http.engine.client;

import com.a.http.r;
import com.squareup.okhttp.MediaType;

/** The media types the app sends. */
public final class MediaType2 {
    public static final MediaType TEXT = r.d;
    public static final MediaType BINARY = r.c;

    private MediaType2() {
    }
}
