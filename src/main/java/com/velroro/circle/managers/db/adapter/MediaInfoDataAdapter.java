package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.MediaInfoColumnItems;
import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Function: 朋友圈媒体信息存储
 */
public class MediaInfoDataAdapter extends DataAdapter {

    public static final String PATH = "mediainfo";

    static final int MEDIAINFOS = 1;

    static final int MEDIAINFO = 2;
    /**
     * Static: one cached URI per loaded class, fixed by the context of the first getContentUri
     * call.
     */
    private static AtomicReference<Uri> msgDetailPicReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context) {
        return context.getString(R.id.authority_circle);
    }

    @Override
    protected UriMatcher getUriMatcher(Context context) {
        String authority = getAuthority(context);
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, PATH, MEDIAINFOS);
        uriMatcher.addURI(authority, PATH + "/#", MEDIAINFO);
        return uriMatcher;
    }

    @Override
    public String getTableName() {
        return "TB_MEDIAINFO";
    }

    @Override
    protected Map<String, String> getColumItemProjectionMap() {
        return null;
    }

    @Override
    protected boolean isInsertable(Context context, Uri uri) {
        UriMatcher uriMatcher = getUriMatcher(context);
        int match = uriMatcher.match(uri);
        // For mediainfo/5 the match is 2 and the method returns false; an unknown URI gives
        // NO_MATCH and also returns false.
        return match == MEDIAINFOS;
    }

    @Override
    public Uri getContentUri(Context context) {
        Uri result = msgDetailPicReference.get();
        if (result == null) {
            synchronized (msgDetailPicReference) {
                result = msgDetailPicReference.get();
                if (result == null) {
                    String authority = getAuthority(context);
                    result = Uri
                            .parse("content://" + authority + "/" + PATH);
                    msgDetailPicReference.set(result);
                }
            }
        }
        return result;
    }

    @Override
    public Class<?> getTableColumn() {
        return MediaInfoColumnItems.class;
    }

    @Override
    public Class<?> getDBModle() {
        return MediaInfo.class;
    }

    @Override
    public String[] getTablePrimaryKey() {
        String[] primaryKey = {"MSGID", "USERID", "MEDIAINDEX", "TIMESTAMP", "BUZTYPE"};
        // Five columns, MSGID, USERID, MEDIAINDEX, TIMESTAMP and BUZTYPE, make up the key, in this
        // order.
        return primaryKey;
    }
}
