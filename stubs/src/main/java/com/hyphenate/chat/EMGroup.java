// Stand-in for the Hyphenate chat SDK (not served): a chat group held by ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {
    private final String groupId;
    private final String owner;
    private String groupName;
    private final String description;
    final List<String> members = new ArrayList<>();
    final Set<String> blockedBy = new HashSet<>();

    EMGroup(String groupId, String owner, String groupName, String description) {
        this.groupId = groupId;
        this.owner = owner;
        this.groupName = groupName;
        this.description = description;
        members.add(owner);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String groupSubject() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** All members, the owner first. */
    public List<String> getMembers() {
        synchronized (ChatCloud.class) {
            return new ArrayList<>(members);
        }
    }

    /** Whether the logged-in user has blocked this group's messages. */
    public boolean isMsgBlocked() {
        synchronized (ChatCloud.class) {
            return blockedBy.contains(EMClient.getInstance().getCurrentUser());
        }
    }
}
