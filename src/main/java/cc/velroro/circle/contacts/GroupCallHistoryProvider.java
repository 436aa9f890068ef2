/*
 * Describes the TB_GROUPCALLHISTORY table to the ContactsTable base: table name, a map of its
 * columns, a matcher for the "groupcallhistorys" path, and a content URI that is parsed once and
 * cached statically. No base behaviour is overridden beyond these hooks, so queries and writes for
 * this table take whatever path ContactsTable defines.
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
 * Title: GroupCallHistoryProvider
 * </p>
 * <p/>
 * 群组通话历史记录的提供者
 */
public final class GroupCallHistoryProvider extends ContactsTable {

    /**
     * Static and shared by all instances; empty until the first getContentUri call.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * Code 1 is the collection path and code 2 a single numeric id; the matcher is built anew on
     * every call.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "groupcallhistorys", 1);
        matcher.addURI(authority, "groupcallhistorys/#", 2);
        return matcher;

    }


    @Override
    public String getTableName() {
        return "TB_GROUPCALLHISTORY";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Only the collection path counts as a match; an id URI such as groupcallhistorys/7
        // returns false.
        UriMatcher mather = buildUriMatcher(context);
        return mather.match(uri) == 1;
    }

    @Override
    public Uri getContentUri(Context context) {
        // Lock-free read, then a recheck under the lock so concurrent first calls parse the URI
        // once; later calls ignore the Context.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/groupcallhistorys");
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
        // Maps each column to itself, so only these seven names are listed for the table.
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("GROUPCALLID", "GROUPCALLID");
        projectionMap.put("GROUPID", "GROUPID");
        projectionMap.put("GROUPNAME", "GROUPNAME");
        projectionMap.put("STARTTIME", "STARTTIME");
        projectionMap.put("DURATION", "DURATION");
        projectionMap.put("MEMBERNUMBER", "MEMBERNUMBER");
    }
}
