/*
 * Describes the TB_UPLOAD_ALBUM_CACHE table to the ContactsTable base: table name, column map, a
 * matcher for the "uploadalbumcache" path, and a content URI that is built on first request and
 * cached statically. No operation is overridden, so reads and writes follow ContactsTable's own
 * handling for this table.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class UploadAlbumCacheProvider extends ContactsTable{

    /**
     * Static and shared by all instances; empty until getContentUri first runs.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();

    /**
     * Code 1 is the collection path and code 2 a numeric id; a new matcher is built on every call.
     */
    private UriMatcher buildUriMatcher(Context context) {
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "uploadalbumcache", 1);
        matcher.addURI(authority, "uploadalbumcache/#", 2);
        return matcher;

    }

    @Override
    public String getTableName() {
        return "TB_UPLOAD_ALBUM_CACHE";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        UriMatcher matcher = buildUriMatcher(context);
        // Only code 1 is accepted, so uploadalbumcache/9 does not match.
        return matcher.match(uri) == 1;
    }

    @Override
    public Uri getContentUri(Context context) {
        // Lock-free read first, then a recheck under the lock so only one thread parses the URI;
        // later Contexts are ignored.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/uploadalbumcache");
                    contentUri.set(uri);
                }
            }
        }
        return uri;
    }
    /**
     * 列映射
     */
    static private Map<String, String> projectionMap;

    static {
        // 初始化列映射
        projectionMap = new HashMap<String, String>();
        // Each column maps to itself; eight columns are listed.
        projectionMap.put("_id", "_id");
        projectionMap.put("ALBUMID", "ALBUMID");
        projectionMap.put("UPLOADER", "UPLOADER");
        projectionMap.put("CIRCLEID", "CIRCLEID");
        projectionMap.put("CREATE_TIME", "CREATE_TIME");
        projectionMap.put("PATH", "PATH");
        projectionMap.put("STATE", "STATE");
        projectionMap.put("DESCRIPTION", "DESCRIPTION");
    }

}
