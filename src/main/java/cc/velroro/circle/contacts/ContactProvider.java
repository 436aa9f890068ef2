/*
 * Describes the TB_CONTACT table to the ContactsTable base: its name, an identity column map, a
 * matcher that accepts the "systemcontacts" collection path, and a content URI built on first use.
 * The URI sits in a static reference, so the throwaway instances ContactDao2 creates all reuse one
 * parsed value.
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
 * Title: ContactProvider
 * </p>
 * <p/>
 * 联系人内容提供者
 */
public final class ContactProvider extends ContactsTable {
    /**
     * Static, so it is filled once by getContentUri and then shared by every instance.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * Rebuilt on each call; the "#" pattern yields code 2, which matchesUri does not accept.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "systemcontacts", 1);
        matcher.addURI(authority, "systemcontacts/#", 2);
        return matcher;

    }
    @Override
    public String getTableName() {
        return "TB_CONTACT";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        return buildUriMatcher(context).match(uri) == 1;
    }

    @Override
    public Uri getContentUri(Context context) {
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/systemcontacts");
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
        // Each key maps to the same column name; these are the columns ContactDao2 writes and
        // reads.
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("username", "username");
        projectionMap.put("phone", "phone");
        projectionMap.put("lookupkey", "lookupkey");
        projectionMap.put("CONTACTID", "CONTACTID");
        projectionMap.put("sort_key", "sort_key");
        projectionMap.put("spellchar", "spellchar");
    }
}
