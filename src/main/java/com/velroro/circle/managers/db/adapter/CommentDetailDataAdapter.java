/*
 * Describes the TB_COMMENT_DETAIL table to the DataAdapter base class: authority, path, URI
 * patterns, column and model classes, and a four-column key. getUriMatcher maps the bare path to
 * code 1 and the path plus a numeric id to code 2, and isInsertable accepts only code 1.
 * getContentUri builds the content URI once and caches it in a static reference shared by all
 * instances.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.CommentDetailColumnItems;
import com.velroro.circle.beans.dbmodle.CommentDetailInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class CommentDetailDataAdapter extends DataAdapter {


     public static final String PATH = "commentdetail";

    /**
     * Codes need only differ within this adapter, since getUriMatcher builds a fresh matcher
     * holding just these two patterns on every call.
     */
    static final int MSGDETAIL_COMMENTS = 1;

    static final int MSGDETAIL_COMMENT_ID = 2;
    private static AtomicReference<Uri> msgDetailCommentReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context) {
        return context.getString(R.id.authority_circle);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MSGDETAIL_COMMENTS);
        // The # wildcard matches one numeric segment: commentdetail/42 gives code 2, while
        // commentdetail/abc gives NO_MATCH.
        uriMatcher.addURI(authority, PATH + "/#", MSGDETAIL_COMMENT_ID);
        return uriMatcher;
    }

    @Override
    public String getTableName(){
        return "TB_COMMENT_DETAIL";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return null;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        UriMatcher	uriMatcher = getUriMatcher(context);
        int	match = uriMatcher.match(uri);
        return match	== MSGDETAIL_COMMENTS;
    }
    @Override
    public Uri getContentUri(Context context) {
        Uri result = msgDetailCommentReference.get();
        if (result	== null) {
            synchronized (msgDetailCommentReference) {
                result = msgDetailCommentReference.get();
                if (result	== null) {
                    String authority = getAuthority(context);
                    result = Uri.parse("content://" +	authority	+ "/" +	PATH);
                    msgDetailCommentReference.set(result);
                }
            }
        }
        return result;
    }
    @Override
    public Class<?> getTableColumn() {
        return CommentDetailColumnItems.class;
    }

    @Override
    public Class<?> getDBModle() {
        return CommentDetailInfo.class;
    }

    @Override
    public String[] getTablePrimaryKey() {
        String[] primaryKey = {"MSGID", "COMMENTID", "COMMENTUSERID", "COMMENTCMTTS"};
        return primaryKey;
    }
}
