// Stand-in for EaseUI (not served): rows of one conversation's messages.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseMessageAdapter extends BaseAdapter {
    private final Context context;
    private final EMConversation conversation;
    private final EaseCustomChatRowProvider provider;
    private MessageListItemClickListener listener;
    private List<EMMessage> messages = new ArrayList<>();

    public EaseMessageAdapter(Context context, EMConversation conversation, EaseCustomChatRowProvider provider) {
        this.context = context;
        this.conversation = conversation;
        this.provider = provider;
        refresh();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        messages = conversation.getAllMessages();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int customType(EMMessage m) {
        return provider == null ? 0 : provider.getCustomChatRowType(m);
    }

    @Override
    public int getViewTypeCount() {
        return 2 + (provider == null ? 0 : provider.getCustomChatRowTypeCount());
    }

    /** 0 sent, 1 received, then 1 + the provider's type. */
    @Override
    public int getItemViewType(int position) {
        EMMessage m = getItem(position);
        int custom = customType(m);
        return custom > 0 ? 1 + custom : (m.direct() == EMMessage.Direct.SEND ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage m = getItem(position);
        EaseChatRow row = (EaseChatRow) convertView;
        if (row == null) {
            row = customType(m) > 0 ? provider.getCustomChatRow(m, position, this) : null;
            // In this stub every message without a custom row is drawn as a text row, images and
            // locations included. EaseUI has a separate row for each message type.
            if (row == null) row = new EaseChatRowText(context, m, position, this);
        }
        row.setUpView(m, position, listener);
        return row;
    }
}
