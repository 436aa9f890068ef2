// Stand-in for the repackaged HTTP client (not served, a fork of okhttp 2): a media type, handed
// on to com.squareup.okhttp.
package com.a.http;

import com.squareup.okhttp.MediaType;

import java.nio.charset.Charset;

public final class MediaType2 {
    final MediaType type;

    MediaType2(MediaType type) {
        this.type = type;
    }

    /** The charset the type names, else def. */
    public Charset charset(Charset def) {
        return type.charset(def);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
