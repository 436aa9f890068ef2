/*
 * Returns a RequestBody that passes the content type and length through to the wrapped body. When
 * written, its bytes go through a counting sink that calls the listener after each chunk with the
 * running total.
 */
package com.altetro.rebirth.activity.material.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body so that the bytes it writes are reported to a ProgressListener.
 */
public class ProgressHelper {

    public static RequestBody withProgress(final RequestBody body, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The length is read once per write; when it is unknown (−1) or 0, the fraction
                // reported is −1.
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    // The count is kept per writeTo call, so a repeated write starts again from 0.
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // For example, 512 of 2048 bytes gives 0.25.
                        listener.onProgressChanged(written, total, total > 0 ? written / (float) total : -1.0F);
                    }
                });
                body.writeTo(counting);
                // Flushing pushes the wrapper's last buffered bytes through the counting write, so
                // they are reported and reach sink before writeTo returns.
                counting.flush();
            }
        };
    }
}
