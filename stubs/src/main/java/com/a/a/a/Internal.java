// Stand-in for the repackaged HTTP client (not served): reaches a client's reply store.
package com.a.a.a;

import com.a.http.OkHttpClient;

public class Internal {
    public static final Internal instance = new Internal();

    /** The client's store, or null when it has no cache. */
    public InternalCache internalCache(OkHttpClient client) {
        return client.internalCache();
    }
}
