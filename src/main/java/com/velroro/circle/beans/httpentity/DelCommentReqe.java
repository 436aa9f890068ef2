/*
 * Request body for deleting a comment. The constructor fills the inherited account and signing
 * fields plus the message id, a name and the comment id. toJson sends them, and parse is empty
 * because the request is never read back.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除评论请求
 *
 */
public class DelCommentReqe extends PublicColumnReqeBase implements
		JSONUtil.JsonParsable {
	@NonNull
	private String msgid;
	private String name;
	private String commentid;

	public DelCommentReqe() {
	}

	public DelCommentReqe(String userid, String msgid, String telnumber,
			String pwd, String timeStamp, String signature, String name,
			String commentid) {
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.name = name;
		this.msgid = msgid;
		this.commentid = commentid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", msgid=" + msgid
				+ ", telnumber=" + getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
				+ getTimeStamp() + ", Signature=" + getSignature() + ", commentid="
				+ commentid + ", name=" + name + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("msgid", msgid);
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
		// Name and comment id are added only when non-empty, because null and "" both omit the
		// key. A request without commentid therefore still carries only the message id and the
		// account and signing fields.
		if (!TextUtils.isEmpty(name)) {
			jsonObject.put("name", name);
		}
		if (!TextUtils.isEmpty(commentid)) {
			jsonObject.put("commentid", commentid);
		}
	}

}
