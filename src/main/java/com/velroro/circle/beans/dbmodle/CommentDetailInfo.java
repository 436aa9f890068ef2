/*
 * Data record for one comment on a message, with optional fields naming the comment and user it
 * replies to. It is a plain bean read and written through getter and setter pairs, printable
 * through toString, and Serializable with a fixed version ID. Value equality covers every field
 * declared here, and hashCode mixes exactly the same fields, so two records that compare equal
 * always hash alike when used in sets or as map keys.
 */
package com.velroro.circle.beans.dbmodle;

import com.velroro.core.db.modle.BaseDBModle;

import java.io.Serializable;

public class CommentDetailInfo extends BaseDBModle implements Serializable{

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable after fields are added
	 * or removed, instead of relying on a computed ID that changes with the class shape.
	 */
	private static final long serialVersionUID = 1L;
	
	private String msgID;
	private String commentID;
	private String commentUserID;
	private String commentName;
	private String commentSmallIconURL;
	private String commentText;
	
	/**
	 * The reply fields describe the comment being answered; the class places no rule on whether
	 * they are set, and null is handled by equals and hashCode.
	 */
	private String replyCommentID;
	private String replyUserID;
	private String replyName;
	
	/**
	 * Compared numerically in equals and folded into 32 bits in hashCode.
	 */
	private long commentCmtts;
	private int status;
	
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgid) {
		this.msgID = msgid;
	}
	public String getCommentID() {
		return commentID;
	}
	public void setCommentID(String commentid) {
		this.commentID = commentid;
	}
	public String getCommentUserID() {
		return commentUserID;
	}
	public void setCommentUserID(String commentUserID) {
		this.commentUserID = commentUserID;
	}
	public String getCommentName() {
		return commentName;
	}
	public void setCommentName(String commentName) {
		this.commentName = commentName;
	}
	public String getCommentSmallIconURL() {
		return commentSmallIconURL;
	}
	public void setCommentSmallIconURL(String commentSmalliconurl) {
		this.commentSmallIconURL = commentSmalliconurl;
	}
	public String getCommentText() {
		return commentText;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
	public String getReplyCommentID() {
		return replyCommentID;
	}
	public void setReplyCommentID(String replycommentid) {
		this.replyCommentID = replycommentid;
	}
	public String getReplyUserID() {
		return replyUserID;
	}
	public void setReplyUserID(String replyuserid) {
		this.replyUserID = replyuserid;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyname) {
		this.replyName = replyname;
	}
	public long getCommentCmtts() {
		return commentCmtts;
	}
	public void setCommentCmtts(long commentCmtts) {
		this.commentCmtts = commentCmtts;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * The output is labelled MsgDetailCommentInfo and lists every field declared here.
	 */
	@Override
	public String toString() {
		return "MsgDetailCommentInfo [msgid=" + msgID + ", commentid="
				+ commentID + ", commentUserid=" + commentUserID
				+ ", commentName=" + commentName + ", commentSmalliconurl="
				+ commentSmallIconURL + ", commentText=" + commentText
				+ ", replycommentid=" + replyCommentID + ", replyuserid="
				+ replyUserID + ", replyname=" + replyName + ", commentCmtts="
				+ commentCmtts + ", status=" + status + "]";
	}
	
	
	
	/**
	 * Standard 31-multiplier hash over the same eleven fields that equals checks; each null string
	 * contributes 0. Inherited BaseDBModle state is not consulted.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit value into an int by XORing its high and low halves; for example
		// 0x100000001 gives 1 ^ 1 = 0.
		result = prime * result + (int) (commentCmtts ^ (commentCmtts >>> 32));
		result = prime * result
				+ ((commentID == null) ? 0 : commentID.hashCode());
		result = prime * result
				+ ((commentName == null) ? 0 : commentName.hashCode());
		result = prime
				* result
				+ ((commentSmallIconURL == null) ? 0 : commentSmallIconURL
						.hashCode());
		result = prime * result
				+ ((commentText == null) ? 0 : commentText.hashCode());
		result = prime * result
				+ ((commentUserID == null) ? 0 : commentUserID.hashCode());
		result = prime * result + ((msgID == null) ? 0 : msgID.hashCode());
		result = prime * result
				+ ((replyCommentID == null) ? 0 : replyCommentID.hashCode());
		result = prime * result
				+ ((replyName == null) ? 0 : replyName.hashCode());
		// The ternary is written the other way round from the lines above, but it has the same
		// effect: null gives 0.
		result = prime * result
				+ ((replyUserID != null) ? replyUserID.hashCode() : 0);
		result = prime * result + status;
		return result;
	}
	
	
	
	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a
	 * CommentDetailInfo. It then compares the primitives with == and each string with null-safe
	 * equals, returning false at the first mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommentDetailInfo other = (CommentDetailInfo) obj;
		if (commentCmtts != other.commentCmtts)
			return false;
		if (commentID == null) {
			if (other.commentID != null)
				return false;
		} else if (!commentID.equals(other.commentID))
			return false;
		if (commentName == null) {
			if (other.commentName != null)
				return false;
		} else if (!commentName.equals(other.commentName))
			return false;
		if (commentSmallIconURL == null) {
			if (other.commentSmallIconURL != null)
				return false;
		} else if (!commentSmallIconURL.equals(other.commentSmallIconURL))
			return false;
		if (commentText == null) {
			if (other.commentText != null)
				return false;
		} else if (!commentText.equals(other.commentText))
			return false;
		if (commentUserID == null) {
			if (other.commentUserID != null)
				return false;
		} else if (!commentUserID.equals(other.commentUserID))
			return false;
		if (msgID == null) {
			if (other.msgID != null)
				return false;
		} else if (!msgID.equals(other.msgID))
			return false;
		if (replyCommentID == null) {
			if (other.replyCommentID != null)
				return false;
		} else if (!replyCommentID.equals(other.replyCommentID))
			return false;
		if (replyName == null) {
			if (other.replyName != null)
				return false;
		} else if (!replyName.equals(other.replyName))
			return false;
		if (replyUserID == null) {
			if (other.replyUserID != null)
				return false;
		} else if (!replyUserID.equals(other.replyUserID))
			return false;
		if (status != other.status)
			return false;
		return true;
	}

}
