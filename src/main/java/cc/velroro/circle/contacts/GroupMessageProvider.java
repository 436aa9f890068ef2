/*
 * Describes the TB_GROUPMESSAGE table to the ContactsTable base: table name, column map, a content
 * URI for "groupmsgs" that is parsed once and cached statically, and a matcher that also knows a
 * "groupmsgmaxs" path. matchesUri accepts only the "groupmsgs" collection path, while the query2
 * override serves requests whose last path segment is "groupmsgmaxs" with a direct table query. So
 * reads can reach the same table through two paths, and only the second goes through query2.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p/>
 * Title: GroupMessageProvider
 * </p>
 * <p/>
 * 群组消息的内容提供者
 */
public final class GroupMessageProvider extends ContactsTable {

    /**
     * Static and shared; holds the "groupmsgs" URI once built.
     */
    private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();
    private static AtomicReference<Uri> maxUriCache = new AtomicReference<Uri>();

    /**
     * 创建一个Uri匹配器
     *
     * @param context
     * @return 一个Uri匹配器
     */
    private UriMatcher buildUriMatcher(Context context) {
        // Code 1 is the collection, code 2 a numeric id, code 3 the "groupmsgmaxs" path.
        String authority = context.getString(R.id.authority_contact);
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "groupmsgs", 1);
        matcher.addURI(authority, "groupmsgs/#", 2);
        matcher.addURI(authority, "groupmsgmaxs", 3);
        return matcher;

    }

    @Override
    public String getTableName() {
        return "TB_GROUPMESSAGE";
    }

    @Override
    protected Map<String, String> getProjectionMap() {
        return projectionMap;
    }

    @Override
    protected boolean matchesUri(Context context, Uri uri) {
        // Codes 2 and 3 both return false, so neither id URIs nor "groupmsgmaxs" count as a match
        // here.
        return buildUriMatcher(context).match(uri) == 1;
    }


    @Override
    public Uri getContentUri(Context context) {
        // Lock-free read, then a recheck under the lock, so concurrent first calls parse the URI
        // only once.
        Uri uri = contentUri.get();
        if (uri == null) {
            synchronized (contentUri) {
                uri = contentUri.get();
                if (uri == null) {
                    String authority = context.getString(R.id.authority_contact);
                    uri = Uri.parse("content://" + authority + "/groupmsgs");
                    contentUri.set(uri);
                }
            }
        }
        return uri;
    }

    @Override
    protected Cursor query2(Context context, SQLiteOpenHelper helper, Uri uri, String[] projection, String selection, String[] selectionArgs){
        String path = uri.getLastPathSegment();
        Cursor cursor = null;
        if(path.equals("groupmsgmaxs")){
            SQLiteDatabase db = helper.getReadableDatabase();
            // Queries TB_GROUPMESSAGE with the caller's projection, selection and arguments as
            // given, with no grouping, having or ordering, and without going through the
            // projection map.
            cursor = db.query("TB_GROUPMESSAGE",projection,selection,selectionArgs,null,null,null);
            // Registers the requested URI on the cursor, so observers see changes signalled for
            // that exact URI.
            cursor.setNotificationUri(context.getContentResolver(),uri);
        }

        // Null for every path other than "groupmsgmaxs".
        return cursor;
    }


    /**
     * 群组消息列映射
     */
    private static Map<String, String> projectionMap;

    static {
        // Each column maps to itself; any column not listed here is absent from the map.
        projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "_id");
        projectionMap.put("cloudusernumber", "cloudusernumber");
        projectionMap.put("GROUPID", "GROUPID");
        projectionMap.put("GROUPNAME", "GROUPNAME");
        projectionMap.put("ROSTERNAME", "ROSTERNAME");
        projectionMap.put("ROSTERNUMBER", "ROSTERNUMBER");
        projectionMap.put("SENDER", "SENDER");
        projectionMap.put("RECEIVER", "RECEIVER");
        projectionMap.put("SENDERNAME", "SENDERNAME");
        projectionMap.put("RECEIVERNAME", "RECEIVERNAME");
        projectionMap.put("TITLE", "TITLE");
        projectionMap.put("CONTENT", "CONTENT");
        projectionMap.put("FILEPATH", "FILEPATH");
        projectionMap.put("ORIGINALFILEPATH", "ORIGINALFILEPATH");
        projectionMap.put("MESSAGETIME", "MESSAGETIME");
        projectionMap.put("SERVERMESSAGETIME", "SERVERMESSAGETIME");
        projectionMap.put("ORIENTATION", "ORIENTATION");
        projectionMap.put("FILETYPE", "FILETYPE");
        projectionMap.put("MESSAGETYPE", "MESSAGETYPE");
        projectionMap.put("READTIME", "READTIME");
        projectionMap.put("SENDSTATUS", "SENDSTATUS");
        projectionMap.put("SERVERMESSAGEID", "SERVERMESSAGEID");
        projectionMap.put("DURATION", "DURATION");
        projectionMap.put("MEDIAPLAYED", "MEDIAPLAYED");
        projectionMap.put("MEDIAFILEPATH", "MEDIAFILEPATH");
        projectionMap.put("VIDEO_IMAGE_FILEPATH", "VIDEO_IMAGE_FILEPATH");
        projectionMap.put("FILEPROCESS", "FILEPROCESS");
        projectionMap.put("FILESIZE", "FILESIZE");
        projectionMap.put("TEXT_TYPE", "TEXT_TYPE");
        projectionMap.put("IMG_HEIGHT", "IMG_HEIGHT");
        projectionMap.put("IMG_WIDTH", "IMG_WIDTH");
    }
}
