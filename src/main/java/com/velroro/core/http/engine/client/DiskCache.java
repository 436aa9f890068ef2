/*
 * A size-bounded disk cache for the client that also gains CacheStore's save; construction may
 * throw IOException.
 */
package com.velroro.core.http.engine.client;

import com.a.http.Cache;
import com.velroro.core.http.engine.client.cache.CacheStore;

import java.io.File;
import java.io.IOException;

/** A disk store of reply texts, at most maxSize bytes. */
public class DiskCache extends Cache implements CacheStore {

    public DiskCache(File dir, long maxSize) throws IOException {
        super(dir, maxSize);
    }
}
