/*
 * Wraps an IXMPPMessage with the local state a chat view needs: id, direction, send and read
 * status, media path, image size, transfer progress and a cached has-expression flag. It is
 * Parcelable, with writeToParcel and the private Parcel constructor handling the same fields in
 * the same order. Equality follows the server message id when one exists, and compareTo orders
 * messages by local date, then server date, then id. Several getters and setters are duplicated
 * under the names the chat screens use.
 */
package cc.velroro.circle.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cc.velroro.circle.xmpp.CircleMessageCodec.PlaybackState;
import cc.velroro.circle.xmpp.CircleMessageCodec.SendState;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;

import com.velroro.utils.ExpressionUtil;

import java.util.Date;

/**
 * XMPP消息实体类
 */
public class XMPPMessageWapper implements Parcelable, Comparable {
	/** 已读时间 */
	private Date readDateTime;

	/** 录音是否已经播放 */
	private boolean audioPlayed;

	/** 图片、录音路径 */
	private String mediaPath;

	/** 消息流水号 */
	private long messageId;

	/** 消息方向 */
	private MessageDirection orientation;

	/** 是否是圈子的消息 */
	private boolean circle;

	/** XMPP消息实体 */
	private IXMPPMessage xmppMessage;

	/** 发送状态 */
	private SendState sendStatus = SendState.NONE;

	/**
	 * Tri-state cache: null means not yet checked; filled lazily by hasExpression() and carried
	 * through parcels as "1", "0" or null.
	 */
	private Boolean hasExpression;

	/** 图片高度 */
	private int imgHeight;

	/** 图片宽度 */
	private int imgWidth;

	/** 文件进度 */
	private long fileProgress;

	/** 文件大小 */
	private long fileSize;

	/** 文件传输状态 */
	private PlaybackState fileTransferStatus = PlaybackState.NONE;

	/**
	 * Held in memory only; writeToParcel does not write it, so a copy made from a Parcel has none.
	 */
	private ProgressBar progressBar;

	@Override
	public int compareTo(Object another) {
		XMPPMessageWapper message = (XMPPMessageWapper) another;
		// Orders by local date first. On a tie, a message without a server date sorts before one
		// with it, two with server dates compare by server date, and two without fall back to
		// messageId. For example, with equal dates, this message lacking a server date and the
		// other having one, the result is -1.
		int c = xmppMessage.getDate().compareTo(message.xmppMessage.getDate());
		if (c != 0) {
			return c;
		} else {
			if (xmppMessage.getServerDate() == null
					&& message.xmppMessage.getServerDate() == null) {
				if (messageId == message.messageId) {
					return 0;
				} else if (messageId > message.messageId) {
					return 1;
				} else {
					return -1;
				}
			} else if (xmppMessage.getServerDate() != null) {
				return message.xmppMessage.getServerDate() == null ? 1 : xmppMessage.getServerDate().compareTo(
						message.xmppMessage.getServerDate());
			} else {
				return -1;
			}
		}
	}

	/** Creater */
	public static final Parcelable.Creator<XMPPMessageWapper> CREATOR = new Parcelable.Creator<XMPPMessageWapper>() {
		@Override
		public XMPPMessageWapper createFromParcel(final Parcel source) {
			return new XMPPMessageWapper(source);
		}

		@Override
		public XMPPMessageWapper[] newArray(final int size) {
			return new XMPPMessageWapper[size];
		}
	};

	/** 构造方法 */
	private XMPPMessageWapper(final Parcel source) {
		// Reads fields in exactly the order writeToParcel writes them; a change to one side must
		// be mirrored on the other.
		messageId = source.readLong();
		orientation = MessageDirection.valueOf(source.readString());
		// A stored 0 stands for a null date, matching writeToParcel.
		long date = source.readLong();
		xmppMessage = new IXMPPMessage(orientation, date > 0 ? new Date(date) : null);
		xmppMessage.readFromParcel(source);
		long readTime = source.readLong();
		readDateTime = readTime > 0 ? new Date(readTime) : null;
		audioPlayed = source.readInt() == 1 ? true : false;
		mediaPath = source.readString();
		sendStatus = SendState.fromCode(source.readInt());

		// A null string means the expression check has not run yet, so hasExpression() will
		// compute it on first use.
		String expressionFlag = source.readString();
		if (expressionFlag == null) {
			hasExpression = null;
		} else {
			hasExpression = expressionFlag.equals("1");
		}

		imgHeight = source.readInt();
		imgWidth = source.readInt();
		circle = source.readInt() == 1 ? true : false;
		fileProgress = source.readLong();
		fileSize = source.readLong();

		String fileTransfer = source.readString();
		// An empty or missing name falls back to NONE.
		if (TextUtils.isEmpty(fileTransfer)) {
			source.readString();
			fileTransferStatus = PlaybackState.NONE;
		} else {
			fileTransferStatus = PlaybackState.valueOf(fileTransfer);
		}
	}

	/** 构造方法 */
	public XMPPMessageWapper(final MessageDirection orientation, final Date date) {
		// messageId stays 0 until setMessageId is called, which matters for the tie-break in
		// compareTo.
		this.orientation = orientation;
		xmppMessage = new IXMPPMessage(orientation, date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeLong(messageId);
		dest.writeString(orientation.name());
		// A null date is written as 0.
		dest.writeLong(xmppMessage.getDate() == null ? 0L : xmppMessage
				.getDate().getTime());
		xmppMessage.writeToParcel(dest, flags);
		dest.writeLong(readDateTime != null ? readDateTime.getTime() : 0);
		dest.writeInt(audioPlayed ? 1 : 0);
		dest.writeString(mediaPath);
		dest.writeInt(sendStatus.getCode());

		if (hasExpression != null) {
			dest.writeString(hasExpression.booleanValue() ? "1" : "0");
		} else {
			dest.writeString(null);
		}

		dest.writeInt(imgHeight);
		dest.writeInt(imgWidth);
		dest.writeInt(circle ? 1 : 0);
		dest.writeLong(fileProgress);
		dest.writeLong(fileSize);
		dest.writeString(fileTransferStatus.name());
	}

	public final IXMPPMessage getXMPPMessage() {
		return xmppMessage;
	}

	/** The chat screens' name for getXMPPMessage. */
	public final IXMPPMessage getMessage() {
		return xmppMessage;
	}

	/** Sets the message's (local) date. */
	public final void setDate(Date date) {
		xmppMessage.setDate(date);
	}

	/** The chat screens' name for getOrientation. */
	public final MessageDirection getDirection() {
		return orientation;
	}

	/**
	 * return the circle
	 * @return circle
	 */
	public final boolean isCircle() {
		return circle;
	}

	public final void setCircle(boolean circle) {
		this.circle = circle;
	}

	public final void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public final long getProgress() {
		return fileProgress;
	}

	public final void setFileProgress(final long fileProgress) {
		this.fileProgress = fileProgress;
	}

	public final void setFileSize(final long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Local serial number, also the last tie-breaker in compareTo.
	 */
	public final long getId() {
		return messageId;
	}

	public final void setMessageId(final long messageId) {
		this.messageId = messageId;
	}

	public final MessageDirection getOrientation() {
		return orientation;
	}

	public final boolean hasExpression() {
		// Only plain text messages can contain expressions; other content types answer false
		// without touching the cache.
		if (xmppMessage.getContentType() != IXMPPMessage.MessageType.MESSAGE) {
			return false;
		}

		// After the first check the cached answer is reused, so later content changes are not
		// re-examined.
		if (hasExpression != null) {
			return hasExpression;
		} else {

			/*
			 * 检查内容是否含有表情
			 */
			hasExpression = ExpressionUtil.checkHasExpress(xmppMessage
					.getContent());

			/*
			 * 返回查询结果
			 */
			return hasExpression;
		}
	}

	public final SendState getSendStatus() {
		return sendStatus;
	}

	public final void setSendStatus(final SendState sendStatus) {
		this.sendStatus = sendStatus;
	}

	// The chat screens' names for getSendStatus and setSendStatus.
	public final SendState getSendState() {
		return sendStatus;
	}

	public final void setSendState(final SendState sendState) {
		this.sendStatus = sendState;
	}

	public final Date getReadDateTime() {
		return readDateTime;
	}

	public final void setReadDateTime(Date readDateTime) {
		this.readDateTime = readDateTime;
	}

	@Override
	public String toString() {
		return "XMPPMessage [id=" + messageId + "," + "orientation="
				+ orientation + ", , mReadDateTime=" + readDateTime
				+ ", audioPlayed=" + audioPlayed + ", mMediaPath=" + mediaPath
				+ ", sendStatus=" + sendStatus + ", hasExpression="
				+ hasExpression + ", imgHeight=" + imgHeight + ", imgWidth="
				+ imgWidth + ", isCircle=" + circle
				+ ", fileDownloadOrUploadStatus=" + fileTransferStatus
				+ ", fileProgress=" + fileProgress + ", fileSize=" + fileSize
				+ ", mXMPPMessage=[" + xmppMessage + "]]";
	}

	public final boolean isPlayed() {
		return audioPlayed;
	}

	public final void setAudioPlayed(final boolean audioPlayed) {
		this.audioPlayed = audioPlayed;
	}

	public final void setMediaPath(final String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public final String getMediaPath() {
		return mediaPath;
	}

	public final int getImageHeight() {
		return imgHeight;
	}

	public final void setImgHeight(final int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public final int getImageWidth() {
		return imgWidth;
	}

	public final void setImgWidth(final int imgWidth) {
		this.imgWidth = imgWidth;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof XMPPMessageWapper))
			return false;
		XMPPMessageWapper other = (XMPPMessageWapper) o;
		// With a non-empty server id, two wrappers are equal when their server ids match;
		// otherwise only the same object is equal.
		if (!TextUtils.isEmpty(xmppMessage.getServerMessageId())) {
			return xmppMessage.getServerMessageId().equals(
					other.xmppMessage.getServerMessageId());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Uses the server id's hash when the id is not null, otherwise the identity hash.
		return xmppMessage.getServerMessageId() != null ? xmppMessage
				.getServerMessageId().hashCode() : super.hashCode();
	}
}
