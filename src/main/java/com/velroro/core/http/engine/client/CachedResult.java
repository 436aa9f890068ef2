package com.velroro.core.http.engine.client;

import com.a.http.CachedResponse;

import java.util.Date;

/** A reply read back from the disk cache. */
public class CachedResult extends CachedResponse {

    CachedResult(CachedResponse stored) {
        super(stored.getContent(), stored.getCacheTime());
    }

    public String getContent() { return super.getContent(); }

    public Date getCacheTime() { return super.getCacheTime(); }
}
