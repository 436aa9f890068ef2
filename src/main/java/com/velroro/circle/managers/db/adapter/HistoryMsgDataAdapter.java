/*
 * Describes the TB_HISTORY_MSG table to the DataAdapter base class: authority, historymsg path,
 * URI patterns, column and model classes, and a key of MSGID, USERID and CMTTS. Inserts are
 * accepted only through the bare path, not the numeric-id form. The content URI is built on first
 * request and kept in a static reference, so later calls reuse it whatever context they pass.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.HistoryMsgColumnItems;
import com.velroro.circle.beans.dbmodle.HistoryMsg;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Function: 朋友圈消息存储
 */
public class HistoryMsgDataAdapter extends DataAdapter {

    public static final String PATH = "historymsg";

    static final int HISTORYMSGS = 1;

    static final int HISTORYMSG_ID = 2;
    private static AtomicReference<Uri> historyMsgReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context) {
        return context.getString(R.id.authority_circle);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, HISTORYMSGS);
        // Appending /# adds the single-row pattern, so historymsg/7 is matched as HISTORYMSG_ID.
        uriMatcher.addURI(authority, PATH + "/#", HISTORYMSG_ID);
        return uriMatcher;
    }

    @Override
    public String getTableName(){
        return "TB_HISTORY_MSG";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return null;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        // A new matcher is built on each call, and inserts are allowed only for the collection
        // path historymsg; historymsg/7 or an unknown URI returns false.
        UriMatcher	uriMatcher = getUriMatcher(context);
        int	match = uriMatcher.match(uri);
        return match	== HISTORYMSGS;
    }
    @Override
    public Uri getContentUri(Context context) {
        Uri result = historyMsgReference.get();
        if (result	== null) {
            synchronized (historyMsgReference) {
                result = historyMsgReference.get();
                if (result	== null) {
                    String authority = getAuthority(context);
                    result = Uri.parse("content://" +	authority	+ "/" +	PATH);
                    historyMsgReference.set(result);
                }
            }
        }
        return result;
    }
    @Override
    public Class<?> getTableColumn() {
        return HistoryMsgColumnItems.class;
    }

    @Override
    public Class<?> getDBModle() {
        return HistoryMsg.class;
    }

    @Override
    public String[] getTablePrimaryKey() {
        // A fresh array is built on every call, so a caller that alters it does not change later
        // results.
        String[] primaryKey = {"MSGID", "USERID", "CMTTS"};
        return primaryKey;
    }
}
