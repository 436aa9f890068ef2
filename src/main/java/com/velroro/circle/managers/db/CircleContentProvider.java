/*
 * Supplies its base provider, through three overrides, with the table schema, an upgrade map and a
 * factory that picks a data adapter for each URI. The table-name constants are shared by the
 * CREATE statements. Lookup is by URI path: each request resolves to a fresh adapter for one table
 * family, or fails for an unrecognised path.
 */
package com.velroro.circle.managers.db;

import android.content.Context;
import android.net.Uri;

import com.velroro.circle.managers.db.adapter.CommentDetailDataAdapter;
import com.velroro.circle.managers.db.adapter.HistoryMsgDataAdapter;
import com.velroro.circle.managers.db.adapter.ImageDBCacheDateAdapter;
import com.velroro.circle.managers.db.adapter.IndividualAlbumDataAdapter;
import com.velroro.circle.managers.db.adapter.LaudDetailDataAdapter;
import com.velroro.circle.managers.db.adapter.MediaInfoDataAdapter;
import com.velroro.circle.managers.db.adapter.MsgDetailDataAdapter;
import com.velroro.circle.managers.db.adapter.NearByPositionDataAdapter;
import com.velroro.circle.managers.db.adapter.TestDateAdapter;
import com.velroro.circle.managers.db.adapter.UserInfoDataAdapter;
import com.velroro.core.db.provider.CloudCallContentProviderBase;
import com.velroro.core.db.provider.DataAdapter;
import com.velroro.core.db.provider.IDataAdapterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleContentProvider extends CloudCallContentProviderBase
{

    /**
     * Public names, so code outside this provider can refer to the same tables the CREATE
     * statements build.
     */
    public static final String DATABASE_TABLE_TEST = "TB_TEST";
    public static final String DATABASE_TABLE_MSG_DETAIL_MAIN = "TB_MSG_DETAIL";
    public static final String DATABASE_TABLE_MSG_DETAIL_MEDIAINFO = "TB_MEDIAINFO";
    public static final String DATABASE_TABLE_MSG_DETAIL_COMMENT = "TB_COMMENT_DETAIL";
    public static final String DATABASE_TABLE_MSG_DETAIL_LAUD = "TB_LAUD_DETAIL";
    
    public static final String DATABASE_TABLE_INDIVIDUAL_ALBUM = "TB_INDIVIDUAL_ALBUM";
    
    public static final String DATABASE_TABLE_IMAGE_CACHE = "TB_IMAGE_CACHE";
    
    public static final String DATABASE_TABLE_HISTORY_MSG = "TB_HISTORY_MSG";
    
    public static final String DATABASE_TABLE_NEARBYPOSITION = "TB_NEARBYPOSITION";
    
    public static final String DATABASE_TABLE_USERINFO = "TB_USERINFO";

    private static final String createTestSql = "create table " + DATABASE_TABLE_TEST + "(" + 
            "ID integer primary key," + "NaMe char(30)," + "psdword char(30)," + "telString char(30)," + "time date,"
            + "bol boolean," + "d double," + "f float," + "l long," + "s short)";

    /**
     * One row per message, holding the author's name and icon, text, location, page view count and
     * visibility lists, which are stored as text columns.
     */
    private static final String createMSGDetailMainSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MSG_DETAIL_MAIN
            + "( _id integer primary key autoincrement," + "MSGID char(50), " + "MSGTYPE char(30), "
            + "MSGTS long, " + "USERID char(100), " + "NAME char(100), " + "SMALLICONURL char(100), "
            + "TITLE char(100), " + "SHAREURL char(100), " + "FOOTNOTE char(100), " + "TEXT text, "
            + "LATITUDE float, " + "LONGITUDE float, " + "LOCATIONNAME char(100), " + "PAGEVIEW int, "
            + "ISSUPPORT char(30), " + "VISIBLETYPE char(100), "+ "VISIBLECIRCLEID text, " + "VISIBLEUSERID text, " + "INVISIBLECIRCLEID text, "
            + "INVISIBLEUSERID text, "+"STATUS int" + ") ";
    
   
    /**
     * Same column layout as the message table, kept in a separate table so album entries and
     * timeline messages don't mix.
     */
    private static final String createIncividualAlbumMainSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_INDIVIDUAL_ALBUM
            + "( _id integer primary key autoincrement," + "MSGID char(50), " + "MSGTYPE char(30), "
            + "MSGTS long, " + "USERID char(100), " + "NAME char(100), " + "SMALLICONURL char(100), "
            + "TITLE char(100), " + "SHAREURL char(100), " + "FOOTNOTE char(100), " + "TEXT text, "
            + "LATITUDE float, " + "LONGITUDE float, " + "LOCATIONNAME char(100), " + "PAGEVIEW int, "
            + "ISSUPPORT char(30), " + "VISIBLETYPE char(100), "+ "VISIBLECIRCLEID text, " + "VISIBLEUSERID text, " + "INVISIBLECIRCLEID text, "
            + "INVISIBLEUSERID text, "+"STATUS int" + ") ";
   
    
    /**
     * Media rows link back to a message through MSGID and to a user through USERID; one message
     * can own several rows, told apart by MEDIAINDEX.
     */
    private static final String createMediaIDInfoSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MSG_DETAIL_MEDIAINFO
            + "( _id integer primary key autoincrement," + "MSGID char(50), "+ "USERID char(50), " + "MEDIAINDEX int, " + "TIMESTAMP long, "
            + "BUZTYPE int, " + "MEDIAURL char(100), " +  "MEDIASMALLURL char(100), " +"STATUS int ) ";

    /**
     * One row per comment, linked to its message by MSGID, with separate columns naming the
     * comment and user being replied to.
     */
    private static final String createMSGDetailCommentListSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MSG_DETAIL_COMMENT
            + "( _id integer primary key autoincrement," + "MSGID char(50), " +"COMMENTID char(100), " +"COMMENTUSERID char(100), "
            + "COMMENTNAME char(100), " + "COMMENTSMALLICONURL char(100), " + "COMMENTTEXT text, " + "REPLYCOMMENTID char(100), "
            + "REPLYUSERID char(100), " + "REPLYNAME char(100), " + "STATUS char(30), " + "COMMENTCMTTS long"+"STATUS int" + " ) ";

    /**
     * One row per laud on a message, linked by MSGID.
     */
    private static final String createMSGDetailLaudListSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MSG_DETAIL_LAUD
            + "( _id integer primary key autoincrement," + "MSGID char(50), " +"LAUDID char(100), " +"LAUDUSERID char(100), "
            + "LAUDNAME char(100), " + "LAUDSMALLICONURL char(100), " + "LAUDCMTTS long" + " )";

    
    /**
     * Stand-alone location rows with no column linking them to any other table.
     */
    private static final String createNearByPositionSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NEARBYPOSITION
            + "( _id integer primary key autoincrement," + "ADDRESS char(100), " +"CITY char(100), " + "LATITUDE double, "
            + "LONGITUDE double, " + "DISTANCE double, " + "NAME char(100)"+")";
    
    /**
     * Pairs an image URL with its content stored as BASE64 text.
     */
    private static final String createImageCacheSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_IMAGE_CACHE
            + "( _id integer primary key autoincrement," + "URL char(50), "+"BASE64 text"+" )";

    private static final String createHistoryMsgListSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_HISTORY_MSG
    + "( _id integer primary key autoincrement,"
    +"USERID char(100), "
    + "REPLAYNAME char(100), "
    + "TYPE char(50), "
    + "MSGID char(100), "
    + "REPLAYSMALLICONURL char(100), "
    + "MSGTEXT text, " 
    + "MSGMEDIAURL char(100), "
    + "REPLYID char(100), "
    + "COMMENTARY text, "
    + "CMTTS long" 
    + " )";
    
    /**
     * User rows keyed by USERID in practice, though the only declared key is _id, so nothing here
     * prevents duplicate USERID rows.
     */
    private static final String createUserInfoSql = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_USERINFO
            + "( _id integer primary key autoincrement," 
            + "USERID char(100), "
            + "NAME char(100), "
            + "LASTUPDATETIME long, "
            + "ICONURL char(100), "
            + "SMALLICONURL char(100)"
            + ")";

    /**
     * Returns nine statements; each uses IF NOT EXISTS and none references another table, so the
     * order is not significant and re-running them is harmless.
     */
    @Override
    protected List<String> onCreateSQLString()
    {
        List<String> createSQList = new ArrayList<String>();
        createSQList.add(createMSGDetailMainSql);
        createSQList.add(createIncividualAlbumMainSql);
        createSQList.add(createMediaIDInfoSql);
        createSQList.add(createMSGDetailCommentListSql);
        createSQList.add(createMSGDetailLaudListSql);
        createSQList.add(createImageCacheSql);
        createSQList.add(createHistoryMsgListSql);
        createSQList.add(createNearByPositionSql);
        createSQList.add(createUserInfoSql);
        return createSQList;
    }

    /**
     * No per-version upgrade statements are supplied; the map is null rather than empty.
     */
    @Override
    protected Map<Integer, List<String>> onUpgradeSQLString()
    {
        return null;
    }

    @Override
    protected IDataAdapterFactory onCreateDataAdapterFactory()
    {
        return new ContactDataAdapterFactory();
    }

    /**
     * Maps a URI to an adapter by testing each table keyword in a fixed order, and creates a new
     * adapter instance on every call.
     */
    private class ContactDataAdapterFactory implements IDataAdapterFactory
    {
        /**
         * A keyword matches if it equals the last path segment or appears after a slash anywhere
         * in the path. The first match wins, so "/userinfo/test" resolves to TestDateAdapter.
         * Trace of "/commentdetail/12": last segment "12" matches nothing, the path lacks "/test"
         * and "/msgdetail", and it contains "/commentdetail", giving CommentDetailDataAdapter.
         */
        @Override
        public DataAdapter getDataAdapter(Context context, Uri uri)
        {
            DataAdapter adapter = null;
            String lastPathSegment = uri.getLastPathSegment();
            String path = uri.getPath();
            if (lastPathSegment.equals("test") || path.contains("/test"))
            {
                adapter = new TestDateAdapter();
            }
            else if (lastPathSegment.equals("msgdetail") || path.contains("/msgdetail"))
            {
                adapter = new MsgDetailDataAdapter();
            }
            else if (lastPathSegment.equals("commentdetail") || path.contains("/commentdetail"))
            {
                adapter = new CommentDetailDataAdapter();
            }
            else if (lastPathSegment.equals("lauddetail") || path.contains("/lauddetail"))
            {
                adapter = new LaudDetailDataAdapter();
            }
            else if (lastPathSegment.equals("mediainfo") || path.contains("/mediainfo"))
            {
                adapter = new MediaInfoDataAdapter();
            }
            else if (lastPathSegment.equals("individualalbum") || path.contains("/individualalbum"))
            {
                adapter = new IndividualAlbumDataAdapter();
            }
            else if (lastPathSegment.equals("imagecache") || path.contains("/imagecache"))
            {
                adapter = new ImageDBCacheDateAdapter();
            }
            else if (lastPathSegment.equals("historymsg") || path.contains("/historymsg"))
            {
                adapter = new HistoryMsgDataAdapter();
            }
            else if (lastPathSegment.equals("nearbyposition") || path.contains("/nearbyposition"))
            {
                adapter = new NearByPositionDataAdapter();
            }
            else if (lastPathSegment.equals("userinfo") || path.contains("/userinfo"))
            {
                adapter = new UserInfoDataAdapter();
            }
            else
            {
                // Any path matching no keyword fails here, and the full URI is included in the
                // message.
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            return adapter;
        }
    }
}
