// Stand-in for the Hyphenate chat SDK (not served): body that carries a local file (image, video).
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;
    private final String label;

    public EMFileMessageBody(String localUrl, String label) {
        this.localUrl = localUrl;
        this.label = label;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public String summary() {
        return label;
    }
}
