/*
 * A single shared instance that returns an HttpClient2's DiskCache, typed as the CacheStore where
 * replies are saved.
 */
package com.velroro.core.http.engine.client.cache;

import com.velroro.core.http.engine.client.HttpClient2;

public final class CacheProvider {
    public static final CacheProvider INSTANCE = new CacheProvider();

    private CacheProvider() {
    }

    /** The client's store, or null when it has no cache. */
    public CacheStore getCacheStore(HttpClient2 client) {
        return client.getCache();
    }
}
