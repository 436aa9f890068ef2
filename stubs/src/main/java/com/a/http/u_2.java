// Stand-in for the repackaged HTTP client (not served): a reply read back from the disk cache.
package com.a.http;

import java.util.Date;

public class u_2 {
    private final String content;
    private final Date date;

    public u_2(String content, Date date) {
        this.content = content;
        this.date = date;
    }

    /** The reply's text. */
    public String a() {
        return content;
    }

    /** When it was stored. */
    public Date b() {
        return date;
    }
}
