// Stand-in for EaseUI (not served): "@" mentions in group chats.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EaseAtMessageHelper {
    /** Message attribute holding the mentioned usernames, comma separated, or ALL. */
    public static final String ATTR_AT_LIST = "em_at_list";
    public static final String ALL = "ALL";

    private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();
    private final List<String> toAtUserList = new ArrayList<>();
    private final Set<String> atMeGroups = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public synchronized void addAtUser(String username) {
        if (!toAtUserList.contains(username)) toAtUserList.add(username);
    }

    /** The picked users still named as "@nick" in the text, comma separated ("" if none). */
    public synchronized String atListOf(String content) {
        StringBuilder sb = new StringBuilder();
        for (String u : toAtUserList) {
            String nick = ALL.equals(u) ? null : EaseUserUtils.getUserNick(u);
            if (nick == null || content.contains("@" + nick)) {
                if (ALL.equals(u)) return ALL;
                sb.append(sb.length() == 0 ? "" : ",").append(u);
            }
        }
        return sb.toString();
    }

    public synchronized void cleanToAtUserList() {
        toAtUserList.clear();
    }

    /** Remembers the groups of received messages that mention the logged-in user or everyone. */
    public synchronized void parseMessages(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage m : messages) {
            // In this stub the mention list is a comma-separated string. EaseUI stores the
            // mentioned usernames under this key as a JSON array.
            String list = m.getStringAttribute(ATTR_AT_LIST, "");
            if (m.getChatType() == EMMessage.ChatType.GroupChat
                    && (ALL.equals(list) || ("," + list + ",").contains("," + me + ","))) {
                atMeGroups.add(m.getTo());
            }
        }
    }

    public synchronized boolean hasAtMeMsg(String groupId) {
        return atMeGroups.contains(groupId);
    }

    public synchronized void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
