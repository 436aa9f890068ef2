/*
 * Builds the request that asks how many new comments have arrived on the user's own circle
 * message. The constructor or setters fill the inherited credential fields (userid, telnumber,
 * pwd, TimeStamp, Signature) plus msgts and msgid. toJson writes them into the caller's
 * JSONObject, and parse reads nothing, so this type is only sent.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryNewCommentsReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable{

	/*
	msgid : 自己发表的圈消息ID */
	
	//所有格式字段都不能为空
	@NonNull
	private String msgts;
	@NonNull
	private String msgid;
	

	public InquiryNewCommentsReqe() {}
	
	public InquiryNewCommentsReqe(String userid, String telnumber,
			String pwd, String timeStamp, String signature, String msgts, String msgid){
		
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		this.TimeStamp = timeStamp;
		this.Signature = signature;
		this.msgts = msgts;
		this.msgid = msgid;
		
	}

	public String getMsgts() {
		return msgts;
	}

	public void setMsgts(String msgts) {
		this.msgts = msgts;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", telnumber="
				+ getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
				+ getTimeStamp() + ", Signature=" + getSignature()
				+ ", commentid=" + ", msgts="
				+ msgts + ", msgid=" + msgid + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {

	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

		// The five credential keys are always put; with org.json a null value drops the key
		// instead of writing null.
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());

			// msgid and msgts are added only when TextUtils.isEmpty is false, so both null and an
			// empty string leave the key out.
			if (!TextUtils.isEmpty(msgid)) {
				jsonObject.put("msgid", msgid);
			}
			
			if (!TextUtils.isEmpty(msgts)) {
				jsonObject.put("msgts", msgts);
			}
	}

}
