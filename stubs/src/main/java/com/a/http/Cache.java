// Stand-in for the repackaged HTTP client (not served): a disk store of reply texts, one file
// each, named by the MD5 of the key; the oldest go when the store grows past its size.
package com.a.http;

import com.a.a.a.InternalCache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import okio.Buffer;
import okio.ByteString;
import okio.Okio;

public class Cache implements InternalCache {
    private final File dir;
    private final long maxSize;

    public Cache(File dir, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        this.dir = dir;
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void put(Request request, String content, String key) {
        try {
            Okio.buffer(Okio.sink(file(request, key))).writeUtf8(content).close();
            trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored reply for the request, or null. */
    public synchronized CachedResponse read(Request request) {
        try {
            File file = file(request, null);
            if (!file.isFile()) {
                return null;
            }
            return new CachedResponse(Okio.buffer(Okio.source(file)).readUtf8(), new Date(file.lastModified()));
        } catch (IOException e) {
            return null;
        }
    }

    /** The key: the given one, the request's cache key, or its URL with its body. */
    private File file(Request request, String key) throws IOException {
        if (key == null) {
            key = request.getCacheKey();
        }
        if (key == null) {
            Buffer body = new Buffer();
            if (request.body() != null) {
                request.body().body.writeTo(body);
            }
            key = request.url() + "#" + body.md5().hex();
        }
        return new File(dir, ByteString.encodeUtf8(key).md5().hex());
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
