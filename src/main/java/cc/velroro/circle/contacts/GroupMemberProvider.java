/*
 * Describes the TB_GROUPMEMBER table to the ContactsTable base: table name, column map, a matcher
 * for the "groupmembers" path, and a statically cached content URI. Its delete override treats the
 * collection URI specially only when no selection is given, and passes anything else through. All
 * other behaviour is left to ContactsTable.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p/>
 * Title: GroupMemberProvider
 * </p>
 * <p/>
 * 群组成员数据表的提供者
 */
public final class GroupMemberProvider extends ContactsTable {


    /**
     * Final and static: the reference object never changes, only the Uri it holds, which is set
     * once.
     */
    private static final AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * Code 1 is the collection path and code 2 a numeric id; the matcher is rebuilt per call.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "groupmembers", 1);
        matcher.addURI(authority, "groupmembers/#", 2);
        return matcher;

    }

    @Override
    public String getTableName() {
        return "TB_GROUPMEMBER";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        UriMatcher matcher = buildUriMatcher(context);
        return (matcher.match(uri) == 1);
    }


    @Override
    public Uri getContentUri(Context context) {
        // Lock-free first read, recheck under the lock, so the URI is parsed once even if several
        // threads call first.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/groupmembers");
                    contentUri.set(uri);
                }
            }
        }
        return uri;
    }

    @Override
    protected int delete(Context context, SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        UriMatcher mather = buildUriMatcher(context);
        // Only the collection URI takes this branch; id URIs go to the base delete.
        if (mather.match(uri) == 1) {
            if (TextUtils.isEmpty(selection)) {
                // With no selection, deletes every row whose GROUPID appears in the table, so rows
                // with a NULL GROUPID stay.
                return db.delete(getTableName(), "GROUPID IN (SELECT GROUPID FROM TB_GROUPMEMBER)", null);
            } else {
                // A non-empty selection is used as is, with no group subquery.
                return db.delete(getTableName(), selection, selectionArgs);
            }
        } else {
            return super.delete(context, db, uri, selection, selectionArgs);
        }
    }

    /**
     * 列映射
     */
    static private final Map<String, String> projectionMap;

    static {// 初始化列映射
        // Filled in a local map and assigned once at the end, which lets the field stay final.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_id", "_id");
        map.put("GROUPID", "GROUPID");
        map.put("MEMBERID", "MEMBERID");
        map.put("MEMBERNAME", "MEMBERNAME");
        map.put("MEMBERNUMBER", "MEMBERNUMBER");
        map.put("ISCCUSER", "ISCCUSER");
        map.put("CONTACTID", "CONTACTID");
        map.put("PORTRAIT_URL", "PORTRAIT_URL");
        map.put("GENDER", "GENDER");
        map.put("PORTRAIT_THUMBNAIL_URL", "PORTRAIT_THUMBNAIL_URL");
        projectionMap = map;
    }
}
