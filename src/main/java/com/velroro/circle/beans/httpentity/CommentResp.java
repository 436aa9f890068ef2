/*
 * Response to posting a comment. parse copies the common result, text and errno fields plus the
 * new comment id and its time from the server's JSON; toJson writes nothing.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论说说返回结果
 *
 */
public class CommentResp extends PublicColumnRespBase {
	private String commentid;
	/**
	 * Boxed so that a reply without cmtts leaves it null rather than zero.
	 */
	private Long cmtts;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public Long getCmtts() {
		return cmtts;
	}

	public void setCmtts(Long cmtts) {
		this.cmtts = cmtts;
	}

	@Override
	public String toString() {
		return "CommentResp [commentid=" + commentid + ", cmtts=" + cmtts + ", result=" + result + ", text=" + text
				+ ", errno=" + errno + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		// Each key is read only if present, so a missing key leaves that field with whatever value
		// it already had.
		if (data.has("result")) {
			this.setResult(data.getString("result"));
		}
		if (data.has("text")) {
			this.setText(data.getString("text"));
		}
		if (data.has("errno")) {
			this.setErrno(data.getString("errno"));
		}
		if (data.has("commentid")) {
			this.setCommentid(data.getString("commentid"));
		}
		if (data.has("cmtts")) {
			this.setCmtts(data.getLong("cmtts"));
		}
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
	}
}
