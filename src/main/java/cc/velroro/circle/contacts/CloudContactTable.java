/*
 * Binds the friends table to the contact provider. ContactsTable does every read and write; this
 * class only names the table, claims Uris ending in "cloudcontacts" and builds that Uri.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The friends of each logged-in account (TB_COULDCALL) of the contact provider, at path "cloudcontacts".
 */
public final class CloudContactTable extends ContactsTable {
    @Override
    public String getTableName() {
        return "TB_COULDCALL";
    }

    /** No mapping: callers name the table's columns directly. */
    @Override
    protected Map<String, String> getProjectionMap() {
        return null;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Only the last segment is compared, so a row Uri such as cloudcontacts/5 fails this test.
        // ContactsTable.query still serves that row through its own row check.
        return "cloudcontacts".equals(uri.getLastPathSegment());
    }

    @Override
    public Uri getContentUri(Context context) {
        return contentUri(context, "cloudcontacts");
    }
}
