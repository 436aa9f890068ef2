/*
 * Describes the TB_GROUPINFO table to the ContactsTable base: table name, column map, a matcher
 * for the "groupchats" path, and a statically cached content URI. It also overrides delete so that
 * a delete on the collection URI removes rows by group id through a subquery instead of by the
 * plain selection, which widens a delete to every row sharing a group with a match. Deletes on
 * other URIs go to the base class.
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
 * Title: GroupInfoProvider
 * </p>
 * <p/>
 * 群组数据表的提供者
 */
public final class GroupInfoProvider extends ContactsTable{

    /**
     * Static and shared; set once by getContentUri.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * Code 1 is the collection path, code 2 a numeric id; only code 1 is treated specially here.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "groupchats", 1);
        matcher.addURI(authority, "groupchats/#", 2);
        return matcher;

    }
    @Override
    public String getTableName() {
        return "TB_GROUPINFO";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Id URIs such as groupchats/3 do not count as a match.
        UriMatcher matcher = buildUriMatcher(context);
        return (matcher.match(uri) == 1);
    }


    @Override
    public Uri getContentUri(Context context) {
        // Double-checked lazy init: the lock is taken only while the cache is empty, and the
        // recheck inside stops a second parse.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/groupchats");
                    contentUri.set(uri);
                }
            }
        }
        return uri;
    }

    @Override
    protected int delete(Context context, SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs){
        UriMatcher mather = buildUriMatcher(context);
        // An empty selection deletes every row whose GROUPID appears in the table, which is every
        // row with a non-null GROUPID.
        if(mather.match(uri) == 1){
            if(TextUtils.isEmpty(selection)){
                return db.delete(getTableName(), "GROUPID IN (SELECT GROUPID FROM TB_GROUPINFO)", null);
            }else{
                // The selection is spliced into the subquery text and its arguments bind there, so
                // every row sharing a GROUPID with a match is deleted: rows (_id 1, G1), (2, G1),
                // (3, G2) with "_id=?" and {"1"} delete rows 1 and 2.
                return db.delete(getTableName(), "GROUPID IN (SELECT GROUPID FROM TB_GROUPINFO WHERE "+selection+")", selectionArgs);
            }
        }else{
            // Any URI other than the collection path, including id URIs, uses the base delete
            // unchanged.
            return super.delete(context, db, uri, selection, selectionArgs);
        }
    }

    /**
     * 列映射
     */
    static private Map<String, String> projectionMap;

    static {
        // 初始化列映射
        projectionMap = new HashMap<String, String>();
        // Each column maps to itself; fourteen columns in all.
        projectionMap.put("_id", "_id");
        projectionMap.put("USERID", "USERID");
        projectionMap.put("GROUPID", "GROUPID");
        projectionMap.put("NAME", "NAME");
        projectionMap.put("MEMBERCOUNT", "MEMBERCOUNT");
        projectionMap.put("GROUP_TYPE", "GROUP_TYPE");
        projectionMap.put("UPDATETIME", "UPDATETIME");
        projectionMap.put("GROUPFOUNDER", "GROUPFOUNDER");
        projectionMap.put("ISACTIVESHARE", "ISACTIVESHARE");
        projectionMap.put("ISALLOWADD", "ISALLOWADD");
        projectionMap.put("ISMESSAGENOTIFY", "ISMESSAGENOTIFY");
        projectionMap.put("PORTRAIT_THUMBNAIL_URL", "PORTRAIT_THUMBNAIL_URL");
        projectionMap.put("PORTRAIT_URL", "PORTRAIT_URL");
        projectionMap.put("GROUP_EXTENDS_TYPE", "GROUP_EXTENDS_TYPE");
    }
}
