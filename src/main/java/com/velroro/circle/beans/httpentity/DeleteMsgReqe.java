/*
 * Request body for deleting a message. The constructor fills the inherited account and signing
 * fields plus the message id, and toJson writes those six keys. parse is empty because the request
 * is only sent.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除说说请求
 *
 */
public class DeleteMsgReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable {
	@NonNull
	private String msgid;

	public DeleteMsgReqe() {
	}

	public DeleteMsgReqe(String userid, String msgid, String telnumber, String pwd, String timeStamp,
			String signature) {
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.msgid = msgid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", msgid=" + msgid + ", telnumber=" + getTelnumber() + ", pwd=" + getPwd()
				+ ", TimeStamp=" + getTimeStamp() + ", Signature=" + getSignature() + ", text=" + getText() + ", smalliconurl="
				+ getSmalliconurl() + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	}

	/**
	 * The inherited text and smalliconurl appear in toString but are not sent; only the message id
	 * and the account and signing fields go out.
	 */
	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("msgid", msgid);
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
	}
}
