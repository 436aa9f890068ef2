/*
 * Describes the TB_GROUPORDER table to the ContactsTable base: table name, column map, a matcher
 * for the "conferenceOrderInfos" path, and a content URI parsed once and cached in a static
 * reference. Only these hooks are overridden, so every operation on the table follows
 * ContactsTable's own handling.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p/>
 * Title: GroupOrderProvider
 * </p>
 */
public final class GroupOrderProvider extends ContactsTable {

    /**
     * Static, so every instance returns the same Uri after the first getContentUri.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * The path is case-sensitive and must be written "conferenceOrderInfos" exactly; code 2 covers
     * single-id URIs.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "conferenceOrderInfos", 1);
        matcher.addURI(authority, "conferenceOrderInfos/#", 2);
        return matcher;

    }

    @Override
    public String getTableName() {
        return "TB_GROUPORDER";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
       // Only the collection path matches; id URIs return false.
       return buildUriMatcher(context).match(uri) == 1;
    }


    @Override
    public Uri getContentUri(Context context) {
        // Double-checked lazy init: the lock is taken only while the cache is empty, and the
        // recheck prevents a second parse.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/conferenceOrderInfos");
                    contentUri.set(uri);
                }
            }
        }
        return uri;
    }


    /**
     * 列映射
     */
    static private Map<String, String> projectionMap;

    static {
        // 初始化列映射
        projectionMap = new HashMap<String, String>();
        // Keys are used exactly as written, mixed case included (e.g. "grouptyle", "style"), and
        // each maps to itself.
        projectionMap.put("_id", "_id");
        projectionMap.put("GROUPID", "GROUPID");
        projectionMap.put("grouptyle", "grouptyle");
        projectionMap.put("NAME", "NAME");
        projectionMap.put("style", "style");
        projectionMap.put("time", "time");
        projectionMap.put("topic", "topic");
        projectionMap.put("phone", "phone");

    }
}
