/*
 * Brings the local contact tables in line with the phone book and the server. Both startSync
 * overloads run the private sync on TaskExecutor, while sync(boolean) reads the logged-in id from
 * the configuration and runs on the caller's thread. sync first writes the phone book through
 * ContactDao2 and collects lookup-key-to-name pairs. It then fetches friend ids and their profiles
 * through FriendsConnector and hands both to ContactDao.saveContacts. Toasts and the final event
 * are posted to the main looper, because sync normally runs on a worker thread.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.EventManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.FriendsConnector;
import cc.velroro.circle.util.ContactUtils;

import com.velroro.common.network.ResponseResult;
import com.velroro.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Brings the contact database in line: the phone book (when the settings allow it) into
 * TB_CONTACT, the account's friends from the server into TB_COULDCALL. When done, EventManager's
 * listeners hear how many friends were stored.
 */
public final class ContactSyncManager {
    private final Context context;
    private final Configuration configuration;

    public ContactSyncManager(Context context) {
        // This constructor reads the settings and the login from an AndroidConfiguration built on
        // the context. The two-argument form lets a caller supply another Configuration.
        this(context, new AndroidConfiguration(context));
    }

    public ContactSyncManager(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    /** Syncs the logged-in account on a worker thread; quiet false tells the user of a failure. */
    public void startSync(final boolean quiet) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                sync(quiet);
            }
        });
    }

    /** Syncs the given account (one just registered) on a worker thread. */
    public void startSync(final String account) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                // Always quiet, so a failed sync for a newly registered account shows no toast.
                sync(account, true);
            }
        });
    }

    /** Syncs the logged-in account on the calling thread. */
    public void sync(boolean quiet) {
        sync(LoginUserManager.getLoginedUserId(configuration), quiet);
    }

    @SuppressWarnings("unchecked")
    private void sync(String userId, boolean quiet) {
        // Stays empty when phone-book sync is off or the book could not be loaded; saveContacts
        // then gets no book names.
        HashMap<String, String> bookNames = new HashMap<String, String>();
        if (configuration.isAllowSyncContact()) {
            List<CloudContact> book = ContactUtils.loadAllContacts(context);
            if (book != null) {
                ContactDao2.replaceContacts(context, book.toArray(new CloudContact[book.size()]));
                for (CloudContact c : book) {
                    // Keyed by lookup key, so a later contact with the same key overwrites the
                    // earlier name.
                    bookNames.put(c.getContactLookupKey(), c.getUsername());
                }
            }
        }
        // Stays 0 when no account is logged in or the fetch fails, and 0 is still announced to the
        // listeners.
        int stored = 0;
        if (userId != null) {
            List<CloudContact> friends = null;
            ResponseResult ids = FriendsConnector.getImFriends(context, userId);
            if (ids != null && ids.isSuccess() && ids.getResultData() != null) {
                List<String> friendIds = ((CloudContact) ids.getResultData()).getFriendList();
                // When the server reports no friends, friends is an empty list rather than null.
                // The empty list is then saved as a success, with count 0.
                friends = new ArrayList<CloudContact>();
                if (!friendIds.isEmpty()) {
                    ResponseResult infos = FriendsConnector.getUserInfos(context, userId, friendIds, null);
                    // A failed profile call makes friends null. This is handled as a network
                    // failure below, even though the id call succeeded.
                    friends = infos != null && infos.isSuccess() ? (List<CloudContact>) infos.getResultData() : null;
                }
            }
            if (friends != null) {
                ContactDao.saveContacts(context, userId, friends, bookNames);
                stored = friends.size();
            } else if (!quiet) {
                postToUi(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        final int count = stored;
        postToUi(new Runnable() {
            public void run() {
                EventManager.getInstance().notifyListeners(count);
            }
        });
    }

    private static void postToUi(Runnable r) {
        // A new Handler per call is enough, because each one only posts to the main looper.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
