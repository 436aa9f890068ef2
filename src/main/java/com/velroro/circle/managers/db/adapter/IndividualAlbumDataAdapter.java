/*
 * Stores personal-album message entries in TB_INDIVIDUAL_ALBUM, using the message-detail column
 * and model classes. Besides the URI setup the other adapters here share, it overrides insert.
 * When the values carry a JSON batch under the custom SQL key, each parsed MsgDetailInfo first has
 * its visible user id appended to any existing row with the same MSGID. It is then inserted only
 * if that MSGID is absent, and the whole batch runs inside one transaction. Without that key, or
 * when parsing or the transaction throws, the values go to the base insert instead.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.MsgDetailColumnItems;
import com.velroro.circle.beans.dbmodle.MsgDetailInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: 朋友圈个人相册存储
 */
public class IndividualAlbumDataAdapter extends DataAdapter {


    public static final String PATH = "individualalbum";

    static final int INDIVIDUALALBUMS = 1;

    static final int INDIVIDUALALBUM = 2;

    /**
     * Static and shared by every instance; once set, the cached URI ignores the context of later
     * calls.
     */
    private static AtomicReference<Uri> msgDetailMainReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context) {
        return context.getString(R.id.authority_circle);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, INDIVIDUALALBUMS);
        uriMatcher.addURI(authority, PATH + "/#", INDIVIDUALALBUM);
        return uriMatcher;
    }

    @Override
    public String getTableName() {
        return "TB_INDIVIDUAL_ALBUM";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return null;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        int match = uriMatcher.match(uri);
        return match == INDIVIDUALALBUMS;
    }

    @Override
    public Uri getContentUri(Context context) {
        Uri result = msgDetailMainReference.get();
        if (result == null) {
            synchronized (msgDetailMainReference) {
                result = msgDetailMainReference.get();
                if (result == null) {
                    String authority = getAuthority(context);
                    result = Uri
                            .parse("content://" + authority + "/" + PATH);
                    msgDetailMainReference.set(result);
                }
            }
        }
        return result;
    }

    //SQL字符串字面量转义：单引号替换为两个单引号
    private static String escapeSql(Object value) {
        // String.valueOf turns null into the text null, so a field not null-checked before this
        // call is written as the string 'null'. Doubling quotes turns O'Neil into O''Neil, which
        // keeps the value inside its SQL literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 重写insert方法：批量写入个人相册，已有记录追加可见用户，否则按MSGID判重插入
     */
    @Override
    protected Uri insert(Context context, SQLiteDatabase db, Uri uri, ContentValues initialValues) {
        // The payload is a JSON object string stored under getCustomSQLObjectKey(), and its array
        // sits under that same key inside the object. A missing array makes getJSONArray throw,
        // and the outer catch then turns the call into a base insert.
        if (initialValues.containsKey(getCustomSQLObjectKey())) {
            try {
                JSONObject ret = new JSONObject(initialValues.getAsString(getCustomSQLObjectKey()));
                JSONArray array = ret.getJSONArray(getCustomSQLObjectKey());
                List<MsgDetailInfo> retList = new ArrayList<MsgDetailInfo>();
                // An empty array leaves retList empty, so the transaction writes nothing and the
                // incoming uri is still returned.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        MsgDetailInfo msgDetailInfo = new MsgDetailInfo();
                        // The result of parse is cast to MsgDetailInfo; the fresh instance is used
                        // only to call it.
                        MsgDetailInfo msgDetailInfo1 = (MsgDetailInfo) msgDetailInfo.parse(jsonObj);
                        retList.add(msgDetailInfo1);
                    }
                }

                //开启事务，做多项操作
                db.beginTransaction();
                // The transaction groups the whole batch: if an exception escapes the loop,
                // setTransactionSuccessful is skipped and endTransaction rolls back every entry
                // written so far. For each entry the update runs first, appending ,<visibleUserID>
                // to VISIBLEUSERID on rows with the entry's MSGID unless the comma-wrapped list
                // already holds it. With u1,u2 and entry u3, the test ',u1,u2,' not like '%,u3,%'
                // holds and the column becomes u1,u2,u3; entry u2 leaves it unchanged. A NULL
                // VISIBLEUSERID makes the test NULL, so that row is not updated.
                try {
                    //遍历朋友圈个人相册对象
                    for (MsgDetailInfo entry : retList) {

                        //更新SQL语句
                        String updateSQL = "update " + getTableName() + " set VISIBLEUSERID = VISIBLEUSERID || ',"
                                + escapeSql(entry.getVisibleUserID()) + "'" + " where MSGID = " + "'" + escapeSql(entry.getMsgID()) + "'"
                                + " and ',' || VISIBLEUSERID || ',' not like " + "'%," + escapeSql(entry.getVisibleUserID()) + ",%'";

                        //插入SQL语句
                        String insertSQL = "insert into " + getTableName() + " " +
                                "values ( " +
                                "null, " +
                                (entry.getMsgID() == null ? "null, " : "'" + escapeSql(entry.getMsgID()) + "', ") +
                                (entry.getMsgType() == null ? "null, " : "'" + escapeSql(entry.getMsgType()) + "', ") +
                                "'" + escapeSql(entry.getMsgTs()) + "', " +
                                (entry.getUserID() == null ? "null, " : "'" + escapeSql(entry.getUserID()) + "', ") +
                                (entry.getName() == null ? "null, " : "'" + escapeSql(entry.getName()) + "', ") +
                                (entry.getSmallIconURL() == null ? "null, " : "'" + escapeSql(entry.getSmallIconURL()) + "', ") +
                                (entry.getTitle() == null ? "null, " : "'" + escapeSql(entry.getTitle()) + "', ") +
                                (entry.getShareURL() == null ? "null, " : "'" + escapeSql(entry.getShareURL()) + "', ") +
                                (entry.getFootNote() == null ? "null, " : "'" + escapeSql(entry.getFootNote()) + "', ") +
                                (entry.getText() == null ? "null, " : "'" + escapeSql(entry.getText()) + "', ") +
                                "'" + escapeSql(entry.getLatitude()) + "', " +
                                "'" + escapeSql(entry.getLongitude()) + "', " +
                                (entry.getLocationName() == null ? "null, " : "'" + escapeSql(entry.getLocationName()) + "', ") +
                                "'" + escapeSql(entry.getPageview()) + "', " +
                                (entry.getIsSupport() == null ? "null, " : "'" + escapeSql(entry.getIsSupport()) + "', ") +
                                (entry.getVisibleType() == null ? "null, " : "'" + escapeSql(entry.getVisibleType()) + "', ") +
                                (entry.getVisibleCircleID() == null ? "null, " : "'" + escapeSql(entry.getVisibleCircleID()) + "', ") +
                                (entry.getVisibleUserID() == null ? "null, " : "'" + escapeSql(entry.getVisibleUserID()) + "', ") +
                                (entry.getInvisibleCircleID() == null ? "null, " : "'" + escapeSql(entry.getInvisibleCircleID()) + "', ") +
                                (entry.getInvisibleUserID() == null ? "null, " : "'" + escapeSql(entry.getInvisibleUserID()) + "', ") +
                                "'" + escapeSql(entry.getStatus()) +
                                "') ";

                        //判重插入语句（基于MSGID字段）
                        String insertIfNotExistSQL = "insert into " + getTableName() + " " +
                                "select distinct " +
                                "null, " +
                                (entry.getMsgID() == null ? "null, " : "'" + escapeSql(entry.getMsgID()) + "', ") +
                                (entry.getMsgType() == null ? "null, " : "'" + escapeSql(entry.getMsgType()) + "', ") +
                                "'" + escapeSql(entry.getMsgTs()) + "', " +
                                (entry.getUserID() == null ? "null, " : "'" + escapeSql(entry.getUserID()) + "', ") +
                                (entry.getName() == null ? "null, " : "'" + escapeSql(entry.getName()) + "', ") +
                                (entry.getSmallIconURL() == null ? "null, " : "'" + escapeSql(entry.getSmallIconURL()) + "', ") +
                                (entry.getTitle() == null ? "null, " : "'" + escapeSql(entry.getTitle()) + "', ") +
                                (entry.getShareURL() == null ? "null, " : "'" + escapeSql(entry.getShareURL()) + "', ") +
                                (entry.getFootNote() == null ? "null, " : "'" + escapeSql(entry.getFootNote()) + "', ") +
                                (entry.getText() == null ? "null, " : "'" + escapeSql(entry.getText()) + "', ") +
                                "'" + escapeSql(entry.getLatitude()) + "', " +
                                "'" + escapeSql(entry.getLongitude()) + "', " +
                                (entry.getLocationName() == null ? "null, " : "'" + escapeSql(entry.getLocationName()) + "', ") +
                                "'" + escapeSql(entry.getPageview()) + "', " +
                                (entry.getIsSupport() == null ? "null, " : "'" + escapeSql(entry.getIsSupport()) + "', ") +
                                (entry.getVisibleType() == null ? "null, " : "'" + escapeSql(entry.getVisibleType()) + "', ") +
                                (entry.getVisibleCircleID() == null ? "null, " : "'" + escapeSql(entry.getVisibleCircleID()) + "', ") +
                                (entry.getVisibleUserID() == null ? "null, " : "'" + escapeSql(entry.getVisibleUserID()) + "', ") +
                                (entry.getInvisibleCircleID() == null ? "null, " : "'" + escapeSql(entry.getInvisibleCircleID()) + "', ") +
                                (entry.getInvisibleUserID() == null ? "null, " : "'" + escapeSql(entry.getInvisibleUserID()) + "', ") +
                                "'" + escapeSql(entry.getStatus()) + "' " +
                                "from " + getTableName() + " " +
                                "where not exists ( select * from " + getTableName() + " where " + "MSGID" + " = " + "'" + escapeSql(entry.getMsgID()) + "'" + ")";

                        //执行更新语句
                        db.execSQL(updateSQL);

                        //执行查询语句
                        Cursor cursor = null;
                        // Both inserts list values by position with no column names, so their
                        // order must follow the table's column order, with NULL given for the
                        // first column. The guarded form selects from the table itself with where
                        // not exists on MSGID. It adds a row only when the table has rows and none
                        // share that MSGID, and select distinct collapses the identical constant
                        // rows to one.
                        try {
                            // All columns and rows are queried only to learn whether the table is
                            // empty.
                            cursor = db.query(getTableName(), null, null, null, null, null, null);
                            // On an empty table the guarded form's from clause yields no rows and
                            // would insert nothing, so the plain insert is used instead. For
                            // example, on an empty table an entry with MSGID m1 gets the plain
                            // insert. A later entry m1 then finds a row with that MSGID and adds
                            // nothing beyond the earlier visible-user append.
                            if (cursor != null && cursor.getCount() != 0) {
                                //执行判重插入语句
                                db.execSQL(insertIfNotExistSQL);
                            } else {
                                //执行插入语句
                                db.execSQL(insertSQL);
                            }
                        } catch (Exception e) {
                            // A failure inside this block, such as a failing insert, is printed
                            // and skipped, and the loop goes on so the batch can still be
                            // committed. The update runs outside this block, so its failure aborts
                            // the batch.
                            e.printStackTrace();
                        } finally {
                            // Closed after each entry, since each pass of the loop opens a new
                            // cursor.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                    //标记事务成功
                    db.setTransactionSuccessful();
                } finally {
                    //结束事务，提交事务
                    db.endTransaction();
                }
                // Returns the uri that was passed in, not one for a new row.
                return uri;
            } catch (Exception e) {
                // Parse errors and exceptions escaping the transaction end here and fall through
                // to the base insert with the same values.
                e.printStackTrace();
            }
        }
        // Reached when the custom key is absent or the custom path threw; initialValues is then
        // handed to the base class's insert.
        uri = super.insert(context, db, uri, initialValues);
        return uri;
    }

    @Override
    public Class<?> getTableColumn() {
        // Column and model classes are the message-detail ones, the same type the batch insert
        // parses entries into.
        return MsgDetailColumnItems.class;
    }

    @Override
    public Class<?> getDBModle() {
        return MsgDetailInfo.class;
    }

    @Override
    public String[] getTablePrimaryKey() {
        // The declared key is MSGID, USERID and MSGTS, while the guarded insert checks MSGID
        // alone.
        String[] primaryKey = {"MSGID", "USERID", "MSGTS"};
        return primaryKey;
    }
}
