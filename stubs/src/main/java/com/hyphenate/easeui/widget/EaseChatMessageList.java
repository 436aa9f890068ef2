// Stand-in for EaseUI (not served): the list of a conversation's messages.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class EaseChatMessageList extends FrameLayout {
    public interface MessageListItemClickListener {
        /** True when the click was handled. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }

    private final ListView listView;
    private EaseMessageAdapter adapter;

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        addView(listView);
    }

    public void init(EMConversation conversation, EaseCustomChatRowProvider provider) {
        adapter = new EaseMessageAdapter(getContext(), conversation, provider);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    public ListView getListView() {
        return listView;
    }

    public EMMessage getItem(int position) {
        return adapter.getItem(position);
    }

    public void refresh() {
        if (adapter != null) adapter.refresh();
    }

    public void refreshSelectLast() {
        refresh();
        if (adapter != null && adapter.getCount() > 0) listView.setSelection(adapter.getCount() - 1);
    }
}
