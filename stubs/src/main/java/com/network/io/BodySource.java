// Stand-in for the repackaged HTTP client's I/O (not served): a body's bytes, over okio.
package com.network.io;

import java.io.Closeable;
import java.io.IOException;

import okio.BufferedSource;

public class BodySource implements Closeable {
    private final BufferedSource source;

    public BodySource(BufferedSource source) {
        this.source = source;
    }

    public byte[] readByteArray() throws IOException {
        return source.readByteArray();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
