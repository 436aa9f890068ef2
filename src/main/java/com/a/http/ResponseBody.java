/*
 * Abstract response body that subclasses back with a content type, a length and a byte source.
 * readString buffers the whole source into memory, checks it against the declared length, and
 * decodes it with the charset of the content type.
 */
package com.a.http;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.Util;

import okio.BufferedSource;

public abstract class ResponseBody implements Closeable {
	public abstract MediaType contentType();

	/**
	 * 返回内容的长度，转换为字节。 
	 * 如果内容的长度是未知的，这里返回 {@code -1}
	 */
	public abstract long contentLength();

	public abstract BufferedSource source();

	private byte[] readBytes() throws IOException {
		long contentLength = contentLength();
		// A body beyond an int's range cannot fit one byte array, so it fails before any read.
		if (contentLength > Integer.MAX_VALUE) {
			throw new IOException("Cannot buffer entire body for content length: " + contentLength);
		}

		BufferedSource source = source();
		byte[] bytes;
		try {
			bytes = source.readByteArray();
		} finally {
			// The source is closed even when reading throws.
			Util.closeQuietly(source);
		}
		// -1 means the length is unknown, so only a declared length is checked against the bytes
		// read.
		if (contentLength != -1 && contentLength != bytes.length) {
			throw new IOException("Content-Length and stream length disagree");
		}
		return bytes;
	}

	public final String readString() throws IOException {
		MediaType contentType = contentType();
        // Falls back to Util.UTF_8 when there is no content type or it names no charset.
        Charset charset = Util.UTF_8;
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        return new String(readBytes(), charset.name());
	}

	@Override
	public void close() throws IOException {
		source().close();
	}
}
