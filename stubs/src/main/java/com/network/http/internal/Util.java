// Stand-in for the repackaged HTTP client's helpers (not served).
package com.network.http.internal;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Util {
    /** The charset of a body whose type names none. */
    public static final Charset charset = StandardCharsets.UTF_8;

    /** Closes, ignoring failures. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing left to do with a body that won't close
            }
        }
    }
}
