/*
 * Extends HttpMime's multipart entity in browser-compatible mode with UTF-8, adding overloads that
 * wrap a string, a byte array or a file in the matching body part. The content-type header it
 * reports drops any charset parameter, leaving multipart/form-data and the boundary.
 */
package com.velroro.common.network;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** A multipart/form-data body: text fields, binary parts named as their field, and files. */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    /** The options only choose this multipart body; they carry no settings. */
    public MultipartEntity(RequestOptions options) {
        // A null boundary lets the library generate a random one.
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8);
    }

    /** multipart/form-data with its boundary only (a charset parameter isn't part of the type). */
    @Override
    public Header getContentType() {
        Header type = super.getContentType();
        // Removes the first "; charset=..." up to the next semicolon, e.g. "multipart/form-data;
        // boundary=x; charset=UTF-8" becomes "multipart/form-data; boundary=x".
        return new BasicHeader(type.getName(), type.getValue().replaceFirst(";\\s*charset=[^;]*", ""));
    }

    public void addPart(String name, String value) {
        addPart(name, new StringBody(value, ContentType.create("text/plain", StandardCharsets.UTF_8)));
    }

    public void addPart(String name, byte[] data) {
        addPart(name, new ByteArrayBody(data, ContentType.APPLICATION_OCTET_STREAM, name));
    }

    public void addPart(String name, File file, String mimeType, String fileName) {
        // A null type sends application/octet-stream, and a null file name falls back to the
        // file's own name.
        addPart(name, new FileBody(file, mimeType == null ? ContentType.APPLICATION_OCTET_STREAM
                : ContentType.create(mimeType), fileName == null ? file.getName() : fileName));
    }
}
