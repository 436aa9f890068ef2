/*
 * Serializable record of one laud entry on a message: the laud's own ID, the user who gave it,
 * that user's name and small icon URL, and a cmtts long. It has plain getters and setters with no
 * validation, and toString prints all six fields under the label MsgDetailLaudInfo.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

import java.io.Serializable;

/**
 * Unlike CommentDetailInfo, this class overrides neither equals nor hashCode.
 */
public class LaudDetailInfo extends BaseDBModle implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when fields change.
	 */
	private static final long serialVersionUID = 1L;
	
	private String msgID;
	private String laudID;
	private String laudUserID;
	private String laudName;
	private String laudSmallIconURL;
	private long laudCmtts;
	
	
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgid) {
		this.msgID = msgid;
	}
	public String getLaudID() {
		return laudID;
	}
	public void setLaudID(String laudid) {
		this.laudID = laudid;
	}
	public String getLaudUserID() {
		return laudUserID;
	}
	public void setLaudUserID(String laudUserid) {
		this.laudUserID = laudUserid;
	}
	
	public String getLaudSmallIconURL() {
		return laudSmallIconURL;
	}
	public void setLaudSmallIconURL(String laudSmalliconurl) {
		this.laudSmallIconURL = laudSmalliconurl;
	}
	public String getLaudName() {
		return laudName;
	}
	public void setLaudName(String laudName) {
		this.laudName = laudName;
	}
	
	public long getLaudCmtts() {
		return laudCmtts;
	}
	public void setLaudCmtts(long laudCmtts) {
		this.laudCmtts = laudCmtts;
	}
	@Override
	public String toString() {
		return "MsgDetailLaudInfo [msgid=" + msgID + ", laudid="
				+ laudID + ", laudUserid=" + laudUserID
				+ ", laudSmalliconurl=" + laudSmallIconURL + ", laudName="
				+ laudName + ", laudCmtts=" + laudCmtts +"]";
	}

}
