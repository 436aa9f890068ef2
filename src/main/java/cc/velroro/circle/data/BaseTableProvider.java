/*
 * Contract for one table behind a shared content provider: the four ContentProvider data methods.
 * Each method receives the context and the provider's single SQLiteOpenHelper, so tables share one
 * database without owning it. CloudCallContentProviderBase calls these after its router picks the
 * table, and ContactsTable implements them as final methods.
 */
package cc.velroro.circle.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table behind a shared content provider: the provider hands each call to the table its
 * ProviderFinder picks for the Uri.
 */
public abstract class BaseTableProvider {
    public abstract Cursor query(Context context, SQLiteOpenHelper helper, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder);

    public abstract Uri insert(Context context, SQLiteOpenHelper helper, Uri uri, ContentValues values);

    public abstract int update(Context context, SQLiteOpenHelper helper, Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    public abstract int delete(Context context, SQLiteOpenHelper helper, Uri uri, String selection,
            String[] selectionArgs);
}
