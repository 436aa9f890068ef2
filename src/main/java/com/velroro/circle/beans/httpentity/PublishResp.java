/*
 * Holds the server's reply to publishing a message. parse copies the shared result, text and errno
 * keys plus the new message's msgid and msgts out of a JSON object. Each field is set only when
 * its key is present, so a missing key leaves that field null. toString prints all five values.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;
import com.velroro.circle.beans.httpentity.base.ResponsePublicColumnItems;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布朋友圈消息的响应体
 */
public class PublishResp extends PublicColumnRespBase{
	private String msgid;
	/**
	 * Boxed Long so that a reply without msgts stays distinguishable as null rather than reading
	 * as 0.
	 */
	private Long msgts;
	
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public Long getMsgts() {
		return msgts;
	}
	public void setMsgts(Long msgts) {
		this.msgts = msgts;
	}
	@Override
	public String toString() {
		return "PublishResp [msgid=" + msgid + ", msgts=" + msgts
				+ ", result=" + result + ", text=" + text + ", errno=" + errno
				+ "]";
	}
	@Override
	public void parse(JSONObject data) throws JSONException {
		// Stores result as the raw string; getResult later reports true only for exactly
		// "success".
		if(data.has(ResponsePublicColumnItems.RESULT)){
			this.setResult(data.getString(ResponsePublicColumnItems.RESULT));
		}
		if(data.has(ResponsePublicColumnItems.TEXT)){
			this.setText(data.getString(ResponsePublicColumnItems.TEXT));
		}
		if(data.has(ResponsePublicColumnItems.ERRNO)){
			this.setErrno(data.getString(ResponsePublicColumnItems.ERRNO));
		}
		if(data.has(ResponsePublicColumnItems.MSGID)){
			this.setMsgid(data.getString(ResponsePublicColumnItems.MSGID));
		}
		if(data.has(ResponsePublicColumnItems.MSGTS)){
			// getLong throws JSONException when the msgts value cannot be read as a number, which
			// aborts the rest of parse.
			this.setMsgts(data.getLong(ResponsePublicColumnItems.MSGTS));
		}
	}
	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
	}
}
