/*
 * Request body for removing a laud from a message. The constructor fills the inherited account and
 * signing fields plus message id, name and laud id. toJson writes them, and parse reads nothing.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除赞请求
 *
 */
public class DelLaudReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable {
	@NonNull
	private String msgid;
	private String name;
	@NonNull
	private String laudid;

	public DelLaudReqe() {
	}

	public DelLaudReqe(String userid, String msgid, String telnumber,
			String pwd, String timeStamp, String signature, String name,
			String laudid) {
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.name = name;
		this.msgid = msgid;
		this.laudid = laudid;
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

	public String getLaudid() {
		return laudid;
	}

	public void setLaudid(String laudid) {
		this.laudid = laudid;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", msgid=" + msgid
				+ ", telnumber=" + getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
				+ getTimeStamp() + ", Signature=" + getSignature() + ", laudid=" + laudid
				+ ", name=" + name + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		// msgid is put unconditionally, alongside the five account and signing fields.
		jsonObject.put("msgid", msgid);
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
		// Only name is optional here: a null or empty name is left out.
		if (!TextUtils.isEmpty(name)) {
			jsonObject.put("name", name);
		}
		// laudid is always put: "" is sent as an empty string, while null removes the key.
		jsonObject.put("laudid", laudid);
	}

}
