// Stand-in for EaseUI (not served): lets the app supply its own rows for some messages.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** How many row types the provider adds; its types run from 1 to this count. */
    int getCustomChatRowTypeCount();

    /** The row type for the message, or 0 when the provider has no row for it. */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
