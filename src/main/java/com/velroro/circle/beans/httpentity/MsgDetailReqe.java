/*
 * Request holding the credential fields inherited from PublicColumnReqeBase plus one msgid, which
 * toJson writes out as a flat JSON object.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情请求
 * 
 *
 */
public class MsgDetailReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable {
	
	@NonNull
	private String msgid;
	
	public MsgDetailReqe(){
		
	}
	
	/**
	 * msgid is the second argument but is assigned last; the other values go straight into
	 * inherited fields.
	 */
	public MsgDetailReqe(String userid,String msgid,String telnumber,String pwd,String timeStamp,String signature){
		
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		this.TimeStamp = timeStamp;
		this.Signature = signature;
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
		return "CommentReqe [userid=" + getUserid() 
				+ ", msgid=" + msgid 
				+ ", telnumber="+ getTelnumber() 
				+ ", pwd=" + getPwd() 
				+ ", TimeStamp=" + getTimeStamp()
				+ ", Signature=" + getSignature() 
				+ ", text=" + getText()
				+ ", smalliconurl="+ getSmalliconurl() + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
	
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		
		// JSONObject.put with a null value removes the key, so an unset msgid or credential is
		// left out. text and smalliconurl appear in toString but are not sent.
		jsonObject.put("msgid", msgid);
		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature",getSignature());
	}
}
