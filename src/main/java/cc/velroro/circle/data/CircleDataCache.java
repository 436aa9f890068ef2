/*
 * Process-wide static caches of display data, filled from the contact provider and by setters.
 * refreshAll runs loadContacts and then loadGroups on a TaskExecutor worker. Getters can read the
 * maps at any time and return null until a load or a setter has filled an entry. Loads add or
 * overwrite entries but never remove any, so only clearAll drops entries left from an earlier
 * account. Each collection is synchronized per call, which covers single gets and puts but not a
 * sequence of calls.
 */
package cc.velroro.circle.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.contacts.GroupMemberProvider;

import com.velroro.common.thread.TaskExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In-memory names and portraits the lists and the chat show for users and groups, loaded from
 * the contact database of the logged-in account. The "nickname" of a user is its portrait url.
 */
public final class CircleDataCache {
    private static final Map<String, String> contactNames = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> nicknames = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> groupPortraits = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> memberNames = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Set<String> circles = Collections.synchronizedSet(new HashSet<String>());

    public static void clearAll() {
        contactNames.clear();
        nicknames.clear();
        groupPortraits.clear();
        memberNames.clear();
        circles.clear();
    }

    /** Reloads, on a worker thread, the contacts of an account and the groups it or id names. */
    public static void refreshAll(final Context context, final String id) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                // Contacts load before groups within the same task. The same id serves as the
                // account number for contacts and as a user or group id for groups.
                loadContacts(context, id);
                loadGroups(context, id);
            }
        });
    }

    /** The friends of the account: name (remark first) and portrait per user id. */
    public static void loadContacts(Context context, String cloudusernumber) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsUris.getCloudContactsUri(context),
                    new String[] { "user_id", "username", "remark", "potraitthumbnailurl" },
                    "cloudusernumber = ?", new String[] { cloudusernumber }, null);
            while (c != null && c.moveToNext()) {
                String remark = c.getString(2);
                // A non-empty remark takes precedence over the username. For example, remark
                // "Boss" with username "user01" stores "Boss"; an empty remark stores "user01".
                contactNames.put(c.getString(0), TextUtils.isEmpty(remark) ? c.getString(1) : remark);
                // The thumbnail url is stored under the same user id; this portrait is what the
                // cache calls the nickname.
                nicknames.put(c.getString(0), c.getString(3));
            }
        } catch (Exception e) {
            // Any provider failure is printed. Entries read before the failure stay in the maps.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void loadGroups(Context context, String id) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactGroupDao.getGroupUri(context),
                    new String[] { "GROUPID", "PORTRAIT_THUMBNAIL_URL" }, "USERID = ? OR GROUPID = ?",
                    new String[] { id, id }, null);
            while (c != null && c.moveToNext()) {
                groupPortraits.put(c.getString(0), c.getString(1));
            }
            if (c != null) {
                // The first cursor must be closed here before c is reused, because the finally
                // block only closes the last one.
                c.close();
            }
            c = context.getContentResolver().query(new GroupMemberProvider().getContentUri(context),
                    new String[] { "GROUPID", "MEMBERID", "MEMBERNAME" }, null, null, null);
            while (c != null && c.moveToNext()) {
                // The key is groupId and memberId joined by "/", e.g. "g1/u2", the same form
                // getGroupMemberName builds.
                memberNames.put(c.getString(0) + "/" + c.getString(1), c.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The name the account gave the user; the cache holds the logged-in account's only. */
    public static String getContactName(String userId, String cloudusernumber) {
        return contactNames.get(userId);
    }

    public static void setContactName(String userId, String name) {
        contactNames.put(userId, name);
    }

    public static boolean hasNamedContact(String userId) {
        // True only when a non-empty name is cached. An entry stored with an empty remark and an
        // empty username gives false.
        return !TextUtils.isEmpty(contactNames.get(userId));
    }

    public static String getNickname(String userId, String cloudusernumber) {
        // cloudusernumber is not used; the map holds the portraits of whichever account was last
        // loaded.
        return nicknames.get(userId);
    }

    public static void setNickname(String userId, String portraitUrl) {
        nicknames.put(userId, portraitUrl);
    }

    public static String getGroupPortrait(String groupId) {
        return groupPortraits.get(groupId);
    }

    public static void setGroupPortrait(String groupId, String portraitUrl) {
        groupPortraits.put(groupId, portraitUrl);
    }

    public static String getGroupMemberName(String groupId, String memberId) {
        return memberNames.get(groupId + "/" + memberId);
    }

    public static void addCircle(String circleId, String userId) {
        // Only the circle id is kept; userId is not stored.
        circles.add(circleId);
    }

    public static void removeCircle(String circleId) {
        circles.remove(circleId);
    }
}
