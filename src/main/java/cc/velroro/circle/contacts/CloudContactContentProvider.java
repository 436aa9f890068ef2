/*
 * Sets up the provider's database helper and its URI router. The router answers each request by
 * creating a new table-provider object. It picks the provider by testing the URI's last path
 * segment for an exact name, or the whole path for a marker substring. The tests run in a fixed
 * order and the first match wins. The helper opens cloudcall.db at version 8. onCreate builds the
 * version-8 schema at once, while onUpgrade runs, in order, every version block above the stored
 * version. createCircleTables is shared by onCreate and the version-2 upgrade step.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cc.velroro.circle.circle.CircleLabelProvider;
import cc.velroro.circle.circle.CircleProvider;
import cc.velroro.circle.circle.CircleTypeProvider;
import cc.velroro.circle.data.BaseTableProvider;
import cc.velroro.circle.data.CloudCallContentProviderBase;
import cc.velroro.circle.data.ProviderFinder;

/**
 * 统一的provider
 */
public final class CloudContactContentProvider extends CloudCallContentProviderBase {
	
    /**
     * Returns a new helper bound to the provider's context. The helper's fixed name and version
     * decide which database file is opened and which upgrade blocks run on it.
     */
    @Override
    protected final SQLiteOpenHelper createOpenHelper() {
        return new CloudContactDbHelper(getContext());
    }
    
    /**
     * Returns the router that maps a URI to its table provider. The resolver has no fields, so it
     * holds no state between lookups.
     */
    @Override
    protected final ProviderFinder createRouter() {
    	return new ContactUriResolver();
    }
    
    /**
     * URI识别器
     */
    private final static class ContactUriResolver implements ProviderFinder {

    	/**
    	 * uri识别
    	 */
    	@Override
    	public final BaseTableProvider findProvider(Uri uri) {
    		
    		String path = uri.getLastPathSegment();
    		// The whole path is searched with contains(), so a marker matches anywhere in it. For
    		// example, "/a/cloudcontacts/5" matches the first branch.
    		String altPath = uri.getPath();
    		
    		// Stays null only until a branch assigns it; the final else throws, so this method
    		// never returns null.
    		BaseTableProvider provider = null;
    		
    		// The branches are tested top to bottom and the first hit wins. A path holding two
    		// markers, such as "/cloudcontacts/cloudnumbers", therefore goes to the first table.
    		// All matches are case-sensitive, so "CloudContacts" matches nothing here.
    		if(path.equals("cloudcontacts") || altPath.contains("/cloudcontacts")) {
				// A new provider object is created on every lookup; nothing is cached between
				// calls.
				provider = new CloudContactTable();
			}
    		else if(path.equals("cloudnumbers") || altPath.contains("/cloudnumbers")) {
				provider = new CloudNumberTable();
			}
    		else if(path.equals("systemcontacts") || altPath.contains("/systemcontacts")) {
    			provider = new ContactProvider();
    		}
    		else if(path.equals("immessages") || altPath.contains("/immessages")) {
    			provider = new ImMessageContactProvider();
    		}
    		else if(path.equals("immsglogs") || path.equals("immsglogmaxs") || altPath.contains("/immsglogs")) {
    			// Two last-segment names share this provider, but the whole-path check tests only
    			// "/immsglogs". So "/immsglogmaxs" is matched, while "/immsglogmaxs/3" matches no
    			// branch and ends in the exception.
    			provider = new ImMessageLogProvider();
    		}
    		else if(path.equals("immsgcount") || altPath.contains("/immsgcount")) {
    			provider = new ImContactMsgCountProvider();
    		}
    		else if(path.equals("immsgcontactcount") || altPath.contains("/immsgcontactcount")) {
    			// "/immsgcount" is not a substring of "/immsgcontactcount", so these two branches
    			// cannot catch each other's URIs.
    			provider = new ImContactUnreadCountProvider();
    		}
    		else if(path.equals("groupmembers") || altPath.contains("/groupmembers/")) {
    			// This marker ends in a slash, so it matches only when another segment follows.
    			// "/x/groupmembers/7" matches through contains(), but "/x/groupmembers" matches
    			// only through the exact last-segment test.
    			provider = new GroupMemberProvider();
    		}
    		else if(path.equals("groupchats") || altPath.contains("/groupchats/")) {
    			provider = new GroupInfoProvider();
    		}
    		else if(path.equals("groupcallhistorys") || altPath.contains("/groupcallhistorys/")) {
    			provider = new GroupCallHistoryProvider();
    		}
    		else if(path.equals("conferenceOrderInfos") || altPath.contains("/conferenceOrderInfos/")) {
    			// Both the segment and the marker use mixed case; a lower-case
    			// "conferenceorderinfos" would fall through to the exception.
    			provider = new GroupOrderProvider();
    		}
    		else if(path.equals("cloudblocks") || altPath.contains("/cloudblocks/")) {
    			provider = new BlockListTable();
    		}
    		else if(path.equals("groupmsgs") || path.equals("groupmsgmaxs") || altPath.contains("/groupmsgs")) {
    			// As with the message-log branch, "groupmsgmaxs" is matched only as the exact last
    			// segment. "/groupmsgmaxs/3" contains no "/groupmsgs" and is rejected.
    			provider = new GroupMessageProvider();
    		}
    		else if(path.equals("circleslist") || altPath.contains("/circleslist")) {
    			provider = new CircleProvider();
    		}
    		else if(path.equals("circlesLabel") || altPath.contains("/circlesLabel")) {
    			// Matching is case-sensitive here too, so "circleslabel" in lower case reaches no
    			// branch.
    			provider = new CircleLabelProvider();
    		}
    		else if(path.equals("circlesType") || altPath.contains("/circlesType")) {
    			provider = new CircleTypeProvider();
    		}
    		else if(path.equals("useralbumptoto") || altPath.contains("/useralbumptoto/")) {
    			provider = new UserAlbumPhotoTable();
    		}
    		else if(path.equals("uploadalbumcache") || altPath.contains("/uploadalbumcache/")) {
    			provider = new UploadAlbumCacheProvider();
    		}
    		else {
    			// Every URI that matches no branch fails here, and the message carries the full
    			// URI.
    			throw new IllegalArgumentException("Unknown URI: " + uri);
    		}
    		
    		return provider;
    	}
    	
    }
    
    /**
     * 辅助器
     */
	private final static class CloudContactDbHelper extends SQLiteOpenHelper {

		/** 数据库名 */
		private static final String DATABASE_NAME = "cloudcall.db";
		/** 数据库版本 */
		private static final int DATABASE_VERSION = 8;

		/**
		 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when the
		 * stored version is below DATABASE_VERSION. Raising that constant is what makes a new
		 * upgrade block run.
		 */
		public CloudContactDbHelper(Context context) {
			// A null cursor factory makes queries use the platform's default cursors.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only for a database with no schema and builds the version-8 layout directly, so
		 * none of the onUpgrade blocks run for it. No statement here is wrapped in try/catch. A
		 * failing execSQL therefore throws out of onCreate, and the helper does not record the
		 * database as created.
		 */
		@Override
		public final void onCreate(SQLiteDatabase db) {
			// 云助手表
			db.execSQL("create table TB_COULDCALL"
					+ "(_id integer primary key autoincrement,"
					+ "user_id nvarchar(100),"
					+ "username nvarchar(100),"
					+ "phone nvarchar(100),"
					+ "lookupkey nvarchar(100),"
					+ "sort_key nvarchar(100),"
					+ "spellchar nvarchar(100),"
					+ "CONTACTID nvarchar(100),"
					+ "LASTMESSAGE nvarchar(50),"
					+ "LASTCHATTIME  int64,"
					+ "UNREADMESSAGECOUNT int,"
					+ "cloudusernumber nvarchar(100)," 
					+ "remark nvarchar(100)," 
					+ "IDENTITY int default 0,"
					+ "potraitthumbnailurl nvarchar(100),"
					+ "gender nvarchar(4),"
					+ "birthday nvarchar(30),"
					+ "email nvarchar(100),"
					+ "qq nvarchar(30),"
					+ "weibo nvarchar(100)," 
					+ "portraiturl nvarchar(100)," 
					+ "facebook nvarchar(100)," 
					+ "twitter nvarchar(100)," 
					+ "regions nvarchar(100)," 
					+ "note nvarchar(100)," 
					+ "ALBUMID nvarchar(100),"
					+ "ALBUM_UPDATE_DATE int64,"
					+ "viplevel int)");
			// 云号码表
			db.execSQL("create table TB_COULDNUMBER"
					+ "(_id integer primary key autoincrement,"
					+ "user_id nvarchar(100),"
					+ "username nvarchar(100),"
					+ "phone nvarchar(100),"
					+ "lookupkey nvarchar(100),"
					+ "sort_key nvarchar(100),"
					+ "spellchar nvarchar(100),"
					+ "CONTACTID nvarchar(100),"
					+ "LASTMESSAGE nvarchar(50),"
					+ "LASTCHATTIME  int64,"
					+ "UNREADMESSAGECOUNT int,"
					+ "cloudusernumber nvarchar(100)," 
					+ "remark nvarchar(100)," 
					+ "note nvarchar(100)," 
					+ "potraitthumbnailurl nvarchar(100),"
					+ "gender nvarchar(4)," 
					+ "birthday nvarchar(30),"
					+ "email nvarchar(100),"
					+ "qq nvarchar(30),"
					+ "weibo nvarchar(100)," 
					+ "portraiturl nvarchar(100)," 
					+ "facebook nvarchar(100)," 
					+ "twitter nvarchar(100)," 
					+ "regions nvarchar(100)," 
					+ "viplevel int)");
			// 本地联系人表
			db.execSQL("create table TB_CONTACT"
					+ "(_id integer primary key autoincrement,"
					+ "username nvarchar(100),"
					+ "phone nvarchar(100),"
					+ "sort_key nvarchar(100),"
					+ "lookupkey nvarchar(200),"
					+ "CONTACTID int DEFAULT 0," 
					+ "spellchar nvarchar(100))");
			// 黑名单表
			db.execSQL("create table TB_BLOCKLIST"
					+ "(_id integer primary key autoincrement,"
					+ "user_id nvarchar(100) unique,"
					+ "username nvarchar(100)," 
					+ "phone nvarchar(100),"
					+ "cloudusernumber nvarchar(100)," 
					+ "potraitthumbnailurl nvarchar(100),"
					+ "gender nvarchar(4),"
					+ "portraiturl nvarchar(100)," 
					+ "regions nvarchar(100)," 
					+ "note nvarchar(100))");
			// 本地联系人表索引
			db.execSQL("CREATE INDEX IF NOT EXISTS IX_CONTACT on TB_CONTACT(phone)");
			//用户私有相册
			db.execSQL("CREATE TABLE IF NOT EXISTS  CCAPP_USER_ALBUM_PHOTO"
					+ "(_id integer primary key autoincrement,"
					+ "SELECT_TYPE int,"
					+ "ALBUMID nvarchar(100)," 
					+ "CREATE_TIME  int64,"
					+ "PRIVATES  int64," 
					+ "PTOTO_ID nvarchar(50),"
					+ "PTOTOURL nvarchar(500),"
					+ "UPLOADUSERID nvarchar(50),"
					+ "SMALLPHOTOURL nvarchar(500)," 
					+ "DESCRIPTION nvarchar(50)," 
					+ "ALBUM_UPDATE_DATE int64,"
					+ "USERID nvarchar(50))");
			// 存储消息列表表
			db.execSQL("create table TB_IMCONTACTMSG"
					+ "(_id integer primary key autoincrement,"
					+ "userid nvarchar(100)," 
					+ "lookupkey nvarchar(100),"
					+ "sort_key nvarchar(100)," 
					+ "spellchar nvarchar(100),"
					+ "CONTACTID int DEFAULT 0," 
					+ "GROUPID nvarchar(50),"
					+ "GROUPCODE nvarchar(50)," 
					+ "GROUPNAME nvarchar(50),"
					+ "ROSTERNAME nvarchar(50)," 
					+ "ROSTERNUMBER nvarchar(50),"
					+ "LASTMESSAGE nvarchar(50)," 
					+ "DRAFT nvarchar(50),"
					+ "ISCIRCLE int,"
					+ "LASTCHATTIME nvarchar(50)," 
					+ "UNREADMESSAGECOUNT int DEFAULT 0,"
					+ "ORIENTATION nvarchar(6)," 
					+ "MESSAGELOGID nvarchar(50),"
					+ "DURATION int," 
					+ "FILETYPE int,"
					+ "MESSAGETYPE int," 
					+ "TEXT_TYPE nvarchar(50) DEFAULT 'text',"
					+ "TIME_STAMP int64)");
			// 存储消息记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "TB_IMMESSAGELOG"
					+ "(_id integer primary key autoincrement,"
					+ "cloudusernumber nvarchar(10),"
					+ "CLOUDCONTACTID int," 
					+ "ROSTERNAME nvarchar(50),"
					+ "ROSTERNUMBER nvarchar(50)," 
					+ "SENDER nvarchar(50),"
					+ "RECEIVER nvarchar(50)," 
					+ "SENDERNAME nvarchar(50),"
					+ "RECEIVERNAME nvarchar(50)," 
					+ "TITLE nvarchar(50),"
					+ "CONTENT nvarchar(50)," 
					+ "FILEPATH nvarchar(50),"
					+ "FILEPROCESS nvarchar(50)," 
					+ "FILESIZE nvarchar(50),"
					+ "VIDEO_IMAGE_FILEPATH nvarchar(50),"
					+ "ORIGINALFILEPATH nvarchar(80)," 
					+ "MESSAGETIME int64," 
					+ "SERVERMESSAGETIME int64,"
					+ "FILETYPE int," 
					+ "MESSAGETYPE int,"
					+ "ORIENTATION nvarchar(6)," 
					+ "SENDSTATUS int," 
					+ "DURATION int,"
					+ "MEDIAPLAYED bit,"
					+ "MEDIAFILEPATH nvarchar(80)," 
					+ "SERVERMESSAGEID int64,"
					+ "READTIME int64," 
					+ "IMG_HEIGHT int64,"
					+ "IMG_WIDTH int64,"
					+ "TEXT_TYPE nvarchar(50) DEFAULT 'text',"
					+ "LASTCHATSESSIONID int64)");
			// 消息记录时间排序
			db.execSQL("CREATE INDEX IF NOT EXISTS IX_MESSAGELOG on TB_IMMESSAGELOG(MESSAGETIME)");
			//相片上传缓存表
			db.execSQL("CREATE TABLE IF NOT EXISTS  TB_UPLOAD_ALBUM_CACHE"
					+ "(_id integer primary key autoincrement,"
					+ "ALBUMID nvarchar(100)," 
					+ "CREATE_TIME  int64,"
					+ "STATE  int64," 
					+ "CIRCLEID nvarchar(50),"
					+ "PATH nvarchar(500),"
					+ "DESCRIPTION nvarchar(50),"
					+ "UPLOADER nvarchar(50))");
			//再次创建用户私有相册表
			db.execSQL("CREATE TABLE IF NOT EXISTS  CCAPP_USER_ALBUM_PHOTO"
					+ "(_id integer primary key autoincrement,"
					+ "SELECT_TYPE int,"
					+ "ALBUMID nvarchar(100)," 
					+ "CREATE_TIME  int64,"
					+ "PRIVATES  int64," 
					+ "PTOTO_ID nvarchar(50),"
					+ "PTOTOURL nvarchar(500),"
					+ "UPLOADUSERID nvarchar(50),"
					+ "SMALLPHOTOURL nvarchar(500)," 
					+ "DESCRIPTION nvarchar(50)," 
					+ "ALBUM_UPDATE_DATE int64,"
					+ "USERID nvarchar(50))");
			//圈子相关表
			createCircleTables(db);
			// 群聊相关表

			// 群聊表
			db.execSQL("CREATE TABLE IF NOT EXISTS  "
					+ "TB_GROUPINFO" + "(_id integer primary key autoincrement,"
					+ "USERID nvarchar(50)," + "GROUPID nvarchar(50),"
					+ "GROUPCODE nvarchar(50)," + "NAME nvarchar(50),"
					+ "MEMBERCOUNT int," + "GROUP_TYPE nvarchar(10) DEFAULT 'public',"
					+ "UPDATETIME nvarchar(50)," + "GROUPFOUNDER nvarchar(50),"
					+ "ISALLOWADD int DEFAULT 1," + "ISMESSAGENOTIFY int DEFAULT 1,"
					+ "ISACTIVESHARE int DEFAULT 0," + "PORTRAIT_URL nvarchar(200),"
					+ "GROUP_EXTENDS_TYPE int DEFAULT 0 , " + "PORTRAIT_THUMBNAIL_URL nvarchar(200),"
					+ "int DEFAULT 0, " + "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5,EXTCOL6)");

			// 群聊人员表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "TB_GROUPMEMBER" + "(_id integer primary key autoincrement,"
					+ "GROUPID nvarchar(50)," + "GROUPCODE nvarchar(50),"
					+ "MEMBERID nvarchar(50)," + "MEMBERNAME nvarchar(50),"
					+ "MEMBERNUMBER nvarchar(50)," + "ISCCUSER int DEFAULT 0,"
					+ "GENDER nvarchar(10)," + "CONTACTID int64 DEFAULT 0,"
					+ "PORTRAIT_THUMBNAIL_URL nvarchar(200),"
					+ "PORTRAIT_URL nvarchar(200)," + "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4)");
			// 群聊索引
			db.execSQL("CREATE INDEX IF NOT EXISTS IX_GROUPCHAT on TB_GROUPINFO(USERID)");
			// Indexes GROUPCODE in the group-info table and, on the next line, in the member
			// table; both tables carry this column.
			db.execSQL("CREATE INDEX IF NOT EXISTS IX_GROUPCHAT_CODE on TB_GROUPINFO(GROUPCODE)");
			db.execSQL("CREATE INDEX IF NOT EXISTS IX_GROUPMEMEBER_CODE on TB_GROUPMEMBER(GROUPCODE)");

			// 群消息表
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "TB_GROUPMESSAGE" + "(_id integer primary key autoincrement,"
					+ "cloudusernumber nvarchar(10)," + "GROUPID nvarchar(50),"
					+ "GROUPCODE nvarchar(50)," + "GROUPNAME nvarchar(50),"
					+ "ROSTERNAME nvarchar(50)," // 显示名称
					+ "ROSTERNUMBER nvarchar(50)," // 显示号码
					+ "SENDER nvarchar(50)," // 发件人号码
					+ "RECEIVER nvarchar(50)," // 接受 方号码
					+ "SENDERNAME nvarchar(50)," // 发送方名称
					+ "RECEIVERNAME nvarchar(50)," + "TITLE nvarchar(50),"
					+ "CONTENT nvarchar(50)," + "FILEPATH nvarchar(50),"
					+ "FILEPROCESS nvarchar(50)," + "FILESIZE nvarchar(50),"
					+ "VIDEO_IMAGE_FILEPATH nvarchar(50)," // 视频缩略图
					+ "ORIGINALFILEPATH nvarchar(80)," // 原始路径
					+ "MESSAGETIME int64,"
					+ "SERVERMESSAGETIME int64," // 服务器时间
					+ "ORIENTATION nvarchar(6)," + "FILETYPE int,"
					+ "MESSAGETYPE int," + 
					 "SENDSTATUS int,"  + "DURATION int,"
					+ "MEDIAPLAYED bit,"
					+ "MEDIAFILEPATH nvarchar(80)," + "SERVERMESSAGEID int64,"
					+ "READTIME int64," 
					+ "TEXT_TYPE nvarchar(50) DEFAULT 'text',"  
					+ "IMG_HEIGHT int64,"
					+ "IMG_WIDTH int64," + "LASTCHATSESSIONID int64," 
					+ "EXTCOL1,EXTCOL2,EXTCOL3,EXTCOL4,EXTCOL5,EXTCOL6)");
			
			//预约会议记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "TB_GROUPORDER" + "(_id integer primary key autoincrement,"
					+ "GROUPID nvarchar(50)," + "grouptyle nvarchar(10)," 
					+ "NAME nvarchar(50)," + "style nvarchar(10)," 
					+ "topic nvarchar(100)," + "time nvarchar(50),"
					+ "phone nvarchar(20))");
			
			//会议记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "TB_GROUPCALLHISTORY" + "(_id integer primary key autoincrement,"
					+ "GROUPCALLID nvarchar(50)," 
					+ "GROUPID nvarchar(50)," 
					+ "GROUPNAME nvarchar(50)," 
					+ "STARTTIME nvarchar(50)," 
					+ "DURATION nvarchar(50)," 
					+ "MEMBERNUMBER int)");
		}
		
		/**
		 * 创建圈子相关表
		 */
		private final static void createCircleTables(SQLiteDatabase db) {
			
			// 圈子列表表
			db.execSQL("CREATE TABLE IF NOT EXISTS  "
					+ "TB_CIRCLE" + "(_id integer primary key autoincrement,"
					+ "GROUPID nvarchar(50),"
					+ "USERID nvarchar(50)," 
					+ "ALBUMID nvarchar(255)," 
					+ "WEBURL nvarchar(255)," 
					+ "CIRCLETYPE int ,"
					+ "CREATETIME nvarchar(20)," 
					+ "DESCRIPTION nvarchar(255)," 
					+ "DISTANCE nvarchar(100),"
					+ "FEMALEAMOUNT int DEFAULT 0," 
					+ "LEVEL int,"
					+ "FOUNDERNAME nvarchar(100)," 
					+ "LEVELNAME nvarchar(50)," 
					+ "ISALLOWADDPHOTO int DEFAULT 1,"
					+ "IS_CIRCLE_VISIBLE int DEFAULT 1,"
					+ "IS_MEMBER_VISIBLE int DEFAULT 1,"
					+ "LOCATION nvarchar(50)," 
					+ "LONGITUDE REAL ,"
					+ "LATITUDE REAL ," 
					+ "ALBUM_UPDATE_DATE int64,"
					+ "MALEAMOUNT int DEFAULT 0 )");

			// 标签表
			db.execSQL("CREATE TABLE IF NOT EXISTS  "
					+ "TB_CIRCLE_LABEL" + "(_id integer primary key autoincrement,"
					+ "GROUPID nvarchar(50)," 
					+ "LABELID nvarchar(50)," 
					+ "LABELNAME nvarchar(255))");
			
			// 类型表
			db.execSQL("CREATE TABLE IF NOT EXISTS  "
					+ "TB_CIRCLE_TYPE" + "(_id integer primary key autoincrement,"
					+ "GROUPID nvarchar(50)," 
					+ "TYPEID nvarchar(50)," 
					+ "TYPEICON nvarchar(255)," 
					+ "TYPE_BG_URL nvarchar(255)," 
					+ "TYPENAME nvarchar(100))");
		}

		/**
		 * 更新数据库
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Each block tests only a lower bound, so the blocks stack. From version 1, every
			// block from <2 to <8 runs in order. From version 4, only the <6, <7 and <8 blocks
			// run. From version 7, only <8 runs.
			if (oldVersion < 2) {
				//创建私有相册表
				db.execSQL("CREATE TABLE IF NOT EXISTS  CCAPP_USER_ALBUM_PHOTO"
						+ "(_id integer primary key autoincrement,"
						+ "SELECT_TYPE int,"
						+ "ALBUMID nvarchar(100)," 
						+ "CREATE_TIME  int64,"
						+ "PRIVATES  int64," 
						+ "PTOTO_ID nvarchar(50),"
						+ "PTOTOURL nvarchar(500),"
						+ "UPLOADUSERID nvarchar(50),"
						+ "SMALLPHOTOURL nvarchar(500)," 
						+ "DESCRIPTION nvarchar(50)," 
						+ "ALBUM_UPDATE_DATE int64,"
						+ "USERID nvarchar(50))");
				//创建圈子相关表
				createCircleTables(db);
				// The statements in this try run in order, and the first one that throws skips the
				// rest. If GROUP_EXTENDS_TYPE already exists, the ALTER fails, and none of the
				// drops or recreations below take place.
				try {
					//群聊表添加扩展类型
					db.execSQL("ALTER TABLE TB_GROUPINFO ADD COLUMN GROUP_EXTENDS_TYPE int DEFAULT 0");
					//群好有表添加性别
					db.execSQL("ALTER TABLE TB_GROUPMEMBER ADD COLUMN GENDER nvarchar(10)");
					
					// 云助手表
					db.execSQL("DROP TABLE TB_COULDCALL");
					// 云号码表
					db.execSQL("DROP TABLE TB_COULDNUMBER");
					// 黑名单表
					db.execSQL("DROP TABLE TB_BLOCKLIST");
					// The recreated table starts empty; rows removed by the DROP above are not
					// copied back. Its columns match onCreate, including ALBUMID and
					// ALBUM_UPDATE_DATE.
					db.execSQL("create table TB_COULDCALL"
							+ "(_id integer primary key autoincrement,"
							+ "user_id nvarchar(100),"
							+ "username nvarchar(100),"
							+ "phone nvarchar(100),"
							+ "lookupkey nvarchar(100),"
							+ "sort_key nvarchar(100),"
							+ "spellchar nvarchar(100),"
							+ "CONTACTID nvarchar(100),"
							+ "LASTMESSAGE nvarchar(50),"
							+ "LASTCHATTIME  int64,"
							+ "UNREADMESSAGECOUNT int,"
							+ "cloudusernumber nvarchar(100)," 
							+ "remark nvarchar(100)," 
							+ "IDENTITY int default 0,"
							+ "potraitthumbnailurl nvarchar(100),"
							+ "gender nvarchar(4),"
							+ "birthday nvarchar(30),"
							+ "email nvarchar(100),"
							+ "qq nvarchar(30),"
							+ "weibo nvarchar(100)," 
							+ "portraiturl nvarchar(100)," 
							+ "facebook nvarchar(100)," 
							+ "twitter nvarchar(100)," 
							+ "regions nvarchar(100)," 
							+ "note nvarchar(100)," 
							+ "ALBUMID nvarchar(100),"
							+ "ALBUM_UPDATE_DATE int64,"
							+ "viplevel int)");
					// Same column list as TB_COULDNUMBER in onCreate; it also starts with no rows.
					db.execSQL("create table TB_COULDNUMBER"
							+ "(_id integer primary key autoincrement,"
							+ "user_id nvarchar(100),"
							+ "username nvarchar(100),"
							+ "phone nvarchar(100),"
							+ "lookupkey nvarchar(100),"
							+ "sort_key nvarchar(100),"
							+ "spellchar nvarchar(100),"
							+ "CONTACTID nvarchar(100),"
							+ "LASTMESSAGE nvarchar(50),"
							+ "LASTCHATTIME  int64,"
							+ "UNREADMESSAGECOUNT int,"
							+ "cloudusernumber nvarchar(100)," 
							+ "remark nvarchar(100)," 
							+ "note nvarchar(100)," 
							+ "potraitthumbnailurl nvarchar(100),"
							+ "gender nvarchar(4)," 
							+ "birthday nvarchar(30),"
							+ "email nvarchar(100),"
							+ "qq nvarchar(30),"
							+ "weibo nvarchar(100)," 
							+ "portraiturl nvarchar(100)," 
							+ "facebook nvarchar(100)," 
							+ "twitter nvarchar(100)," 
							+ "regions nvarchar(100)," 
							+ "viplevel int)");
					// Keeps the unique constraint on user_id, so inserting a second row with the
					// same user_id fails, as in onCreate.
					db.execSQL("create table TB_BLOCKLIST"
							+ "(_id integer primary key autoincrement,"
							+ "user_id nvarchar(100) unique,"
							+ "username nvarchar(100)," 
							+ "phone nvarchar(100),"
							+ "cloudusernumber nvarchar(100)," 
							+ "potraitthumbnailurl nvarchar(100),"
							+ "gender nvarchar(4),"
							+ "portraiturl nvarchar(100)," 
							+ "regions nvarchar(100)," 
							+ "note nvarchar(100))");
				} catch (Throwable e) {
					// The error is only printed, and the upgrade goes on to the next block.
					// Because onUpgrade still returns normally, the helper records version 8 even
					// when a step here failed.
					e.printStackTrace();
				}
			}

			// For a database that has just passed the version-2 block, the circle table was
			// already created with WEBURL, so the column is added only to a version-2 circle table;
			// an ALTER that fails would skip the cache-table step after it.
			if (oldVersion < 3) {
				// DRAFT is added first. If that ALTER throws, the WEBURL step and the creation of
				// the cache table are both skipped.
				try {
					// 存储消息列表增加草稿字段
					db.execSQL("ALTER TABLE TB_IMCONTACTMSG ADD COLUMN DRAFT nvarchar(50)");
					//圈子列表加WEBURL字段
					if (oldVersion > 1)
						db.execSQL("ALTER TABLE TB_CIRCLE ADD COLUMN WEBURL nvarchar(255)");
					//相片上传缓存表
					db.execSQL("CREATE TABLE IF NOT EXISTS  TB_UPLOAD_ALBUM_CACHE"
							+ "(_id integer primary key autoincrement,"
							+ "ALBUMID nvarchar(100)," 
							+ "CREATE_TIME  int64,"
							+ "STATE  int64," 
							+ "CIRCLEID nvarchar(50),"
							+ "PATH nvarchar(500),"
							+ "DESCRIPTION nvarchar(50)," 
							+ "UPLOADER nvarchar(50))");
				} catch (Throwable e) {
					// Same as the version-2 block: the failure is printed and the following blocks
					// still run.
					e.printStackTrace();
				}
			}

			// The cache table made by the version-3 block already has DESCRIPTION, so only a
			// version-3 cache table gets it here. A version-1 photo table has it from the
			// version-2 block; that ALTER then fails, and the error is only printed.
			if (oldVersion < 4) {
				try {
					//上传相片加描述
					if (oldVersion > 2)
						db.execSQL("ALTER TABLE TB_UPLOAD_ALBUM_CACHE ADD COLUMN DESCRIPTION nvarchar(50)");
					// This shares the try with the cache-table ALTER above. When that ALTER
					// throws, the photo table never gets this column in this step.
					db.execSQL("ALTER TABLE CCAPP_USER_ALBUM_PHOTO ADD COLUMN DESCRIPTION nvarchar(50)");
				} catch (Throwable e) {
					// Errors are printed and swallowed, so the version-6 block still runs.
					e.printStackTrace();
				}
			}
			
			// There is no step for version 5, so a version-5 database goes straight to this block.
			// The version-2 block already made the circle, assistant and photo tables with the
			// album columns, so they are added only to tables of version 2 and later.
			if(oldVersion < 6) {
				try {
					// From version 1, only the ISCIRCLE ALTER runs. From version 3, all five
					// statements run in order, and the first that throws skips the rest, ISCIRCLE
					// included.
					if (oldVersion > 1) {
						//圈子列表加ALBUM_UPDATE_DATE字段
						db.execSQL("ALTER TABLE TB_CIRCLE ADD COLUMN ALBUM_UPDATE_DATE int64");
						//云助手表加相册id
						db.execSQL("ALTER TABLE TB_COULDCALL ADD COLUMN ALBUMID nvarchar(100)");
						//云助手表加相册更新时间
						db.execSQL("ALTER TABLE TB_COULDCALL ADD COLUMN ALBUM_UPDATE_DATE int64");
						//私有相册加相册更新时间
						db.execSQL("ALTER TABLE CCAPP_USER_ALBUM_PHOTO ADD COLUMN ALBUM_UPDATE_DATE int64");
					}
					//消息列表加圈子
					db.execSQL("ALTER TABLE TB_IMCONTACTMSG ADD COLUMN ISCIRCLE int");
				} catch (Throwable e) {
					// A failed step here leaves the remaining columns missing, but the upgrade
					// still continues to version 7.
					e.printStackTrace();
				}
			}
			
			// If createCircleTables made TB_CIRCLE earlier in this same upgrade, it already has
			// both columns. The first ALTER then throws, the second is skipped, and the error is
			// only printed.
			if(oldVersion < 7) {
				try {
					//圈子列表加朋友可见 群成员可见
					db.execSQL("ALTER TABLE TB_CIRCLE ADD COLUMN IS_CIRCLE_VISIBLE int DEFAULT 1");
					// Runs only if the previous ALTER succeeded, since both share one try.
					db.execSQL("ALTER TABLE TB_CIRCLE ADD COLUMN IS_MEMBER_VISIBLE int DEFAULT 1");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			// Adds the image size columns to both message tables. SQLite fills existing rows with
			// the DEFAULT, so rows from before the upgrade read 0 for height and width.
			if(oldVersion < 8) {
				try {
					// onCreate already gives TB_IMMESSAGELOG these columns, so this step matters
					// only for databases created below version 8.
					db.execSQL("ALTER TABLE TB_IMMESSAGELOG ADD COLUMN IMG_HEIGHT int  DEFAULT 0" );// 添加图片高度
					db.execSQL("ALTER TABLE TB_IMMESSAGELOG ADD COLUMN IMG_WIDTH int  DEFAULT 0" );// 添加图片宽度

					// If either message-log ALTER above throws, these two never run, because all
					// four share one try.
					db.execSQL("ALTER TABLE TB_GROUPMESSAGE ADD COLUMN IMG_HEIGHT int  DEFAULT 0 " );// 添加图片高度
					db.execSQL("ALTER TABLE TB_GROUPMESSAGE ADD COLUMN IMG_WIDTH int  DEFAULT 0 " );// 添加图片宽度
				} catch (Throwable e) {
					// As in the earlier blocks, the error is printed and onUpgrade returns
					// normally.
					e.printStackTrace();
				}
			}
		}

	}
}
