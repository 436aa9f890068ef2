// Stand-in for the Hyphenate chat SDK (not served): body of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** Text shown for this body in lists and notifications. */
    public abstract String summary();
}
