// Stand-in for the Hyphenate chat SDK (not served): a chat message kept in memory.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private String msgId = UUID.randomUUID().toString();
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private String from, to;
    private EMMessageBody body;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    private EMCallBack callback;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.direct = Direct.RECEIVE;
        m.unread = true;
        return m;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage m = createSendMessage(type);
        m.body = body;
        m.to = to;
        return m;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * The sendOriginal flag is ignored in this stub. In the Hyphenate SDK it chooses whether the
     * image is sent full size or compressed.
     */
    public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
        return create(Type.IMAGE, new EMFileMessageBody(path, "[图片]"), to);
    }

    /**
     * The thumbnail path and length are dropped in this stub, and the body keeps only the video
     * path. In the Hyphenate SDK the video body stores the thumbnail and the duration.
     */
    public static EMMessage createVideoSendMessage(String path, String thumbPath, int length, String to) {
        return create(Type.VIDEO, new EMFileMessageBody(path, "[视频]"), to);
    }

    public static EMMessage createLocationSendMessage(double lat, double lng, String address, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(address, lat, lng), to);
    }

    /** The copy a recipient gets: same id, body and attributes, received and unread. */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage(type);
        m.msgId = msgId;
        m.chatType = chatType;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.from = from;
        m.to = to;
        m.body = body;
        m.msgTime = msgTime;
        m.unread = true;
        m.attributes.putAll(attributes);
        return m;
    }

    /** Conversation id on this side: the peer in a one-to-one chat, else the group. */
    public String conversationId() {
        if (chatType != ChatType.Chat) return to;
        return direct == Direct.SEND ? to : from;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String def) {
        Object v = attributes.get(key);
        return v instanceof String ? (String) v : def;
    }

    public boolean getBooleanAttribute(String key, boolean def) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getIntAttribute(String key, int def) {
        Object v = attributes.get(key);
        return v instanceof Integer ? (Integer) v : def;
    }

    public Type getType() { return type; }
    public ChatType getChatType() { return chatType; }
    public void setChatType(ChatType chatType) { this.chatType = chatType; }
    public Direct direct() { return direct; }
    public Status status() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setReceipt(String to) { this.to = to; }
    public EMMessageBody getBody() { return body; }
    public void addBody(EMMessageBody body) { this.body = body; }
    public String getMsgId() { return msgId; }
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public void setMessageStatusCallback(EMCallBack callback) { this.callback = callback; }
    EMCallBack getCallback() { return callback; }

    /** A new unsent message with this one's content, for forwarding. */
    public EMMessage copyForForward(String to, ChatType chatType) {
        EMMessage m = create(type, body, to);
        m.chatType = chatType;
        m.attributes.putAll(attributes);
        return m;
    }

    // Passed between screens by id; the receiving side looks the message up in the store.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            return EMClient.getInstance().chatManager().getMessage(in.readString());
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
