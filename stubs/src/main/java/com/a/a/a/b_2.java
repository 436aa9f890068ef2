// Stand-in for the repackaged HTTP client (not served): reaches a client's reply store.
package com.a.a.a;

import com.a.http.v;

public class b_2 {
    public static final b_2 b = new b_2();

    /** The client's store, or null when it has no cache. */
    public d b(v client) {
        return client.i();
    }
}
