/*
 * Binds the account-profile table to the contact provider. ContactsTable does every read and
 * write; this class only names the table, claims Uris ending in "cloudnumbers" and builds that
 * Uri.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The logged-in accounts' own profiles (TB_COULDNUMBER) of the contact provider, at path "cloudnumbers".
 */
public final class CloudNumberTable extends ContactsTable {
    @Override
    public String getTableName() {
        return "TB_COULDNUMBER";
    }

    /** No mapping: callers name the table's columns directly. */
    @Override
    protected Map<String, String> getProjectionMap() {
        return null;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Only the last segment is compared, so a row Uri such as cloudnumbers/5 fails this test.
        // ContactsTable.query still serves that row through its own row check.
        return "cloudnumbers".equals(uri.getLastPathSegment());
    }

    @Override
    public Uri getContentUri(Context context) {
        return contentUri(context, "cloudnumbers");
    }
}
