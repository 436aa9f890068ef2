package cc.velroro.circle.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cc.velroro.circle.xmpp.CircleMessageCodec;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;

import com.velroro.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The module's chat store: messages with a contact (TB_IMMESSAGELOG), messages of a group
 * (TB_GROUPMESSAGE) and the session list (TB_IMCONTACTMSG, one row per contact or group of the
 * account with its last message, draft and unread count). A contact is named by its user id
 * (ROSTERNUMBER), the account by the logged-in user id.
 */
public final class MessageStore {
    public static final String[] SESSION_COLUMNS = { "_id", "userid", "ROSTERNAME", "ROSTERNUMBER", "GROUPID",
            "GROUPNAME", "CONTACTID", "LASTMESSAGE", "LASTCHATTIME", "UNREADMESSAGECOUNT", "ORIENTATION",
            "MESSAGELOGID", "DURATION", "FILETYPE", "MESSAGETYPE", "TEXT_TYPE", "DRAFT", "ISCIRCLE" };
    /** Appended to a session selection: leaves out the circle notices. */
    public static final String NOT_CIRCLE_FILTER = " AND (ISCIRCLE IS NULL OR ISCIRCLE = 0)";

    private static final String CONTACT_SESSION = "userid = ? AND ROSTERNUMBER = ? AND GROUPID IS NULL";
    private static final String GROUP_SESSION = "userid = ? AND GROUPID = ?";
    private static final String CONTACT_MESSAGES = "cloudusernumber = ? AND ROSTERNUMBER = ?";
    private static final String GROUP_MESSAGES = "cloudusernumber = ? AND GROUPID = ?";
    private static final String VERIFY = String.valueOf(MessageCategory.VERIFY.getCode());

    public static Uri getSessionUri(Context context) {
        return new ImMessageContactProvider().getContentUri(context);
    }

    private static Uri logUri(Context context) {
        return new ImMessageLogProvider().getContentUri(context);
    }

    private static Uri groupUri(Context context) {
        return new GroupMessageProvider().getContentUri(context);
    }

    /** The unread messages of all the account's sessions. */
    public static int getUnreadCount(Context context, String userId) {
        // "immsgcontactcount" is served by ImContactUnreadCountProvider: SUM(UNREADMESSAGECOUNT).
        Cursor c = context.getContentResolver().query(ContactsTable.contentUri(context, "immsgcontactcount"),
                null, "userid = ?", new String[] { userId }, null);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    // ---- messages with a contact

    public static void saveMessage(Context context, String userId, String sessionId, XMPPMessageWapper message,
            int contactId, String chatName) {
        String peer = peerOf(message);
        ContentValues values = messageValues(userId, sessionId, message);
        values.put("ROSTERNUMBER", peer);
        values.put("ROSTERNAME", chatName);
        values.put("CLOUDCONTACTID", contactId);
        Uri row = context.getContentResolver().insert(logUri(context), values);
        if (row != null) {
            message.setMessageId(ContentUris.parseId(row));
        }
        updateSession(context, userId, message, peer, chatName, contactId, null, null);
    }

    public static void saveMessageAsync(final Context context, final String userId, final String sessionId,
            final XMPPMessageWapper message, final int contactId, final String chatName) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                saveMessage(context, userId, sessionId, message, contactId, chatName);
            }
        });
    }

    /** Stores the message's state again (send state, server time, content...). */
    public static void updateMessage(Context context, String userId, String sessionId, XMPPMessageWapper message,
            int contactId, String chatName) {
        ContentValues values = messageValues(userId, sessionId, message);
        context.getContentResolver().update(logUri(context), values, "_id = ?",
                new String[] { String.valueOf(message.getId()) });
        updateSession(context, userId, message, peerOf(message), chatName, contactId, null, null);
    }

    public static void updateMessageContent(Context context, String id, String content, boolean group) {
        ContentValues values = new ContentValues();
        values.put("CONTENT", content);
        context.getContentResolver().update(group ? groupUri(context) : logUri(context), values, "_id = ?",
                new String[] { id });
    }

    public static void updateMediaPath(Context context, String path, String id, boolean played) {
        updateMedia(context, logUri(context), path, id, played);
    }

    public static void updateGroupMediaPath(Context context, String path, String id, boolean played) {
        updateMedia(context, groupUri(context), path, id, played);
    }

    private static void updateMedia(Context context, Uri uri, String path, String id, boolean played) {
        ContentValues values = new ContentValues();
        values.put("MEDIAFILEPATH", path);
        values.put("MEDIAPLAYED", played);
        context.getContentResolver().update(uri, values, "_id = ?", new String[] { id });
    }

    /** A page (1 the newest; 0 taken as 1) of the messages with a contact. */
    public static List<XMPPMessageWapper> loadMessages(Context context, String userId, String peerId, int page,
            int limit) {
        return load(context, logUri(context), CONTACT_MESSAGES, new String[] { userId, peerId }, page, limit);
    }

    public static List<XMPPMessageWapper> loadGroupMessages(Context context, String userId, String groupId, int page,
            int limit) {
        return load(context, groupUri(context), GROUP_MESSAGES, new String[] { userId, groupId }, page, limit);
    }

    public static void markMessagesRead(Context context, String userId, String peerId) {
        markRead(context, logUri(context), CONTACT_MESSAGES, new String[] { userId, peerId });
        clearUnread(context, CONTACT_SESSION, new String[] { userId, peerId });
    }

    public static void markGroupMessagesRead(Context context, String userId, String groupId) {
        markRead(context, groupUri(context), GROUP_MESSAGES, new String[] { userId, groupId });
        clearUnread(context, GROUP_SESSION, new String[] { userId, groupId });
    }

    public static void deleteMessage(Context context, long id, boolean group, String groupId, String userId,
            String peerId) {
        context.getContentResolver().delete(group ? groupUri(context) : logUri(context), "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public static void deleteContactMessages(Context context, String userId, String peerId) {
        context.getContentResolver().delete(logUri(context), CONTACT_MESSAGES, new String[] { userId, peerId });
    }

    public static void deleteAllContactMessages(Context context, String userId) {
        context.getContentResolver().delete(logUri(context), "cloudusernumber = ?", new String[] { userId });
    }

    public static void deleteContactSession(Context context, String userId, String peerId) {
        context.getContentResolver().delete(getSessionUri(context), CONTACT_SESSION, new String[] { userId, peerId });
    }

    /** All the account's sessions, groups included. */
    public static void deleteUserSessions(Context context, String userId) {
        context.getContentResolver().delete(getSessionUri(context), "userid = ?", new String[] { userId });
    }

    /** The account's sessions with contacts only. */
    public static void deleteUserSessionsOnly(Context context, String userId) {
        context.getContentResolver().delete(getSessionUri(context), "userid = ? AND GROUPID IS NULL",
                new String[] { userId });
    }

    // ---- friend requests (verification messages with a contact)

    /** Drops the verification messages exchanged with a user. */
    public static void clearFriendRequest(Context context, String peerId) {
        context.getContentResolver().delete(logUri(context), "ROSTERNUMBER = ? AND MESSAGETYPE = ?",
                new String[] { peerId, VERIFY });
    }

    /** Whether the user accepted one of the account's friend requests. */
    public static boolean hasAcceptReply(Context context, String userId, String peerId) {
        return pendingOrAccepted(context, userId, peerId, "#Accept#%", "IN") != null;
    }

    /** The user's latest friend request to the account: {message id, content}; null when none. */
    public static String[] getPendingRequest(Context context, String peerId, String userId) {
        return pendingOrAccepted(context, userId, peerId, "#Request#%", "IN");
    }

    private static String[] pendingOrAccepted(Context context, String userId, String peerId, String content,
            String orientation) {
        Cursor c = context.getContentResolver().query(logUri(context), new String[] { "_id", "CONTENT" },
                CONTACT_MESSAGES + " AND MESSAGETYPE = ? AND CONTENT LIKE ? AND ORIENTATION = ?",
                new String[] { userId, peerId, VERIFY, content, orientation }, "MESSAGETIME DESC");
        String[] found = null;
        if (c != null) {
            if (c.moveToFirst()) {
                found = new String[] { c.getString(0), c.getString(1) };
            }
            c.close();
        }
        return found;
    }

    // ---- group messages

    public static void saveGroupMessage(Context context, String userId, String sessionId, XMPPMessageWapper message,
            String groupId, String groupName) {
        ContentValues values = messageValues(userId, sessionId, message);
        values.put("GROUPID", groupId);
        values.put("GROUPNAME", groupName);
        values.put("ROSTERNUMBER", message.getMessage().getSender());
        values.put("ROSTERNAME", message.getMessage().getSenderName());
        Uri row = context.getContentResolver().insert(groupUri(context), values);
        if (row != null) {
            message.setMessageId(ContentUris.parseId(row));
        }
        updateSession(context, userId, message, groupId, groupName, 0, groupId, groupName);
    }

    public static void updateGroupMessage(Context context, String userId, String sessionId, XMPPMessageWapper message,
            String groupId, String groupName) {
        context.getContentResolver().update(groupUri(context), messageValues(userId, sessionId, message), "_id = ?",
                new String[] { String.valueOf(message.getId()) });
        updateSession(context, userId, message, groupId, groupName, 0, groupId, groupName);
    }

    /** The time of the latest message of a group; null when it has none. */
    public static Date getLastGroupMessage(Context context, String userId, String groupId) {
        Cursor c = context.getContentResolver().query(groupUri(context), new String[] { "MESSAGETIME" },
                GROUP_MESSAGES, new String[] { userId, groupId }, "MESSAGETIME DESC");
        Date date = null;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                date = new Date(c.getLong(0));
            }
            c.close();
        }
        return date;
    }

    public static void deleteGroup(Context context, String userId, String groupId) {
        context.getContentResolver().delete(groupUri(context), GROUP_MESSAGES, new String[] { userId, groupId });
    }

    public static void deleteGroupSession(Context context, String userId, String groupId) {
        context.getContentResolver().delete(getSessionUri(context), GROUP_SESSION, new String[] { userId, groupId });
    }

    public static void renameGroup(Context context, String groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("GROUPNAME", name);
        context.getContentResolver().update(getSessionUri(context), values, "GROUPID = ?", new String[] { groupId });
        context.getContentResolver().update(groupUri(context), values, "GROUPID = ?", new String[] { groupId });
    }

    // ---- sessions

    public static void clearUnreadById(Context context, int sessionId) {
        clearUnread(context, "_id = ?", new String[] { String.valueOf(sessionId) });
    }

    /** Marks the circle notices read. */
    public static void clearCircleUnread(Context context, String userId) {
        clearUnread(context, "userid = ? AND ISCIRCLE = 1", new String[] { userId });
    }

    /** Deletes the circle notices and their session. */
    public static void deleteCircleEntries(Context context, String userId) {
        context.getContentResolver().delete(logUri(context), "cloudusernumber = ? AND MESSAGETYPE = ? AND CONTENT LIKE ?",
                new String[] { userId, VERIFY, "%#Circle%" });
        context.getContentResolver().delete(getSessionUri(context), "userid = ? AND ISCIRCLE = 1", new String[] { userId });
    }

    /** Keeps what is typed but not sent on the session of the message's contact or group. */
    public static void saveDraft(Context context, String userId, String draft, XMPPMessageWapper message) {
        IXMPPMessage xmppMessage = message.getMessage();
        ContentValues values = new ContentValues();
        values.put("DRAFT", draft);
        String[] args = { userId, xmppMessage.getGroupId() != null ? xmppMessage.getGroupId() : xmppMessage.getReceiver() };
        String selection = xmppMessage.getGroupId() != null ? GROUP_SESSION : CONTACT_SESSION;
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(getSessionUri(context), values, selection, args) == 0 && draft.trim().length() > 0) {
            values.put("userid", userId);
            values.put("ROSTERNUMBER", xmppMessage.getReceiver());
            values.put("GROUPID", xmppMessage.getGroupId());
            values.put("GROUPNAME", xmppMessage.getReceiverName());
            values.put("LASTCHATTIME", String.valueOf(xmppMessage.getDate().getTime()));
            resolver.insert(getSessionUri(context), values);
        }
    }

    private static void clearUnread(Context context, String selection, String[] args) {
        ContentValues values = new ContentValues();
        values.put("UNREADMESSAGECOUNT", 0);
        context.getContentResolver().update(getSessionUri(context), values, selection, args);
    }

    /** Sets the session's last message; an incoming unread one adds to its unread count. */
    private static void updateSession(Context context, String userId, XMPPMessageWapper message, String peer,
            String name, int contactId, String groupId, String groupName) {
        IXMPPMessage xmppMessage = message.getMessage();
        ContentResolver resolver = context.getContentResolver();
        String selection = groupId != null ? GROUP_SESSION : CONTACT_SESSION;
        String[] args = { userId, groupId != null ? groupId : peer };
        int unread = 0;
        long rowId = -1;
        Cursor c = resolver.query(getSessionUri(context), new String[] { "_id", "UNREADMESSAGECOUNT" }, selection, args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                rowId = c.getLong(0);
                unread = c.getInt(1);
            }
            c.close();
        }
        if (message.getOrientation() == MessageDirection.IN && message.getReadDateTime() == null) {
            unread++;
        }
        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("ROSTERNUMBER", peer);
        values.put("ROSTERNAME", name);
        values.put("GROUPID", groupId);
        values.put("GROUPNAME", groupName);
        values.put("CONTACTID", contactId);
        values.put("LASTMESSAGE", xmppMessage.getContent());
        values.put("LASTCHATTIME", String.valueOf(xmppMessage.getDate().getTime()));
        values.put("UNREADMESSAGECOUNT", unread);
        values.put("ORIENTATION", message.getOrientation().name());
        values.put("MESSAGELOGID", String.valueOf(message.getId()));
        values.put("DURATION", xmppMessage.getDuration());
        values.put("FILETYPE", xmppMessage.getContentType() == null ? 0 : xmppMessage.getContentType().getCode());
        values.put("MESSAGETYPE", xmppMessage.getMessageKind() == null ? 0 : xmppMessage.getMessageKind().getCode());
        values.put("TEXT_TYPE", xmppMessage.getMessageType());
        values.put("ISCIRCLE", message.isCircle() ? 1 : 0);
        values.put("TIME_STAMP", xmppMessage.getDate().getTime());
        if (rowId < 0) {
            resolver.insert(getSessionUri(context), values);
        } else {
            resolver.update(getSessionUri(context), values, "_id = ?", new String[] { String.valueOf(rowId) });
        }
    }

    private static String peerOf(XMPPMessageWapper message) {
        return message.getMessage().getOtherParty();
    }

    private static ContentValues messageValues(String userId, String sessionId, XMPPMessageWapper message) {
        IXMPPMessage xmppMessage = message.getMessage();
        ContentValues v = new ContentValues();
        v.put("cloudusernumber", userId);
        v.put("SENDER", xmppMessage.getSender());
        v.put("RECEIVER", xmppMessage.getReceiver());
        v.put("SENDERNAME", xmppMessage.getSenderName());
        v.put("RECEIVERNAME", xmppMessage.getReceiverName());
        v.put("TITLE", xmppMessage.getTitle());
        v.put("CONTENT", xmppMessage.getContent());
        v.put("FILEPATH", xmppMessage.getFilePath());
        v.put("ORIGINALFILEPATH", xmppMessage.getOriginalFilePath());
        v.put("VIDEO_IMAGE_FILEPATH", xmppMessage.getVideoImageFile());
        v.put("MESSAGETIME", xmppMessage.getDate() == null ? null : xmppMessage.getDate().getTime());
        v.put("SERVERMESSAGETIME", xmppMessage.getServerDate() == null ? null : xmppMessage.getServerDate().getTime());
        v.put("FILETYPE", xmppMessage.getContentType() == null ? 0 : xmppMessage.getContentType().getCode());
        v.put("MESSAGETYPE", xmppMessage.getMessageKind() == null ? 0 : xmppMessage.getMessageKind().getCode());
        v.put("ORIENTATION", message.getOrientation().name());
        v.put("SENDSTATUS", message.getSendStatus().getCode());
        v.put("DURATION", xmppMessage.getDuration());
        v.put("MEDIAPLAYED", message.isPlayed());
        v.put("MEDIAFILEPATH", message.getMediaPath());
        v.put("SERVERMESSAGEID", xmppMessage.getServerMessageId());
        v.put("READTIME", message.getReadDateTime() == null ? null : message.getReadDateTime().getTime());
        v.put("IMG_HEIGHT", message.getImageHeight());
        v.put("IMG_WIDTH", message.getImageWidth());
        v.put("TEXT_TYPE", xmppMessage.getMessageType());
        v.put("LASTCHATSESSIONID", sessionId);
        return v;
    }

    private static List<XMPPMessageWapper> load(Context context, Uri uri, String selection, String[] args, int page,
            int limit) {
        int offset = Math.max(page - 1, 0) * limit;
        Cursor c = context.getContentResolver().query(uri, null, selection, args,
                "MESSAGETIME DESC LIMIT " + limit + " OFFSET " + offset);
        if (c == null) {
            return null;
        }
        List<XMPPMessageWapper> list = new ArrayList<XMPPMessageWapper>();
        while (c.moveToNext()) {
            XMPPMessageWapper w = new XMPPMessageWapper(MessageDirection.valueOf(text(c, "ORIENTATION")),
                    new Date(c.getLong(c.getColumnIndex("MESSAGETIME"))));
            IXMPPMessage xmppMessage = w.getMessage();
            w.setMessageId(c.getLong(c.getColumnIndex("_id")));
            xmppMessage.setOwnerId(args[0]);
            xmppMessage.setSender(text(c, "SENDER"));
            xmppMessage.setReceiver(text(c, "RECEIVER"));
            xmppMessage.setSenderName(text(c, "SENDERNAME"));
            xmppMessage.setReceiverName(text(c, "RECEIVERNAME"));
            xmppMessage.setTitle(text(c, "TITLE"));
            xmppMessage.setContent(text(c, "CONTENT"));
            xmppMessage.setFilePath(text(c, "FILEPATH"));
            xmppMessage.setOriginalFilePath(text(c, "ORIGINALFILEPATH"));
            xmppMessage.setVideoImageFile(text(c, "VIDEO_IMAGE_FILEPATH"));
            xmppMessage.setServerMessageId(text(c, "SERVERMESSAGEID"));
            xmppMessage.setContentType(IXMPPMessage.MessageType.fromCode(c.getInt(c.getColumnIndex("FILETYPE"))));
            xmppMessage.setMessageKind(MessageCategory.fromCode(c.getInt(c.getColumnIndex("MESSAGETYPE"))));
            xmppMessage.setDuration(c.getInt(c.getColumnIndex("DURATION")));
            xmppMessage.setMessageType(text(c, "TEXT_TYPE"));
            if (c.getColumnIndex("GROUPID") >= 0) {
                xmppMessage.setGroupId(text(c, "GROUPID"));
            }
            int i = c.getColumnIndex("SERVERMESSAGETIME");
            xmppMessage.setServerDate(c.isNull(i) ? null : new Date(c.getLong(i)));
            i = c.getColumnIndex("READTIME");
            w.setReadDateTime(c.isNull(i) ? null : new Date(c.getLong(i)));
            w.setSendStatus(CircleMessageCodec.SendState.fromCode(c.getInt(c.getColumnIndex("SENDSTATUS"))));
            w.setAudioPlayed(c.getInt(c.getColumnIndex("MEDIAPLAYED")) != 0);
            w.setMediaPath(text(c, "MEDIAFILEPATH"));
            w.setImgHeight(c.getInt(c.getColumnIndex("IMG_HEIGHT")));
            w.setImgWidth(c.getInt(c.getColumnIndex("IMG_WIDTH")));
            list.add(w);
        }
        c.close();
        return list;
    }

    private static void markRead(Context context, Uri uri, String selection, String[] args) {
        ContentValues values = new ContentValues();
        values.put("READTIME", System.currentTimeMillis());
        context.getContentResolver().update(uri, values, selection + " AND READTIME IS NULL", args);
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }
}
