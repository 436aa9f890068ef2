// Stand-in for the Hyphenate chat SDK (not served): command body (not shown, not stored).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String summary() {
        return "";
    }
}
