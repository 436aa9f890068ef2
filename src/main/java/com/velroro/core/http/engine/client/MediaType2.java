package com.velroro.core.http.engine.client;

import com.a.http.r;

/** The media types the app sends. */
public final class MediaType2 {
    public static final com.a.http.MediaType2 TEXT = r.d;
    public static final com.a.http.MediaType2 BINARY = r.c;

    private MediaType2() {
    }
}
