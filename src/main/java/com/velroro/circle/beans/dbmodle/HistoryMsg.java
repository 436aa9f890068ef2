/*
 * Record pairing a message ID with reply details (replying user ID, name, small icon URL, reply
 * ID, commentary and a cmtts value) plus a type string and the message's text and media URL. It is
 * filled either through the nine-argument constructor or field by field through setters. toString
 * prints all eleven fields.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

public class HistoryMsg  extends BaseDBModle{

	
	private String userID;
	private String type;
	private String msgID;
	private String replaySmallIconURL;
	private String replyID;
	private String commentary;
	/**
	 * Stored and printed as a raw long; this class attaches no unit or range to it.
	 */
	private long cmtts;
	private String replayUserID;
	private String replayName;

	private String msgText;
	private String msgMediaURL;
	/**
	 * Leaves every field at its default: strings null and cmtts 0.
	 */
	public HistoryMsg(){
		
	}
	/**
	 * Parameter order differs from field order, with replayUserID and replayName second and third,
	 * so positional calls must follow this signature. msgText and msgMediaURL are not taken here
	 * and stay null until their setters run.
	 */
	public HistoryMsg(String userID, String replayUserID, String replayName,
			String type, String msgID, String replaySmallIconURL,
			String replyID, String commentary, long cmtts) {
		this.userID = userID;
		this.replayUserID = replayUserID;
		this.replayName = replayName;
		this.type = type;
		this.msgID = msgID;
		this.replaySmallIconURL = replaySmallIconURL;
		this.replyID = replyID;
		this.commentary = commentary;
		this.cmtts = cmtts;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgid) {
		this.msgID = msgid;
	}

	public String getReplaySmallIconURL() {
		return replaySmallIconURL;
	}
	public void setReplaySmallIconURL(String replaySmalliconurl) {
		this.replaySmallIconURL = replaySmalliconurl;
	}
	public String getReplyID() {
		return replyID;
	}
	public void setReplyID(String replyid) {
		this.replyID = replyid;
	}
	public String getCommentary() {
		return commentary;
	}
	public void setCommentary(String commentary) {
		this.commentary = commentary;
	}
	public long getCmtts() {
		return cmtts;
	}
	public void setCmtts(long cmtts) {
		this.cmtts = cmtts;
	}
	public String getReplayUserID() {
		return replayUserID;
	}
	public void setReplayUserID(String replayUserID) {
		this.replayUserID = replayUserID;
	}
	
	public String getReplayName() {
		return replayName;
	}
	public void setReplayName(String replayName) {
		this.replayName = replayName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	
	public String getMsgText() {
		return msgText;
	}
	public void setMsgText(String msgtext) {
		this.msgText = msgtext;
	}
	public String getMsgMediaURL() {
		return msgMediaURL;
	}
	public void setMsgMediaURL(String msgmediaurl) {
		this.msgMediaURL = msgmediaurl;
	}
	/**
	 * Prints all eleven fields, including the two the constructor does not set, so those show as
	 * null when only the constructor was used.
	 */
	@Override
	public String toString() {
		return "HistoryMsg [userID=" + userID + ", replayUserID=" + replayUserID
				+ ", replayName=" + replayName + ", type=" + type + ", msgID="
				+ msgID + ", replaySmallIconURL=" + replaySmallIconURL
				+ ", replyID=" + replyID + ", commentary=" + commentary
				+ ", cmtts=" + cmtts + ", msgText=" + msgText
				+ ", msgMediaURL=" + msgMediaURL + "]";
	}

	
	
}
