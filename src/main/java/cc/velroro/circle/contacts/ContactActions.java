/*
 * Runs contact actions off the UI thread and reports each outcome to a listener interface.
 * fetchContact uses a plain AsyncTask, builds a NearbyUserInfo from the first returned
 * CloudContact and feeds the portrait cache. DeleteFriendTask and BlacklistTask are ProgressTask
 * subclasses that share the post helper. post wraps a JSON body in a CircleRequest to an auth url
 * and reads the "result" entry of the parsed map. In both tasks any failure reaches the listener
 * as false, never as an exception.
 */
package cc.velroro.circle.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.NearbyUserInfo;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.FriendsConnector;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.SimpleResultParser;
import cc.velroro.circle.progress.ProgressTask;

import com.velroro.common.network.ResponseResult;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Server actions on a contact: delete a friend, block or unblock a user, fetch a user's profile
 * for the lists' portraits.
 */
public final class ContactActions {
    public interface DeleteFriendListener {
        void onFriendDeleted(String loginedUserId, String buddyId, Boolean operateSuccess);
    }

    public interface BlacklistListener {
        void onBlacklistUpdated(String loginedUserId, String buddyId, Boolean isBlock, Boolean operateSuccess);
    }

    public interface ContactInfoListener {
        void onContactFetched(boolean success, NearbyUserInfo userInfo, String userId);
    }

    /**
     * Only fetchContact uses this field; the static task classes cannot reach it and take their
     * Activity instead.
     */
    private final Context context;

    public ContactActions(Context context) {
        this.context = context;
    }

    /** Fetches the user's profile; its portrait then serves CircleDataCache.getNickname. */
    public void fetchContact(final String loginUserId, final String userId, final ContactInfoListener listener) {
        new AsyncTask<Void, Void, NearbyUserInfo>() {
            // Written in doInBackground on the worker thread and read in onPostExecute. AsyncTask
            // runs the two in that order.
            private boolean success;

            @Override
            protected NearbyUserInfo doInBackground(Void... params) {
                ResponseResult result = FriendsConnector.getUserInfos(context, loginUserId,
                        Collections.singletonList(userId), null);
                // A successful call that returns an empty list still sets success to true while
                // the result is null. The listener can therefore see success with no user.
                success = result != null && result.isSuccess();
                List<?> users = success ? (List<?>) result.getResultData() : null;
                if (users == null || users.isEmpty()) {
                    return null;
                }
                // Only the first entry is read, because exactly one id was requested.
                CloudContact user = (CloudContact) users.get(0);
                NearbyUserInfo info = new NearbyUserInfo();
                info.setIMSDKNumber(user.getUserId());
                info.setName(user.getUsername());
                info.setUserNumber(user.getPhoneNumber());
                info.setGender(user.getGender());
                info.setPortraitUrl(user.getThumbPortraitUrl());
                info.setPortraitOriginalUrl(user.getPortraitUrl());
                // Caches the thumbnail url, not the full portrait, under the requested userId
                // rather than the id the server returned.
                CircleDataCache.setNickname(userId, user.getThumbPortraitUrl());
                return info;
            }

            @Override
            protected void onPostExecute(NearbyUserInfo info) {
                // Also called on failure, with info null. The userId is passed back so a listener
                // can match the answer to its request.
                listener.onContactFetched(success, info, userId);
            }
        }.execute();
    }

    /** Posts a request to an account path and tells whether the server answered "success". */
    private static boolean post(Activity activity, String path, JSONObject body) {
        try {
            // Any exception thrown while building the request, sending it or casting the result
            // ends in false, so callers never see network errors.
            CircleRequest request = new CircleRequest(UrlBuilder.authUrl(activity, path), body, new SimpleResultParser());
            Map<?, ?> result = (Map<?, ?>) CircleApi2.executeRequest(activity, request);
            // Only the exact string "success" under "result" counts. A null map, a missing key or
            // any other value is a failure.
            return result != null && "success".equals(result.get("result"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Ends the friendship on the server (/Auth/contact/delfriend.do {userid, friendid}). */
    public static final class DeleteFriendTask extends ProgressTask<Void, Void, Boolean> {
        private final String userId;
        private final String friendId;
        private final DeleteFriendListener listener;

        public DeleteFriendTask(Activity activity, String userId, String friendId, DeleteFriendListener listener) {
            super(activity);
            this.userId = userId;
            this.friendId = friendId;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // This catch covers JSONObject.put, which declares JSONException. post already
                // returns false for its own errors.
                return post(activity, "/Auth/contact/delfriend.do",
                        new JSONObject().put("userid", userId).put("friendid", friendId));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The listener gets back the same two ids the task was built with, along with the
            // outcome.
            listener.onFriendDeleted(userId, friendId, success);
        }
    }

    /**
     * Puts a user on the account's block list or takes it off (/Auth/contact/blacklist.do
     * {userid, blackuserid, type "add" or "del"}).
     */
    public static final class BlacklistTask extends ProgressTask<Void, Void, Boolean> {
        private final String userId;
        private final String contactId;
        /**
         * True sends type "add" and false sends "del". The same flag is passed to the listener as
         * isBlock.
         */
        private final boolean block;
        private final BlacklistListener listener;

        public BlacklistTask(Activity activity, String userId, String contactId, boolean block,
                BlacklistListener listener) {
            super(activity);
            this.userId = userId;
            this.contactId = contactId;
            this.block = block;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return post(activity, "/Auth/contact/blacklist.do", new JSONObject().put("userid", userId)
                        .put("blackuserid", contactId).put("type", block ? "add" : "del"));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Passes the original ids and the requested direction, so the listener knows which
            // change succeeded or failed.
            listener.onBlacklistUpdated(userId, contactId, block, success);
        }
    }
}
