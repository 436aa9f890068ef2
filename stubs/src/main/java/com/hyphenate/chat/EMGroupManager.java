// Stand-in for the Hyphenate chat SDK (not served): the logged-in user's view of ChatCloud's groups.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    public enum EMGroupStyle { EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    private String user() {
        return EMClient.getInstance().getCurrentUser();
    }

    /** Groups live in memory already; nothing to load. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return user() == null ? Collections.<EMGroup>emptyList() : ChatCloud.groupsOf(user());
    }

    /** The group if the logged-in user is a member, else null. */
    public EMGroup getGroup(String groupId) {
        EMGroup g = ChatCloud.getGroup(groupId);
        return g != null && g.getMembers().contains(user()) ? g : null;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup g = ChatCloud.getGroup(groupId);
        if (g == null) throw new HyphenateException(600, "group not found: " + groupId);
        return g;
    }

    private EMGroup ownGroup(String groupId) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId);
        if (!g.getOwner().equals(user())) throw new HyphenateException(603, "only the owner may do this");
        return g;
    }

    private EMGroup memberGroup(String groupId) throws HyphenateException {
        EMGroup g = getGroup(groupId);
        if (g == null) throw new HyphenateException(603, "not a member of " + groupId);
        return g;
    }

    public void changeGroupName(String groupId, String name) throws HyphenateException {
        EMGroup g = ownGroup(groupId);
        synchronized (ChatCloud.class) {
            g.setGroupName(name);
        }
    }

    public void addUsersToGroup(String groupId, String[] users) throws HyphenateException {
        ownGroup(groupId);
        ChatCloud.addMembers(groupId, Arrays.asList(users));
    }

    /**
     * The reason is ignored in this stub, and the users become members at once. In the Hyphenate
     * SDK an invitation carrying that reason is sent to them.
     */
    public void inviteUser(String groupId, String[] users, String reason) throws HyphenateException {
        memberGroup(groupId);
        ChatCloud.addMembers(groupId, Arrays.asList(users));
    }

    public void blockGroupMessage(String groupId) throws HyphenateException {
        EMGroup g = memberGroup(groupId);
        synchronized (ChatCloud.class) {
            g.blockedBy.add(user());
        }
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        EMGroup g = memberGroup(groupId);
        synchronized (ChatCloud.class) {
            g.blockedBy.remove(user());
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        EMGroup g = memberGroup(groupId);
        if (g.getOwner().equals(user())) throw new HyphenateException(603, "the owner cannot leave; destroy the group");
        synchronized (ChatCloud.class) {
            g.members.remove(user());
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        ownGroup(groupId);
        ChatCloud.destroyGroup(groupId);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    List<EMGroupChangeListener> listeners() {
        return listeners;
    }
}
