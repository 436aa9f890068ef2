/*
 * A singleton around the chat SDK client. The first getInstance initialises EMClient with the
 * application context and registers a profile provider, so EaseUI resolves names and avatars
 * through getUserInfo. The helper also keeps the activities in front, newest first, which
 * getNotifier hands to a new EaseNotifier, and a listener that records @-mentions in received
 * messages.
 */
package com.altetro.rebirth;

import android.app.Activity;
import android.content.Context;

import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.dao.EmUserDao;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's link to the chat SDK: sign-in state, the new-message notifier, the screens in front
 * and the display data (from the EmUser cache) that the chat screens show for an id.
 */
public class IMHelper {
    /**
     * Created lazily, under the class lock held by getInstance.
     */
    private static IMHelper instance;
    private final List<Activity> activityList = new ArrayList<>();
    private final EMMessageListener atMessageParser = new AtMessageParser();

    public static synchronized IMHelper getInstance() {
        if (instance == null) {
            instance = new IMHelper();
            // init runs once, right after the instance is created and before the other SDK calls
            // made here.
            EMClient.getInstance().init(context());
            EaseUserUtils.setUserProfileProvider(new EaseUserUtils.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    // instance is assigned before the provider is registered, so it is set
                    // whenever this is called.
                    return instance.getUserInfo(username);
                }
            });
        }
        EMClient.getInstance().chatManager().addMessageListener(instance.atMessageParser);
        return instance;
    }

    private static Context context() {
        return BaseApplication.getInstance();
    }

    /** Notes the groups whose received messages mention the user, for the conversation list. */
    private static class AtMessageParser implements EMMessageListener {
        public void onMessageReceived(List<EMMessage> messages) {
            EaseAtMessageHelper.get().parseMessages(messages);
        }

        /**
         * The remaining callbacks do nothing.
         */
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        public void onMessageChanged(EMMessage message, Object change) {
        }
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public EaseNotifier getNotifier() {
        // A new notifier is built on every call and given this helper's activity list.
        return new EaseNotifier(context(), activityList);
    }

    /** Screens in front: while one is, new messages raise no notification. */
    public synchronized void pushActivity(Activity activity) {
        // The newest activity goes to index 0; one already in the list is neither added again nor
        // moved.
        if (!activityList.contains(activity)) activityList.add(0, activity);
    }

    public synchronized void popActivity(Activity activity) {
        // Removing an activity that is not in the list leaves it unchanged.
        activityList.remove(activity);
    }

    /** A user's or group's name and avatar from the EmUser cache, else the group's name. */
    public EaseUser getUserInfo(String username) {
        EaseUser user = new EaseUser(username);
        // Each call opens a new EmUserDao and queries the rows for this id; the first row with a
        // non-empty nickname wins, and the avatar comes from that same row.
        for (EmUser emUser : new EmUserDao(context()).queryList(username)) {
            if (emUser.nickName != null && !emUser.nickName.isEmpty()) {
                user.setNick(emUser.nickName);
                user.setAvatar(emUser.avatar);
                return user;
            }
        }
        // With no usable cached row, the id is tried as a group id; if that also fails, the
        // EaseUser carries only the id it was built with.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
        if (group != null) user.setNick(group.getGroupName());
        return user;
    }
}
