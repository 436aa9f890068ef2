// Stand-in for the Hyphenate chat service (not served): accounts, groups and every user's
// conversations, kept in memory. The app reaches it through EMClient; the server stand-in and
// tests call it as the real school server calls the chat service's REST interface.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatCloud {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private static long nextGroupId = 100000001L;

    private ChatCloud() {
    }

    public static synchronized void register(String user, String password) {
        passwords.put(user, password);
    }

    public static synchronized boolean isRegistered(String user) {
        return passwords.containsKey(user);
    }

    static synchronized String passwordOf(String user) {
        return passwords.get(user);
    }

    /** Creates a group owned by owner with the given members; returns its id. */
    public static synchronized String createGroup(String owner, String name, String desc, Collection<String> members) {
        EMGroup g = new EMGroup(String.valueOf(nextGroupId++), owner, name, desc);
        groups.put(g.getGroupId(), g);
        addMembers(g.getGroupId(), members);
        return g.getGroupId();
    }

    public static synchronized EMGroup getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    /** Groups the user is a member of, in creation order. */
    public static synchronized List<EMGroup> groupsOf(String user) {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup g : groups.values()) {
            if (g.members.contains(user)) list.add(g);
        }
        return list;
    }

    public static synchronized void addMembers(String groupId, Collection<String> users) {
        EMGroup g = groups.get(groupId);
        for (String u : users) {
            if (!g.members.contains(u)) g.members.add(u);
        }
    }

    /** Removes members (never the owner); a removed logged-in user is told so. */
    public static synchronized void removeMembers(String groupId, Collection<String> users) {
        EMGroup g = groups.get(groupId);
        for (String u : users) {
            if (!u.equals(g.getOwner()) && g.members.remove(u) && u.equals(EMClient.getInstance().getCurrentUser())) {
                notifyGroup(g, false);
            }
        }
    }

    static synchronized void destroyGroup(String groupId) {
        EMGroup g = groups.remove(groupId);
        if (g != null && g.members.contains(EMClient.getInstance().getCurrentUser())) notifyGroup(g, true);
    }

    private static void notifyGroup(final EMGroup g, final boolean destroyed) {
        for (final EMGroupChangeListener l : EMClient.getInstance().groupManager().listeners()) {
            post(new Runnable() {
                public void run() {
                    if (destroyed) l.onGroupDestroyed(g.getGroupId(), g.getGroupName());
                    else l.onUserRemoved(g.getGroupId(), g.getGroupName());
                }
            });
        }
    }

    /** The user's conversations, by conversation id. */
    static synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(user, map);
        }
        return map;
    }

    static synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation c = map.get(id);
        if (c == null && create) {
            c = new EMConversation(id, type);
            map.put(id, c);
        }
        return c;
    }

    /** Delivers a message sent by message.getFrom() (another user or the server). */
    public static void send(EMMessage message) {
        deliver(message, message.getFrom());
    }

    /**
     * Delivers a message to the peer or to the group's members except the sender; a group member
     * who blocked the group gets nothing. Command messages are not stored.
     */
    static void deliver(EMMessage message, String sender) {
        List<String> recipients = new ArrayList<>();
        synchronized (ChatCloud.class) {
            if (message.getChatType() == EMMessage.ChatType.Chat) {
                recipients.add(message.getTo());
            } else if (groups.containsKey(message.getTo())) {
                EMGroup g = groups.get(message.getTo());
                recipients.addAll(g.members);
                recipients.removeAll(g.blockedBy);
            }
        }
        recipients.remove(sender);
        String self = EMClient.getInstance().getCurrentUser();
        for (String user : recipients) {
            EMMessage copy = message.receivedCopy();
            if (message.getType() != EMMessage.Type.CMD) {
                conversation(user, copy.conversationId(), EMConversation.typeOf(copy.getChatType()), true).appendMessage(copy);
            }
            if (user.equals(self)) EMClient.getInstance().chatManager().dispatch(copy);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Forgets everything (a fresh service); the client is signed out and loses its listeners. */
    public static synchronized void reset() {
        EMClient.getInstance().logout(true, null);
        EMClient.getInstance().chatManager().clearListeners();
        EMClient.getInstance().groupManager().listeners().clear();
        passwords.clear();
        groups.clear();
        conversations.clear();
    }
}
