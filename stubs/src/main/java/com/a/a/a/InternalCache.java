// Stand-in for the repackaged HTTP client (not served): where replies are stored.
package com.a.a.a;

import com.a.http.Request;

public interface InternalCache {
    /** Stores a reply under key, or under the request's own key when key is null. */
    void put(Request request, String content, String key);
}
