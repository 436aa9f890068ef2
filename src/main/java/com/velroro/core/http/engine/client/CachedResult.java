/*
 * Copies the stored reply's content and cache time into this module's cached-reply type.
 */
package com.velroro.core.http.engine.client;

import com.a.http.CachedResponse;

/** A reply read back from the disk cache. */
public class CachedResult extends CachedResponse {

    CachedResult(CachedResponse stored) {
        super(stored.getContent(), stored.getCacheTime());
    }
}
