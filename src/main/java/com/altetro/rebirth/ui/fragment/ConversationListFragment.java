/*
 * Lists every chat that has a last message, newest first, and opens ChatActivity for a tapped one.
 * load rebuilds the shared conversations list from the chat manager, sorts it and notifies the
 * adapter, which reads the same list by position. load runs on resume and whenever the fragment is
 * unhidden; refresh also triggers it from any thread through the main-thread handler. The static
 * self is set on resume and cleared when the view is destroyed, so it is null while no view
 * exists.
 */
package com.altetro.rebirth.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.ui.activity.ChatActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chats with messages, latest first, each with its unread count; a tap opens the chat.
 */
public class ConversationListFragment extends Fragment {
    /** The shown instance, refreshed when messages arrive. */
    public static ConversationListFragment self;
    /**
     * Shared by load, the adapter and the click listener, and touched only on the main thread.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable is reused for every refresh, so each post runs load once more.
     */
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };
    private ConversationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                EMConversation conversation = conversations.get(position);
                // Clears the mention marker before opening, so the row loses its mentioned prefix
                // on the next load.
                EaseAtMessageHelper.get().removeAtMeGroup(conversation.conversationId());
                // chatType is 2 for groups and 1 otherwise, matching ChatActivity's extras.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", conversation.conversationId())
                        .putExtra("chatType", conversation.isGroup() ? 2 : 1));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        self = this;
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parent switches tabs with show and hide, which calls this method instead of
        // onResume.
        if (!hidden) load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (self == this) self = null;
    }

    /** Reloads on the main thread; callable from any thread. */
    public void refresh() {
        handler.post(reload);
    }

    private void load() {
        // refresh can fire before onCreateView; with no adapter there is nothing to update.
        if (adapter == null) return;
        conversations.clear();
        for (EMConversation c : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Skipping chats without a last message also keeps the comparator below from reading
            // null.
            if (c.getLastMessage() != null) conversations.add(c);
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Newest first, so b comes before a. Times 100 and 200 compare as (200, 100),
                // which is positive, so the chat at 200 comes first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever load re-sorts the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            EMMessage last = conversation.getLastMessage();
            EaseUserUtils.setUserAvatar(getActivity(), conversation.conversationId(), (ImageView) view.findViewById(R.id.iv_avatar), conversation.getType());
            EaseUserUtils.setUserNick(conversation.conversationId(), (TextView) view.findViewById(R.id.tv_name));
            // A message without a body shows an empty preview.
            String text = last.getBody() == null ? "" : last.getBody().summary();
            if (EaseAtMessageHelper.get().hasAtMeMsg(conversation.conversationId())) {
                text = getString(R.string.were_mentioned) + text;
            }
            ((TextView) view.findViewById(R.id.tv_message)).setText(text);
            TextView unread = (TextView) view.findViewById(R.id.tv_unread);
            int unreadCount = conversation.getUnreadMsgCount();
            // Counts above 99 show as 99+; e.g. 150 gives "99+" and 7 gives "7".
            unread.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            // INVISIBLE rather than GONE keeps the badge's space when the count is 0.
            unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
