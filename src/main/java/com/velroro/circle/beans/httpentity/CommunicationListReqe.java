/*
 * Request body for fetching the communication message list. The constructor fills the inherited
 * user, password and signing fields plus a message timestamp and an operation type, and toJson
 * writes them out. parse is empty since nothing is read back.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询通信消息列表请求
 *
 */
public class CommunicationListReqe extends PublicColumnReqeBase implements
		JSONUtil.JsonParsable {
	@NonNull
	private String opType;
	/**
	 * Held as a string and sent exactly as given, so the caller decides its format.
	 */
	@NonNull
	private String msgts;

	public CommunicationListReqe() {
	}

	public CommunicationListReqe(String userid, String pwd, String timeStamp,
			String signature, String msgts, String opType) {
		this.userid = userid;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.msgts = msgts;
		this.opType = opType;
	}

	public String getMsgts() {
		return msgts;
	}

	public void setMsgts(String msgts) {
		this.msgts = msgts;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", pwd=" + getPwd() + ", TimeStamp="
				+ getTimeStamp() + ", Signature=" + getSignature() + ", opType=" + opType
				+ ", commentid=, msgts=" + msgts + "]";
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("userid", getUserid());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
		jsonObject.put("msgts", msgts);
		// The key is all lower case (optype) even though the field is opType; telnumber, which
		// other requests send, is not written here.
		jsonObject.put("optype", opType);
	}

}
