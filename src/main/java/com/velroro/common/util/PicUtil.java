/*
 * Resolves the Uri of a picked picture to a file path. A file Uri gives its path directly; any
 * other Uri is looked up in the media store's data column.
 */
package com.velroro.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PicUtil {

    /** The file path of a picture picked from the gallery or a file manager; null when unknown. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor. A null cursor, an empty result or a runtime
        // failure of the query all give null.
        try (Cursor c = context.getContentResolver().query(uri, column, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
