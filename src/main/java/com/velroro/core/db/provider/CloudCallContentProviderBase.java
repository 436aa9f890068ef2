/*
 * Implements a ContentProvider over the circle.db helper. Each query, insert, update, delete and
 * getType call first asks the subclass's adapter factory for the DataAdapter matching the URI. The
 * adapter may handle the request itself; the provider falls back to plain SQL on the adapter's
 * table only when the adapter returns null or a negative count. Item URIs, whose last segment is
 * numeric, are narrowed by ROWID. Default inserts and every update and delete notify the content
 * resolver, and batches run inside one database transaction.
 */
package com.velroro.core.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudCallContentProviderBase extends ContentProvider {
    private SQLiteOpenHelper dbHelper;
    private IDataAdapterFactory adapterFactory = null;

    @Override
    public boolean onCreate() {
        // The helper is only constructed here. The database file opens lazily on the first
        // getReadableDatabase or getWritableDatabase call, which is when CircleDbHelper's create
        // or upgrade statements run.
        this.dbHelper = new CircleDbHelper(getContext(), onCreateSQLString(), onUpgradeSQLString());
        adapterFactory = onCreateDataAdapterFactory();
        return true;
    }

    /**
     * Treats the URI as a single row when its last path segment is all digits, such as a URI
     * ending in /42. getType instead relies on DataAdapter's own parseId-based check.
     */
    protected final boolean isUriAsItem(Uri uri) {
        String id = uri.getLastPathSegment();
        return TextUtils.isDigitsOnly(id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DataAdapter adapter = adapterFactory.getDataAdapter(getContext(), uri);

        // A non-null cursor from the adapter is returned as is, so the default builder below and
        // its setNotificationUri are skipped.
        Cursor cursor = adapter.query(getContext(), dbHelper, uri, projection, selection, selectionArgs, sortOrder);

        if (cursor == null) {

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(adapter.getTableName());

            Map<String, String> projectionMap = adapter.getColumItemProjectionMap();

            if (projectionMap != null && !projectionMap.isEmpty()) {
                qb.setProjectionMap(projectionMap);
            }

            // The row id is read from the last path segment, which isUriAsItem has checked is all
            // digits.
            if (isUriAsItem(uri)) {
                String id = uri.getLastPathSegment();
                // appendWhere is combined with the caller's selection by AND, so a URI ending in
                // /42 with selection title=? queries ROWID=42 and title=?.
                qb.appendWhere("ROWID=" + id);
            }

            // If no sort order is specified use the default
            String orderBy;
            // The caller's sortOrder wins, then the adapter's default; with neither, the query has
            // no ORDER BY.
            if (TextUtils.isEmpty(sortOrder)) {
                if (!TextUtils.isEmpty(adapter.getSortOrder())) {
                    orderBy = adapter.getSortOrder();
                } else {
                    orderBy = null;
                }
            } else {
                orderBy = sortOrder;
            }

            // Get the database and run the query
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

            // Tell the cursor what uri to watch, so it knows when its source data changes
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        DataAdapter adapter = adapterFactory.getDataAdapter(getContext(), uri);

        return adapter.getContentType(getContext(), uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (initialValues == null) {
            throw new IllegalArgumentException("initialValues can not be null");
        }

        Uri rowUri = null;

        DataAdapter adapter = adapterFactory.getDataAdapter(getContext(), uri);

        // Inserts go only to collection URIs the adapter allows; an item URI such as one ending in
        // /42 is refused.
        if (isUriAsItem(uri) || !adapter.isInsertable(getContext(), uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // intercept insert operation
        rowUri = adapter.insert(getContext(), db, uri, initialValues);

        // A non-null URI means the adapter did the insert itself. Only onAfterInsert runs, and the
        // provider sends no change notification for it.
        if (rowUri != null) {
            adapter.onAfterInsert(getContext(), db, rowUri, initialValues);
        } else {
            // if the insert operation has not been intercepted,
            // uses default mode to insert record.
            ContentValues value = new ContentValues(initialValues);

            try {
                long rowId = db.insert(adapter.getTableName(), null, value);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds a
                // result. For example, row 17 on a collection URI gives that URI with /17
                // appended.
                if (rowId > 0) {
                    rowUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    adapter.onAfterInsert(getContext(), db, rowUri, initialValues);
                    return rowUri;
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, so a failed default insert reaches the
                // caller as a null URI.
                e.printStackTrace();
            }
            rowUri = null;
        }

        return rowUri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        DataAdapter adapter = adapterFactory.getDataAdapter(getContext(), uri);

        count = adapter.delete(getContext(), db, uri, where, whereArgs);

        // A negative count is the adapter declining the delete. DataAdapter.delete returns -1 by
        // default, so the plain SQL delete runs.
        if (count < 0) {

            if (isUriAsItem(uri)) {
                // If URI is for a particular row ID, delete that row
                String id = uri.getLastPathSegment();
                StringBuilder idWhere = new StringBuilder();
                idWhere.append("ROWID=").append(id);
                if (!TextUtils.isEmpty(where)) {
                    idWhere.append(" AND (" + where + ")");
                }
                count = db.delete(adapter.getTableName(), idWhere.toString(), whereArgs);
            } else {
                count = db.delete(adapter.getTableName(), where, whereArgs);
            }
        }

        // The change is announced whether or not any row was removed, while onAfterDelete below
        // runs only when the count is positive.
        getContext().getContentResolver().notifyChange(uri, null);

        if (count > 0) {
            adapter.onAfterDelete(getContext(), db, uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        DataAdapter adapter = adapterFactory.getDataAdapter(getContext(), uri);

        count = adapter.update(getContext(), db, uri, values, where, whereArgs);

        // Same fallback rule as delete: a negative adapter count sends the update to the adapter's
        // table, narrowed by ROWID for item URIs.
        if (count < 0) {

            if (isUriAsItem(uri)) {
                // If URI is for a particular row ID, update that row
                String id = uri.getLastPathSegment();
                StringBuilder idWhere = new StringBuilder();
                idWhere.append("ROWID=").append(id);
                if (!TextUtils.isEmpty(where)) {
                    idWhere.append(" AND (" + where + ")");
                }
                count = db.update(adapter.getTableName(), values, idWhere.toString(), whereArgs);
            } else {
                count = db.update(adapter.getTableName(), values, where, whereArgs);
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);

        if (count > 0) {
            adapter.onAfterUpdate(getContext(), db, uri, values);
        }

        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] results = null;
        // super.applyBatch calls this provider's insert, update and delete, which use the same
        // helper's database and so join this transaction. An exception from any operation skips
        // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    protected abstract IDataAdapterFactory onCreateDataAdapterFactory();

    protected abstract Map<Integer, List<String>> onUpgradeSQLString();

    protected abstract List<String> onCreateSQLString();
}
