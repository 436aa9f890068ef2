/*
 * Holds one chat message (its parties, text or media paths, timestamps and codes) and carries it
 * between Android components as a Parcelable. writeToParcel and readFromParcel must keep the same
 * field order. Enums are sent as a name or an int code and mapped back through valueOf and the
 * fromCode methods. Messages sort by creation date through compareTo, while equals and hashCode
 * key on the server message id when one is set and fall back to object identity otherwise. The
 * direction decides which side getOtherParty and getPeerNickName report.
 */
package cc.velroro.im.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IXMPPMessage implements Parcelable, Comparable<Object> {

	@Override
	public int compareTo(Object o){
		// Only another IXMPPMessage may be passed, since the cast throws ClassCastException for
		// anything else; ordering is by creation date alone.
		IXMPPMessage message = (IXMPPMessage)o;
		return this.date.compareTo(message.date);
	}

	/**
	 * OUT means the local side sent the message, so the other party is the receiver; the enum name
	 * is what gets parcelled.
	 */
	public static enum MessageDirection {
		IN, OUT
	}

	/**
	 * Each category carries a fixed int code that is written to the parcel, so codes must stay
	 * stable for readFromParcel to map them back.
	 */
	public static enum MessageCategory {
		
		NORMAL(0), GROUPSEND(1), SYSTEM(2), GROUPRECV(3), VERIFY(4), UNKNOWN(5);

		public static final MessageCategory fromCode(int code) {
			// Codes 0 to 4 map to their constants; any other code, including negatives, falls
			// through to UNKNOWN, e.g. 9 gives UNKNOWN.
			if (code == NORMAL.code)
				return NORMAL;

			if (code == GROUPSEND.code)
				return GROUPSEND;

			if (code == SYSTEM.code)
				return SYSTEM;

			if (code == GROUPRECV.code)
				return GROUPRECV;

			if (code == VERIFY.code)
				return VERIFY;

			return UNKNOWN;
		}

		public final int getCode() {
			return this.code;
		}

		private final int code;

		private MessageCategory(int code) {
			this.code = code;
		}
	}

	/**
	 * Content kind whose int code is parcelled through getCode and restored through fromCode.
	 */
	public static enum MessageType {
	
		MESSAGE(0), PHOTO(1), VOICE(2), GIF(3), VIDEO(4), UNKNOWN(5);

		/**
		 * Unrecognised codes fall back to UNKNOWN, matching MessageCategory.fromCode.
		 */
		public static final MessageType fromCode(int code) {
			if (code == MESSAGE.code)
				return MESSAGE;

			if (code == PHOTO.code)
				return PHOTO;

			if (code == VOICE.code)
				return VOICE;

			if (code == GIF.code)
				return GIF;
			
			if (code == VIDEO.code)
				return VIDEO;
			
			return UNKNOWN;
		}

		public final int getCode() {
			return this.code;
		}

		private final int code;

		private MessageType(int code) {
			this.code = code;
		}
	}

	/**
	 * Rebuilds a message through the private Parcel constructor, which reads the fields back in
	 * writeToParcel order.
	 */
	public static final Parcelable.Creator<IXMPPMessage> CREATOR = new Parcelable.Creator<IXMPPMessage>() {
		@Override
		public IXMPPMessage createFromParcel(Parcel src) {
			return new IXMPPMessage(src);
		}

		@Override
		public IXMPPMessage[] newArray(int size) {
			return new IXMPPMessage[size];
		}
	};

	/**
	 * Local creation time, and the sort key used by compareTo.
	 */
	private Date date;
	/**
	 * Time reported by the server; it survives parcelling only when its millisecond value is
	 * positive.
	 */
	private Date serverDate;
	/**
	 * Written only by the constructor and readFromParcel in this class.
	 */
	private MessageDirection orientation;
	private String receiver;
	private String receiverName;
	
	private String sender;
	private String senderName;
	private String title;

	private String content;
	private String filePath;
	private String originalFilePath;
	private MessageType contentType;
	/**
	 * Server-assigned id; when set, it alone decides equals and hashCode.
	 */
	private String serverMessageId;
	private MessageCategory messageKind;
	private int duration;
	/**
	 * Free-form type label, defaulting to "text" and parcelled as a plain string, separate from
	 * the contentType enum.
	 */
	private String messageType = "text";
	private String groupId;
	/**
	 * Carried through the parcel as one string, next to the extras map.
	 */
	private String extra;
	private String videoImageFile;
	private String ownerId;

	public final String getVideoImageFile() {
		return videoImageFile;
	}

	public final void setVideoImageFile(String videoImageFile) {
		this.videoImageFile = videoImageFile;
	}

	// 信息的额外字段
	private Map<String, String> extras;

	public final String getMessageType() {
		return messageType;
	}

	public final void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * Used by CREATOR; the field defaults apply first, so the "text" default of messageType is
	 * replaced by the parcelled value.
	 */
	private IXMPPMessage(Parcel src) {
		readFromParcel(src);
	}

	/**
	 * Fixes direction and creation date; every other field stays null or zero until set, and
	 * writeToParcel calls methods on orientation, contentType and messageKind, so those must be
	 * non-null before parcelling.
	 */
	public IXMPPMessage(MessageDirection orientation, Date date) {
		this.date = date;
		this.orientation = orientation;
	}

	public final String getOtherParty() {
		// OUT yields the receiver; IN, or a null direction, yields the sender.
		if (this.orientation == MessageDirection.OUT) {
			return this.receiver;
		} else {
			return this.sender;
		}
	}

	/** The other party's name, picked as getOtherParty picks the id. */
	public final String getPeerNickName() {
		return this.orientation == MessageDirection.OUT ? this.receiverName : this.senderName;
	}

	// Names the chat screens read the same fields under.
	public final String getBody() { return this.content; }
	public final String getSenderId() { return this.sender; }
	public final MessageCategory getCategory() { return this.messageKind; }
	public final MessageType getType() { return this.contentType; }
	public final Date getCreateDate() { return this.date; }
	public final Date getSendDate() { return this.serverDate; }
	/** A photo's file path holds its thumbnail, the original path its large image. */
	public final String getThumbnailUrl() { return this.filePath; }
	public final String getBigImageUrl() { return this.originalFilePath; }

	/** The logged-in user the message is stored for (set on loading; not parcelled). */
	public final String getOwnerId() { return this.ownerId; }
	public final void setOwnerId(String ownerId) { this.ownerId = ownerId; }

	public final String getReceiver() {
		return this.receiver;
	}

	public final void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public final String getReceiverName() {
		return receiverName;
	}

	public final void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public final String getSender() {
		return this.sender;
	}

	public final void setSender(String sender) {
		this.sender = sender;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return this.content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final Date getDate() {
		return this.date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final MessageDirection getOrientation() {
		return this.orientation;
	}

	public final String getFilePath() {
		return this.filePath;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final String getOriginalFilePath() {
		return this.originalFilePath;
	}

	public final void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public final MessageType getContentType() {
		return this.contentType;
	}

	public final void setContentType(MessageType contentType) {
		this.contentType = contentType;
	}

	public final MessageCategory getMessageKind() {
		return this.messageKind;
	}

	public final void setMessageKind(MessageCategory messageKind) {
		this.messageKind = messageKind;
	}

	public final String getServerMessageId() {
		return this.serverMessageId;
	}

	public final void setServerMessageId(String serverMessageId) {
		this.serverMessageId = serverMessageId;
	}

	public final Date getServerDate() {
		return this.serverDate;
	}

	public final void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final String getGroupId() {
		return this.groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * 此对象的字符串描述
	 */
	@Override
	public String toString() {
		// Lists the core fields in declaration order; extras, extra and ownerId are left out.
		StringBuilder builder = new StringBuilder();

		builder.append("XMPPMessage [date=");
		builder.append(this.date);
		builder.append(", serverDate=");
		builder.append(this.serverDate);
		builder.append(", orientation=");
		builder.append(this.orientation);
		builder.append(", receiver=");
		builder.append(this.receiver);
		builder.append(", receiverName=");
		builder.append(this.receiverName);
		builder.append(", groupId=");
		builder.append(this.groupId);
		builder.append(", sender=");
		builder.append(this.sender);
		builder.append(", senderName=");
		builder.append(this.senderName);
		builder.append(", title=");
		builder.append(this.title);
		builder.append(", content=");
		builder.append(this.content);
		builder.append(", filePath=");
		builder.append(this.filePath);
		builder.append(", originalFilePath=");
		builder.append(this.originalFilePath);
		builder.append(", fileType=");
		builder.append(this.contentType);
		builder.append(", serverMessageId=");
		builder.append(this.serverMessageId);
		builder.append(", type=");
		builder.append(this.messageKind);
		builder.append(", duration=");
		builder.append(this.duration);
		builder.append(", messageType=");
		builder.append(this.messageType);
		builder.append(", videoImageFile=");
		builder.append(this.videoImageFile);
		builder.append("]");

		return builder.toString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null dates are written as 0, and readFromParcel rebuilds a Date only from a positive
		// value, so 0 comes back as null.
		dest.writeLong(this.date == null ? 0 : this.date.getTime());
		dest.writeLong(this.serverDate == null ? 0 : this.serverDate.getTime());
		// Direction goes out as its enum name and both enums as int codes; the read side must
		// consume the same types in this exact order.
		dest.writeString(this.orientation.name());
		dest.writeString(this.receiver);
		dest.writeString(this.receiverName);
		dest.writeString(this.groupId);
		dest.writeString(this.sender);
		dest.writeString(this.senderName);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.filePath);
		dest.writeString(this.originalFilePath);
		dest.writeInt(this.contentType.getCode());
		dest.writeString(this.serverMessageId);
		dest.writeInt(this.messageKind.getCode());
		dest.writeInt(this.duration);
		dest.writeString(messageType);
		dest.writeString(extra);
		dest.writeString(videoImageFile);
		// Extras go out as a count followed by one string per entry holding key, newline, value;
		// e.g. {a=b} becomes count 1 then "a", newline, "b". A null map is sent as count 0.
		if (extras != null) {
			dest.writeInt(extras.size());
			if (extras.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String key : extras.keySet()) {
					// The builder is reused across entries, so it is cleared first to keep each
					// written string to a single entry.
					if (sb.length() > 0)
						sb.delete(0, sb.length());
					sb.append(key).append("\n").append(extras.get(key));
					dest.writeString(sb.toString());
				}
			}
		} else {
			dest.writeInt(0);
		}
	}

	public final void readFromParcel(Parcel src) {
		// Every read mirrors writeToParcel field for field; a single mismatch shifts all later
		// reads.
		long date = src.readLong();
		// A value of 0 or less leaves date untouched, which is null for an object made by the
		// Parcel constructor.
		if (date > 0) {
			this.date = new Date(date);
		}

		long serverDate = src.readLong();
		if (serverDate > 0) {
			this.serverDate = new Date(serverDate);
		}

		// valueOf throws if the string is not a MessageDirection name.
		this.orientation = MessageDirection.valueOf(src.readString());
		this.receiver = src.readString();
		this.receiverName = src.readString();
		this.groupId = src.readString();
		this.sender = src.readString();
		this.senderName = src.readString();
		this.title = src.readString();
		this.content = src.readString();
		this.filePath = src.readString();
		this.originalFilePath = src.readString();
		this.contentType = MessageType.fromCode(src.readInt());
		this.serverMessageId = src.readString();
		this.messageKind = MessageCategory.fromCode(src.readInt());
		this.duration = src.readInt();
		this.messageType = src.readString();
		this.extra = src.readString();
		this.videoImageFile = src.readString();
		// A count of 0 sets extras to null rather than an empty map; a positive count clears and
		// reuses any existing map.
		int size = src.readInt();
		if (size > 0) {
			if (extras == null)
				extras = new HashMap<String, String>();
			else
				extras.clear();
			String str;
			String[] strs;
			for (int i = 0; i < size; i++) {
				str = src.readString();
				// split only at the first newline so empty values and values with newlines survive
				strs = str.split("\n", 2);
				extras.put(strs[0], strs[1]);
			}
		} else {
			this.extras = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof IXMPPMessage))
			return false;

		IXMPPMessage message = (IXMPPMessage) o;

		// When this message has a server id, equality is equality of the ids; otherwise only the
		// same object counts as equal.
		return this.serverMessageId != null ? this.serverMessageId
				.equals(message.serverMessageId) : super.equals(o);
	}

	@Override
	public int hashCode() {
		// Mirrors equals: the hash of the id when present, else the identity hash.
		return this.serverMessageId != null ? this.serverMessageId.hashCode()
				: super.hashCode();
	}
}
