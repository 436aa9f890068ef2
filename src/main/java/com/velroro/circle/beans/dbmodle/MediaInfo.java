/*
 * Serializable, cloneable record describing one media item tied to a message: its user ID, a media
 * index, a timestamp, a buzType code, full and small URLs, and a status code. Apart from getters
 * and setters, its only behavior is toString and a field-by-field clone.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

import java.io.Serializable;

public class MediaInfo extends BaseDBModle implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;

	private String msgID;
	private String userID;
	/**
	 * Stored as given; no range check is made.
	 */
	private int mediaIndex;
	private long timeStamp;
	private int buzType;
	private String mediaURL;
	private String mediaSmallURL;
	private int status;
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgid) {
		this.msgID = msgid;
	}

	public String getMediaURL() {
		return mediaURL;
	}
	public void setMediaURL(String mediaUrl) {
		this.mediaURL = mediaUrl;
	}
	public String getMediaSmallURL() {
		return mediaSmallURL;
	}
	public void setMediaSmallURL(String mediaSmallUrl) {
		this.mediaSmallURL = mediaSmallUrl;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getMediaIndex() {
		return mediaIndex;
	}
	public void setMediaIndex(int mediaIndex) {
		this.mediaIndex = mediaIndex;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getBuzType() {
		return buzType;
	}
	public void setBuzType(int buzType) {
		this.buzType = buzType;
	}
	 
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@Override
	public String toString() {
		return "MediaInfo [msgid=" + msgID + ", userID=" + userID
				+ ", mediaIndex=" + mediaIndex + ", timeStamp=" + timeStamp
				+ ", buzType=" + buzType + ", mediaUrl=" + mediaURL
				+ ", mediaSmallUrl=" + mediaSmallURL + ", status=" + status + "]";
	}
	/**
	 * Relies on Object.clone making a shallow field copy, which is enough for the fields declared
	 * here because each one is a primitive or an immutable String. The covariant return type
	 * spares callers a cast.
	 */
	@Override
	public MediaInfo clone() {
		MediaInfo clone=null;
		// If super.clone throws, the stack trace is printed and null is returned, so callers must
		// handle a null result.
		try {
			clone = (MediaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

}
