/*
 * Common base for the contact provider's tables. Subclasses give a table name, a projection map, a
 * Uri test and a content Uri, and this class turns provider calls into SQLite calls on that table.
 * Row Uris ending in a number are narrowed to that _id by rowSelection for query, update and
 * delete. insert, update and delete run the matching hook after the write and then notify
 * observers of the Uri. query registers its cursor for those notifications.
 */
package cc.velroro.circle.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.data.BaseTableProvider;

import java.util.Map;

/**
 * A table of the contact database (CloudContactContentProvider). The collection Uri a table
 * claims with matchesUri, and "path/#" rows, are read through the projection map; its other
 * paths (counts, latest rows) through query2. Every change is announced on the Uri.
 */
public abstract class ContactsTable extends BaseTableProvider {

    public abstract String getTableName();

    protected abstract Map<String, String> getProjectionMap();

    protected abstract boolean matchesUri(Context context, Uri uri);

    public abstract Uri getContentUri(Context context);

    /** Reads the table's other paths; null where it has none. */
    protected Cursor query2(Context context, SQLiteOpenHelper helper, Uri uri, String[] projection,
            String selection, String[] selectionArgs) {
        return null;
    }

    /**
     * Subclasses may override this to delete elsewhere. The default deletes from getTableName,
     * narrowed to the _id of a row Uri.
     */
    protected int delete(Context context, SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        return db.delete(getTableName(), rowSelection(uri, selection), selectionArgs);
    }

    /** Called after a row was inserted. */
    protected void insert(Context context, ContentValues values) {
    }

    /** Called after rows were updated. */
    protected void update(Context context, ContentValues values) {
    }

    /** Called after rows were deleted. */
    protected void onSetup(Context context) {
    }

    /** content://authority/path of this module's contact provider. */
    protected static Uri contentUri(Context context, String path) {
        return Uri.parse("content://" + context.getString(R.id.authority_contact) + "/" + path);
    }

    private static boolean isRow(Uri uri) {
        String last = uri.getLastPathSegment();
        // A null last segment, as on a bare authority Uri, is not a row. A segment of "42" is a
        // row; "cloudblocks" is not.
        return last != null && TextUtils.isDigitsOnly(last);
    }

    private static String rowSelection(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        // For a Uri ending in /42 with selection "x=1", the result is "_id=42 AND (x=1)". The
        // parentheses keep an OR in the caller's selection from widening the query past that row.
        String row = "_id=" + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
    }

    @Override
    public final Cursor query(Context context, SQLiteOpenHelper helper, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // A row Uri of any path is queried against this table, so a path/# Uri only finds rows
        // stored in this table.
        if (matchesUri(context, uri) || isRow(uri)) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(getTableName());
            // A null map, which every table here supplies, passes the requested projection through
            // unchanged.
            builder.setProjectionMap(getProjectionMap());
            cursor = builder.query(helper.getReadableDatabase(), projection, rowSelection(uri, selection),
                    selectionArgs, null, null, sortOrder);
        } else {
            cursor = query2(context, helper, uri, projection, selection, selectionArgs);
        }
        if (cursor != null) {
            // Ties the cursor to this Uri, so the notifyChange calls made by the write methods
            // below refresh it.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public final Uri insert(Context context, SQLiteOpenHelper helper, Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing. In that case no hook
        // runs and no change is announced.
        long id = helper.getWritableDatabase().insert(getTableName(), null, values);
        if (id < 0) {
            return null;
        }
        insert(context, values);
        context.getContentResolver().notifyChange(uri, null);
        // The returned Uri is built from the table's own content Uri, not the Uri passed in, e.g.
        // .../cloudcontacts/7 for row 7.
        return ContentUris.withAppendedId(getContentUri(context), id);
    }

    @Override
    public final int update(Context context, SQLiteOpenHelper helper, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        // The hook and the notification run even when no row matched and count is 0.
        int count = helper.getWritableDatabase().update(getTableName(), values, rowSelection(uri, selection),
                selectionArgs);
        update(context, values);
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public final int delete(Context context, SQLiteOpenHelper helper, Uri uri, String selection,
            String[] selectionArgs) {
        // Goes through the overridable delete above, so a subclass's own deletion still gets the
        // hook and the notification.
        int count = delete(context, helper.getWritableDatabase(), uri, selection, selectionArgs);
        onSetup(context);
        context.getContentResolver().notifyChange(uri, null);
        return count;
    }
}
