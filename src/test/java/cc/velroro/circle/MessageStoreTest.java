/*
 * Checks the chat message store and the upgrade of its database under Robolectric. One test saves
 * incoming and outgoing messages, then reads back unread counts and pages of history. The other
 * two first write the database file as an older schema version left it, and only then use the
 * store or the album managers on top of it. The message helper builds each wrapper these calls
 * take, and oldStore has to run before the first store call in its test so that call finds the
 * older file.
 */
package cc.velroro.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.contacts.UploadAlbumCache;
import cc.velroro.circle.manager.AlbumPhotoManager2;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;

/** The chat store behind the unread badge, through the module's content provider. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	/**
	 * Builds a plain text message of the normal kind; direction and time go to the wrapper's
	 * constructor, while sender, receiver and body are set on the inner message.
	 */
	private static XMPPMessageWapper message(MessageDirection direction, String from, String to, String text, long time) {
		XMPPMessageWapper m = new XMPPMessageWapper(direction, new Date(time));
		m.getMessage().setSender(from);
		m.getMessage().setReceiver(to);
		m.getMessage().setContent(text);
		m.getMessage().setContentType(MessageType.MESSAGE);
		m.getMessage().setMessageKind(MessageCategory.NORMAL);
		return m;
	}

	@Test
	public void incomingMessagesStayUnreadUntilTheChatIsRead() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Each message is saved under owner 2001 in session s1; the owner, not the receiver, is
		// what the unread count is looked up by.
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.IN, "3001", "2001", "老师好", 1000), 0, "李家长");
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.IN, "3001", "2001", "在吗", 2000), 0, "李家长");
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.OUT, "2001", "3001", "在", 3000), 0, "李家长");
		// Only the two incoming messages count as unread: the outgoing reply at time 3000 adds
		// nothing, so the count is 2, not 3.
		assertEquals(2, MessageStore.getUnreadCount(ctx, "2001"));
		// Nothing was saved with 3001 as owner, so its count is zero even though 3001 sent both
		// incoming messages.
		assertEquals(0, MessageStore.getUnreadCount(ctx, "3001"));

		// Page 1 with a page size of 2 holds the two newest messages, newest first, so index 0 is
		// the reply at time 3000 and index 1 is the message at 2000.
		List<XMPPMessageWapper> newest = MessageStore.loadMessages(ctx, "2001", "3001", 1, 2);
		assertEquals(2, newest.size());
		assertEquals("在", newest.get(0).getMessage().getContent());
		assertEquals(MessageDirection.OUT, newest.get(0).getDirection());
		// Page 2 of size 2 starts after the two newest, so with three messages it holds only the
		// oldest one, at time 1000.
		assertEquals("老师好", MessageStore.loadMessages(ctx, "2001", "3001", 2, 2).get(0).getMessage().getContent());

		// Marking the chat between 2001 and 3001 as read clears both incoming messages, so the
		// count drops from 2 to 0.
		MessageStore.markMessagesRead(ctx, "2001", "3001");
		assertEquals(0, MessageStore.getUnreadCount(ctx, "2001"));
	}

	/** Leaves the module's database as an older version wrote it, with the given tables. */
	private static void oldStore(Context ctx, int version, String... tables) {
		// The file name has to match the one the module's store opens, or the store would create a
		// new database and no upgrade would happen.
		File file = ctx.getDatabasePath("cloudcall.db");
		// Creates the databases folder, which a fresh Robolectric application may not have yet.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String table : tables) {
			// Each argument carries the table name and its column list. The columns have no types,
			// which SQLite accepts.
			db.execSQL("create table " + table);
		}
		// Writes SQLite's user_version, which SQLiteOpenHelper compares with its own version to
		// decide whether to upgrade.
		db.setVersion(version);
		db.close();
	}

	/**
	 * Session table layout shared by the first and second version stores below.
	 */
	private static final String SESSIONS = "TB_IMCONTACTMSG(_id integer primary key autoincrement, userid, lookupkey,"
			+ " sort_key, spellchar, CONTACTID, GROUPID, GROUPCODE, GROUPNAME, ROSTERNAME, ROSTERNUMBER, LASTMESSAGE,"
			+ " LASTCHATTIME, UNREADMESSAGECOUNT, ORIENTATION, MESSAGELOGID, DURATION, FILETYPE, MESSAGETYPE, TEXT_TYPE,"
			+ " TIME_STAMP)";

	/** A store written by the first version is brought up to date: chats and photo uploads are kept again. */
	@Test
	public void aFirstVersionStoreIsUpgradedForChatsAndUploads() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Column list shared by the two message log tables of the first version; it is appended to
		// each table name.
		String log = "(_id integer primary key autoincrement, cloudusernumber, CLOUDCONTACTID, ROSTERNAME, ROSTERNUMBER,"
				+ " SENDER, RECEIVER, SENDERNAME, RECEIVERNAME, TITLE, CONTENT, FILEPATH, FILEPROCESS, FILESIZE,"
				+ " VIDEO_IMAGE_FILEPATH, ORIGINALFILEPATH, MESSAGETIME, SERVERMESSAGETIME, FILETYPE, MESSAGETYPE,"
				+ " ORIENTATION, SENDSTATUS, DURATION, MEDIAPLAYED, MEDIAFILEPATH, SERVERMESSAGEID, READTIME, TEXT_TYPE,"
				+ " LASTCHATSESSIONID)";
		// Version 1 file with group, contact, block list, session and message log tables, and no
		// album upload table.
		oldStore(ctx, 1, "TB_GROUPINFO(_id integer primary key autoincrement, USERID, GROUPID, NAME)",
				"TB_GROUPMEMBER(_id integer primary key autoincrement, GROUPID, MEMBERID, MEMBERNAME)",
				"TB_COULDCALL(_id integer primary key autoincrement, user_id, username)",
				"TB_COULDNUMBER(_id integer primary key autoincrement, user_id, username)",
				"TB_BLOCKLIST(_id integer primary key autoincrement, user_id, username)",
				SESSIONS, "TB_IMMESSAGELOG" + log, "TB_GROUPMESSAGE" + log);

		// Saving works and counts as unread on top of the version 1 tables only if the upgrade
		// brought the message tables up to date.
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.IN, "3001", "2001", "老师好", 1000), 0, "李家长");
		assertEquals(1, MessageStore.getUnreadCount(ctx, "2001"));
		// insert2 returns true only when the upload row is written, so this also shows the upgrade
		// created a table the version 1 file lacked.
		assertTrue(UploadAlbumCache.insert2(ctx, new UploadAlbumCache.UploadAlbumCacheInfo("2001", null, "a1", "/sdcard/DCIM/1.jpg")));
	}

	/** A store written by the second version keeps album photos with their descriptions after the upgrade. */
	@Test
	public void aSecondVersionStoreKeepsAlbumPhotosAfterTheUpgrade() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Version 2 file whose album photo table has no description column.
		oldStore(ctx, 2, SESSIONS, "TB_CIRCLE(_id integer primary key autoincrement, GROUPID, USERID)",
				"TB_COULDCALL(_id integer primary key autoincrement, user_id, username)",
				"CCAPP_USER_ALBUM_PHOTO(_id integer primary key autoincrement, SELECT_TYPE, ALBUMID, CREATE_TIME,"
						+ " PRIVATES, PTOTO_ID, PTOTOURL, UPLOADUSERID, SMALLPHOTOURL, USERID)");

		AlbumPhotoInfo photo = new AlbumPhotoInfo();
		photo.setAlbumId("a1");
		photo.setPhotoId("p1");
		photo.setDescription("春游");
		// The photo is saved for user 2001 and album a1, with "1" as the remaining argument;
		// reading it back uses the same user, album and "1".
		AlbumPhotoManager2.saveAlbumPhotos(ctx, Collections.singletonList(photo), "a1", "2001", "1");
		List<AlbumPhotoInfo> stored = AlbumPhotoManager2.getAlbumPhotos(ctx, "2001", "a1", "1");
		assertEquals(1, stored.size());
		// The description comes back only if the upgraded table has a column to keep it in.
		assertEquals("春游", stored.get(0).getDescription());
	}
}
