/*
 * Holds everything one request needs in mutable fields, filled by setters and read through
 * getters; nothing is sent here. Several setters are aliases: setParams(JSONObject), setJsonBody
 * and setJsonParams all set the same body. multipart becomes true as soon as raw byte parts are
 * given, and it can also be switched by hand.
 */
package com.velroro.common.network;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What to send to one URL: form params, a JSON body (optionally encrypted), raw byte parts and
 * files, as one body or as multipart parts; headers; and a key the reply is reported under.
 */
public class JsonRequest2 {

    /** A file to upload; a null name or type means the file's own name and a binary type. */
    public static class FileInfo {
        public final File file;
        public final String fileName;
        public final String mimeType;

        /**
         * Package-private, so outside code adds files only through addFile.
         */
        FileInfo(File file, String fileName, String mimeType) {
            this.file = file;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }

    private final String url;
    private Map<String, String> params;
    private Map<String, byte[]> byteParams;
    private JSONObject body;
    private Map<String, FileInfo> files;
    private Header[] headers;
    /**
     * Kept apart from headers; the two setHeaders overloads fill separate fields, and setting one
     * does not clear the other.
     */
    private Map<String, String> headerMap;
    private boolean multipart;
    private boolean encrypted;
    private boolean postJson;
    private String key;

    public JsonRequest2(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /** The JSON params are the body. */
    public void setParams(JSONObject params) {
        setBody(params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setJsonBody(JSONObject body) {
        setBody(body);
    }

    public void setJsonParams(JSONObject body) {
        setBody(body);
    }

    public JSONObject getBody() {
        return body;
    }

    /** Raw parts, each sent under its name; they make the body multipart. */
    public void setMultipartParams(Map<String, byte[]> byteParams) {
        this.byteParams = byteParams;
        // This only ever turns multipart on; a later setMultipart(false) turns it off while the
        // byte parts stay set.
        multipart = true;
    }

    public Map<String, byte[]> getByteParams() {
        return byteParams;
    }

    public void addFile(String name, File file, String fileName, String mimeType) {
        // Created with the first file and linked, so parts keep the order they were added. A
        // second file under the same name replaces the first; adding "img" twice keeps only the
        // later file.
        if (files == null) {
            files = new LinkedHashMap<String, FileInfo>();
        }
        files.put(name, new FileInfo(file, fileName, mimeType));
    }

    public Map<String, FileInfo> getFiles() {
        return files;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public void setHeaders(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setEncryptBody(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /** Marks the body as the request's JSON (the clients send a set body either way). */
    public void setPostJson(boolean postJson) {
        this.postJson = postJson;
    }

    public void setRequestKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Data handed back with the reply; no request carries any. */
    public Object getExtData() {
        return null;
    }

    /** True for requests that use the client with short timeouts; no request asks for it. */
    public boolean isCustomClient() {
        return false;
    }
}
