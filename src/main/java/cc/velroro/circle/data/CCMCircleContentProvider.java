/*
 * Exposes one SQLite table of circle messages through the content-provider interface, so callers
 * read and write it by content URI instead of opening the database. A URI whose last segment is
 * all digits addresses one row by ROWID; any other URI addresses the whole table. Query, insert,
 * delete and update all work on the one helper created in onCreate, and their writes notify
 * observers of the URI, which the cursors returned by query watch so they can refresh. applyBatch
 * runs a whole batch of these operations inside one transaction.
 */
package cc.velroro.circle.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCMCircleContentProvider extends ContentProvider {

      /**
       * Created in onCreate and shared by every query, write and batch; SQLiteOpenHelper opens the
       * database file on the first getReadableDatabase or getWritableDatabase call and reuses it
       * afterwards.
       */
      private SQLiteOpenHelper dbHelper;

      public boolean onCreate() {
            dbHelper = new DatabaseHelper2(getContext());
            return true;
      }
      /**
       * Maps each column a caller may request to the same column of the table; SQLiteQueryBuilder
       * rejects a requested column missing from this map, and a null projection selects all of
       * them.
       */
      private static Map<String, String> projectionMap = new HashMap<String, String>();

      static {
            projectionMap.put(CCMCircleInfoColumnItems._ID, CCMCircleInfoColumnItems._ID);
            projectionMap.put(CCMCircleInfoColumnItems.MSGID, CCMCircleInfoColumnItems.MSGID);
            projectionMap.put(CCMCircleInfoColumnItems.USERID, CCMCircleInfoColumnItems.USERID);
            projectionMap.put(CCMCircleInfoColumnItems.NAME, CCMCircleInfoColumnItems.NAME);
            projectionMap.put(CCMCircleInfoColumnItems.MSG, CCMCircleInfoColumnItems.MSG);
            projectionMap.put(CCMCircleInfoColumnItems.IMGURL, CCMCircleInfoColumnItems.IMGURL);
            projectionMap.put(CCMCircleInfoColumnItems.SMALLIMGURL, CCMCircleInfoColumnItems.SMALLIMGURL);
            projectionMap.put(CCMCircleInfoColumnItems.PUBLISHTIME, CCMCircleInfoColumnItems.PUBLISHTIME);
            projectionMap.put(CCMCircleInfoColumnItems.ICON, CCMCircleInfoColumnItems.ICON);
      }

      /**
       * A URI counts as a single-row URI when its last path segment is made of digits:
       * .../ccmcircle/12 is an item, .../ccmcircle is the table.
       */
      private static boolean isItemUri(Uri uri) {
            String idOrType = uri.getLastPathSegment();
            String path = uri.getPath();

            if (TextUtils.isDigitsOnly(idOrType)) {
                  return true;
            }
            return false;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                  String sortOrder) {
            // An item URI restricts the query to that row; _id is declared integer primary key, so
            // in SQLite it is the same value as ROWID.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("TB_CCMCIRCLE");
            qb.setProjectionMap(projectionMap);
            // Do not quote item uri.
            if (isItemUri(uri)) {
                  // The id is taken from the last path segment, which isItemUri has checked is
                  // all digits.
                  qb.appendWhere("ROWID=" + uri.getLastPathSegment());
            }

            // If no sort order is specified use the default
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                  orderBy = BaseColumns._ID;
            } else {
                  orderBy = sortOrder;
            }

            // Get the database and run the query
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The builder combines the caller's selection and arguments with any ROWID
            // restriction; with no sort order, rows come back by ascending _id, which is insertion
            // order because _id is autoincrement.
            Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

            // Tell the cursor what uri to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
      }

      @Override
      public String getType(Uri uri) {
            // Picks a single-row or a directory type with the same digit test that query, delete
            // and update use.
            if (isItemUri(uri)) {
                  return "vnd.android.cursor.item/vnd.google.note";
            } else {
                  return "vnd.android.cursor.dir/vnd.google.note";
            }
      }

      @Override
      public Uri insert(Uri uri, ContentValues initialValues) {
            // Validate the requested uri
            if (initialValues == null) {
                  throw new IllegalArgumentException("initialValues can not be null");
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Inserts a copy of the caller's values; SQLiteDatabase.insert returns -1 on failure,
            // which falls through to the exception below.
            long rowId = db.insert("TB_CCMCIRCLE", null, new ContentValues(initialValues));
            if (rowId > 0) {
                  // The new row's URI is the request URI plus its id, e.g. rowId 12 on
                  // .../ccmcircle gives .../ccmcircle/12, and observers of that URI are notified.
                  Uri resultUri = ContentUris.withAppendedId(uri, rowId);
                  getContext().getContentResolver().notifyChange(resultUri, null);
                  return resultUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
      }

      public int delete(Uri uri, String where, String[] whereArgs) {
            int count;
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // For an item URI the row id and the caller's condition are joined, e.g. id 7 with
            // where "MSGID = ?" becomes "ROWID=7 AND (MSGID = ?)"; the parentheses keep an OR in
            // the caller's clause from escaping the id restriction.
            if (isItemUri(uri)) {
                  String rowId = uri.getLastPathSegment();
                  count = db.delete("TB_CCMCIRCLE", "ROWID=" + rowId
                              + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            } else {
                  count = db.delete("TB_CCMCIRCLE", where, whereArgs);
            }

            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
      }

      public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
            int count;
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Same item-or-table split as delete, so an update through the table URI with a null
            // where changes every row.
            if (isItemUri(uri)) {
                  String rowId = uri.getLastPathSegment();
                  count = db.update("TB_CCMCIRCLE", values, "ROWID=" + rowId
                              + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            } else {
                  count = db.update("TB_CCMCIRCLE", values, where, whereArgs);
            }

            getContext().getContentResolver().notifyChange(uri, null);
            return count;
      }

      @Override
      public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                  throws OperationApplicationException {
            // The individual operations use this same database, so they join the transaction begun
            // here; if any of them throws, setTransactionSuccessful is skipped and endTransaction
            // rolls the whole batch back.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentProviderResult[] rst;
            db.beginTransaction();
            try {
                  rst = super.applyBatch(operations);
                  db.setTransactionSuccessful();
            } finally {
                  db.endTransaction();
            }
            return rst;
      }

      private static final class DatabaseHelper2 extends SQLiteOpenHelper {
            public DatabaseHelper2(Context context) {
                  super(context, "ccmcircle.db", null, 1);
            }

            @Override
            public final void onCreate(SQLiteDatabase db) {
                  // Creates the table that every provider method names, TB_CCMCIRCLE, with one
                  // column per constant in CCMCircleInfoColumnItems plus the autoincrement _id.
                  db.execSQL("create table " + "TB_CCMCIRCLE" + "(" + BaseColumns._ID
                              + " integer primary key autoincrement, " + CCMCircleInfoColumnItems.MSGID
                              + " nvarchar(50), " + CCMCircleInfoColumnItems.USERID + " nvarchar(50), "
                              + CCMCircleInfoColumnItems.NAME + " nvarchar(100), "
                              + CCMCircleInfoColumnItems.MSG + " nvarchar(50), "
                              + CCMCircleInfoColumnItems.SMALLIMGURL + " nvarchar(100), "
                              + CCMCircleInfoColumnItems.IMGURL + " nvarchar(100), "
                              + CCMCircleInfoColumnItems.PUBLISHTIME + " long, "
                              + CCMCircleInfoColumnItems.ICON + " nvarchar(100) )");
            }

            @Override
            public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
      }
}
