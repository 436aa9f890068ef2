/*
 * Binds the block-list table to the contact provider. ContactsTable does every read and write;
 * this class only names the table, claims Uris ending in "cloudblocks" and builds that Uri.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The blocked users of each account (TB_BLOCKLIST) of the contact provider, at path "cloudblocks".
 */
public final class BlockListTable extends ContactsTable {
    @Override
    public String getTableName() {
        return "TB_BLOCKLIST";
    }

    /** No mapping: callers name the table's columns directly. */
    @Override
    protected Map<String, String> getProjectionMap() {
        return null;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Only the last segment is compared, so a row Uri such as cloudblocks/5 fails this test.
        // ContactsTable.query still serves that row through its own row check.
        return "cloudblocks".equals(uri.getLastPathSegment());
    }

    @Override
    public Uri getContentUri(Context context) {
        return contentUri(context, "cloudblocks");
    }
}
