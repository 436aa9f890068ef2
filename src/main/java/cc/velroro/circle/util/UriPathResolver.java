/*
 * Returns the path of a file: Uri directly. Any other Uri is queried for the MediaStore DATA
 * column, and the first row's value is returned. Query failures are printed and give null, and the
 * cursor is closed on every path.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a picked image's Uri.
 */
public final class UriPathResolver {
    /** The path of a file: Uri, or the media store's file of a content: Uri; null when unknown. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            // No cursor or no rows also give null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
