/*
 * Describes the TB_LAUD_DETAIL table to the DataAdapter base class: authority, lauddetail path,
 * URI patterns, column and model classes, and a four-column key of MSGID, LAUDID, LAUDUSERID and
 * LAUDCMTTS. Only the collection path lauddetail is insertable; lauddetail/<number> matches but is
 * refused for inserts. The content URI is created once, under a lock, and cached in a static
 * reference for all later calls.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.LaudDetailColumnItems;
import com.velroro.circle.beans.dbmodle.LaudDetailInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Function: 朋友圈赞存储
 */
public class LaudDetailDataAdapter extends DataAdapter {

    public static final String PATH = "lauddetail";

    static final int MSGDETAIL_LAUDS = 1;

    static final int MSGDETAIL_LAUD_ID = 2;
    /**
     * Starts empty; the first getContentUri call fills it, and every later call returns that same
     * Uri.
     */
    private static AtomicReference<Uri> msgDetailLaudReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context) {
        return context.getString(R.id.authority_circle);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MSGDETAIL_LAUDS);
        // Codes 1 and 2 also appear in the other adapters, which is harmless because each call
        // returns a separate matcher.
        uriMatcher.addURI(authority, PATH + "/#", MSGDETAIL_LAUD_ID);
        return uriMatcher;
    }

    @Override
    public String getTableName() {
        return "TB_LAUD_DETAIL";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return null;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        int match = uriMatcher.match(uri);
        return match == MSGDETAIL_LAUDS;
    }

    @Override
    public Uri getContentUri(Context context) {
        Uri result = msgDetailLaudReference.get();
        if (result == null) {
            synchronized (msgDetailLaudReference) {
                result = msgDetailLaudReference.get();
                if (result == null) {
                    String authority = getAuthority(context);
                    result = Uri
                            .parse("content://" + authority + "/" + PATH);
                    msgDetailLaudReference.set(result);
                }
            }
        }
        return result;
    }

    @Override
    public Class<?> getTableColumn() {
        return LaudDetailColumnItems.class;
    }

    @Override
    public Class<?> getDBModle() {
        return LaudDetailInfo.class;
    }

    @Override
    public String[] getTablePrimaryKey() {
        String[] primaryKey = {"MSGID", "LAUDID", "LAUDUSERID", "LAUDCMTTS"};
        // A new array is built on every call, so callers can change it without affecting later
        // results.
        return primaryKey;
    }
}
