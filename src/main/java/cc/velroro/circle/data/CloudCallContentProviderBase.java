/*
 * Routes every data call of a ContentProvider to a per-table BaseTableProvider. onCreate builds
 * the subclass's helper and router once. Each query, insert, update or delete then asks the router
 * for the table and passes along the context and the shared helper.
 */
package cc.velroro.circle.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A content provider over one database whose Uris are served table by table: the subclass gives
 * the database helper and the router, each call goes to the table the router picks.
 */
public abstract class CloudCallContentProviderBase extends ContentProvider {
    private SQLiteOpenHelper openHelper;
    private ProviderFinder router;

    protected abstract SQLiteOpenHelper createOpenHelper();

    protected abstract ProviderFinder createRouter();

    @Override
    public boolean onCreate() {
        // Both fields are used without a null check by the data methods. This works because
        // Android calls onCreate before any of them.
        openHelper = createOpenHelper();
        router = createRouter();
        // Returns true without opening the database; SQLiteOpenHelper opens it on the first
        // readable or writable request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return router.findProvider(uri).query(getContext(), openHelper, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return router.findProvider(uri).insert(getContext(), openHelper, uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return router.findProvider(uri).update(getContext(), openHelper, uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return router.findProvider(uri).delete(getContext(), openHelper, uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }
}
