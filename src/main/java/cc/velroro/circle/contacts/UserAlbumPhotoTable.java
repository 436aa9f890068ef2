/*
 * Binds the album-photo table to the contact provider. ContactsTable does every read and write;
 * this class only names the table, claims Uris ending in "useralbumptoto" and builds that Uri.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * The users' album photos (CCAPP_USER_ALBUM_PHOTO) of the contact provider, at path "useralbumptoto".
 */
public final class UserAlbumPhotoTable extends ContactsTable {
    @Override
    public String getTableName() {
        return "CCAPP_USER_ALBUM_PHOTO";
    }

    /** No mapping: callers name the table's columns directly. */
    @Override
    protected Map<String, String> getProjectionMap() {
        return null;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Only the last segment is compared, so a row Uri such as useralbumptoto/5 fails this
        // test. ContactsTable.query still serves that row through its own row check.
        return "useralbumptoto".equals(uri.getLastPathSegment());
    }

    @Override
    public Uri getContentUri(Context context) {
        return contentUri(context, "useralbumptoto");
    }
}
