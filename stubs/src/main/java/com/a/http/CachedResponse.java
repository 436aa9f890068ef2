// Stand-in for the repackaged HTTP client (not served): a reply read back from the disk cache.
package com.a.http;

import java.util.Date;

public class CachedResponse {
    private final String content;
    private final Date date;

    public CachedResponse(String content, Date date) {
        this.content = content;
        this.date = date;
    }

    /** The reply's text. */
    public String getContent() {
        return content;
    }

    /** When it was stored. */
    public Date getCacheTime() {
        return date;
    }
}
