// Stand-in for the Hyphenate chat SDK (not served): the logged-in user's conversations.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    private String user() {
        return EMClient.getInstance().getCurrentUser();
    }

    /** Conversations live in memory already; nothing to load. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        if (user() == null) return new HashMap<>();
        synchronized (ChatCloud.class) {
            return new HashMap<>(ChatCloud.conversationsOf(user()));
        }
    }

    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return user() == null ? null : ChatCloud.conversation(user(), id, type, createIfNotExists);
    }

    public void deleteConversation(String id, boolean deleteMessages) {
        if (user() == null) return;
        synchronized (ChatCloud.class) {
            ChatCloud.conversationsOf(user()).remove(id);
        }
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : getAllConversations().values()) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) return m;
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int n = 0;
        for (EMConversation c : getAllConversations().values()) n += c.getUnreadMsgCount();
        return n;
    }

    /** Stores the message in its conversation (commands are not stored) and delivers it. */
    public void sendMessage(EMMessage message) {
        if (user() == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.getCallback() != null) message.getCallback().onError(201, "not logged in");
            return;
        }
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.conversationId(), EMConversation.typeOf(message.getChatType()), true).appendMessage(message);
        }
        // Delivery and the callback finish before this method returns, on the caller's thread; the
        // Hyphenate SDK sends asynchronously and calls back later.
        ChatCloud.deliver(message, user());
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.getCallback() != null) message.getCallback().onSuccess();
    }

    /** Stores a message in its conversation without sending it (a local record). */
    public void saveMessage(EMMessage message) {
        EMConversation c = getConversation(message.conversationId(), EMConversation.typeOf(message.getChatType()), true);
        if (c != null) c.appendMessage(message);
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    void clearListeners() {
        listeners.clear();
    }

    /** Hands a received message to the listeners on the main thread. */
    void dispatch(final EMMessage message) {
        final List<EMMessage> list = Collections.singletonList(message);
        for (final EMMessageListener l : listeners) {
            ChatCloud.post(new Runnable() {
                public void run() {
                    if (message.getType() == EMMessage.Type.CMD) l.onCmdMessageReceived(list);
                    else l.onMessageReceived(list);
                }
            });
        }
    }
}
