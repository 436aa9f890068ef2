// Stand-in for the Hyphenate chat SDK (not served): sign-in to ChatCloud and its managers.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.util.PathUtil;

public class EMClient {
    /** Error code of a login with an account the chat service does not know. */
    public static final int USER_NOT_FOUND = 204;
    public static final int INVALID_PASSWORD = 202;

    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        PathUtil.getInstance().initDirs(context);
    }

    /** Checks the account against ChatCloud; the callback runs before this returns. */
    public void login(String user, String password, EMCallBack callback) {
        if (!ChatCloud.isRegistered(user)) {
            callback.onError(USER_NOT_FOUND, "user not found");
        } else if (!ChatCloud.passwordOf(user).equals(password)) {
            callback.onError(INVALID_PASSWORD, "invalid password");
        } else {
            currentUser = user;
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored and the callback runs at once, whereas the Hyphenate SDK signs
        // out asynchronously.
        currentUser = null;
        if (callback != null) callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        // True whenever someone is logged in here; the Hyphenate SDK reports its live server
        // connection.
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }
}
