// Stand-in for the repackaged HTTP client (not served): the callback of an enqueued call.
package com.a.a;

import com.a.http.u_2;
import com.a.http.v;
import com.a.http.x;
import com.a.http.z;

import java.io.IOException;

public interface f {
    /** The call failed. */
    void a(x request, IOException e);

    /** The server answered. */
    void a(v client, z response) throws IOException;

    /** A stored reply was found for a request that reads the cache (before the server's). */
    void a(v client, x request, u_2 cached) throws IOException;
}
