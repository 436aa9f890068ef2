/*
 * Request body for posting a comment on a message. The full constructor fills the inherited
 * account and signing fields plus the message id, text, name and icon. toJson then writes them
 * under the server's keys, while parse does nothing because the request is only sent.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论说说请求
 *
 */
public class CommentReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable {
	/**
	 * The annotation is a lint hint only; nothing at runtime rejects a null msgid, and toJson
	 * would then drop the key, since JSONObject.put with a null value removes it.
	 */
	@NonNull
	protected String msgid;
	protected String name;

	public CommentReqe() {
	}

	public CommentReqe(String userid, String msgid, String telnumber, String pwd, String timeStamp, String signature,
			String text, String name, String smalliconurl) {
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.text = text;
		this.name = name;
		this.msgid = msgid;
		this.smalliconurl = smalliconurl;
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

	@NonNull
	@Override
	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", msgid=" + msgid + ", telnumber=" + getTelnumber() + ", pwd="
				+ getPwd() + ", TimeStamp=" + getTimeStamp() + ", Signature=" + getSignature() + ", text=" + getText()
				+ ", name=" + name + ", smalliconurl=" + getSmalliconurl() + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		// JSON keys are case-sensitive, so TimeStamp and Signature keep their capitals while every
		// other key is lower case.
		jsonObject.put("msgid", msgid);
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
		jsonObject.put("text", getText());
		// Name and icon are optional: TextUtils.isEmpty is true for both null and "", so either
		// case leaves the key out entirely.
		if (!TextUtils.isEmpty(name)) {
			jsonObject.put("name", name);
		}
		if (!TextUtils.isEmpty(getSmalliconurl())) {
			jsonObject.put("smalliconurl", getSmalliconurl());
		}
	}
}
