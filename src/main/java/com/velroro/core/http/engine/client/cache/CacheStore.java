/*
 * Adds save to the client's InternalCache; implementers such as DiskCache get it for free, since
 * it only forwards to put.
 */
package com.velroro.core.http.engine.client.cache;

import com.a.a.a.InternalCache;
import com.velroro.core.http.engine.client.Request2;

/** Where successful replies are stored. */
public interface CacheStore extends InternalCache {

    /** Stores a reply under key, or under the request's own key when key is null. */
    default void save(Request2 request, String content, String key) {
        put(request, content, key);
    }
}
