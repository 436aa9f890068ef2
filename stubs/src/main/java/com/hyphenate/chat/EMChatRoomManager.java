// Stand-in for the Hyphenate chat SDK (not served): chat rooms (none are offered).
package com.hyphenate.chat;

public class EMChatRoomManager {
    /**
     * Does nothing here; the Hyphenate SDK leaves the room on its server.
     */
    public void leaveChatRoom(String roomId) {
    }
}
