package com.velroro.core.http.engine.client;

import com.a.http.u_2;

import java.util.Date;

/** A reply read back from the disk cache. */
public class CachedResult extends u_2 {

    CachedResult(u_2 stored) {
        super(stored.a(), stored.b());
    }

    public String getContent() { return a(); }

    public Date getCacheTime() { return b(); }
}
