/*
 * Base class for the per-table handlers the provider looks up by URI. Abstract members describe
 * the table: its name, primary key, model and column classes, and content URI. The overridable
 * query, insert, update and delete hooks let a subclass take over an operation. Each default hook
 * returns null or -1, which the provider reads as not handled and answers with its own SQL, and
 * the after-hooks do nothing unless overridden.
 */
package com.velroro.core.db.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;

public abstract class DataAdapter {

    protected final String AUTHORITY_COMMON = "com.velroro.provider.common";

    protected abstract Map<String, String> getColumItemProjectionMap();

    protected abstract UriMatcher getUriMatcher(Context context);

    public String getAuthority(Context context) {
        return AUTHORITY_COMMON;
    }

    public abstract Class<?> getDBModle();

    public abstract Class<?> getTableColumn();

    public abstract Uri getContentUri(Context context);

    public abstract String[] getTablePrimaryKey();

    public abstract String getTableName();

    protected abstract boolean isInsertable(Context context, Uri uri);

    /**
     * Returning a non-null cursor replaces the provider's default query entirely, including its
     * notification URI setup.
     */
    protected Cursor query(Context context, SQLiteOpenHelper dbHelper, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    public String getContentType(Context context, Uri uri) {
        return isUriAsItem(uri) ? "vnd.android.cursor.item/vnd.google.note" : "vnd.android.cursor.dir/vnd.google.note";
    }

    protected Uri insert(Context context, SQLiteDatabase db, Uri uri, ContentValues initialValues) {
        return null;
    }

    protected int update(Context context, SQLiteDatabase db, Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        // The -1 is a sentinel: any negative count makes the provider run its own update, while
        // zero or more is returned to the caller as the adapter's result.
        return -1;
    }

    protected int delete(Context context, SQLiteDatabase db, Uri uri, String where,
            String[] whereArgs) {
        return -1;
    }

    /**
     * 在insert后调用
     * 
     * @param context
     * @param uri
     */
    protected void onAfterInsert(Context context, SQLiteDatabase db, Uri uri, ContentValues initialValues) {

    }

    protected void onAfterUpdate(Context context, SQLiteDatabase db, Uri uri, ContentValues values) {

    }

    protected void onAfterDelete(Context context, SQLiteDatabase db, Uri uri) {

    }

    /**
     * Consulted only when the caller passes no sort order; null leaves the default query
     * unordered.
     */
    protected String getSortOrder() {
        return null;
    }

    protected boolean isUriAsItem(Uri uri) {
        // parseId reads the last path segment as a long. A non-numeric segment is not an item.
        try {
            long id = ContentUris.parseId(uri);
            // A segment like -3 parses but is rejected, so only non-negative ids count as items.
            return id >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getCustomSQLObjectKey() {

        return "getCustomSQLObjectKey";
    }
}
