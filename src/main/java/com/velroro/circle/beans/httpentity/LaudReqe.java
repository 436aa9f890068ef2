/*
 * Builds the like request for one circle message. The constructor or setters fill the inherited
 * credentials and smalliconurl, plus msgid and the liker's name. toJson always writes msgid and
 * the credentials, and adds name and smalliconurl only when they are non-empty. parse reads
 * nothing, so this type is only sent.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LaudReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable{
	
	
	//所有格式字段都不能为空
	@NonNull
	private String msgid;
	private String name;	//点赞者昵称
	
	public LaudReqe() {}
	
	/**
	 * Argument order differs from the field order: msgid comes second, right after userid, and
	 * smalliconurl comes last, so positional arguments must follow this order.
	 */
	public LaudReqe(String userid, String msgid, String telnumber, String pwd, String timeStamp, 
			String signature , String name, String smalliconurl){
		
		
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		this.TimeStamp = timeStamp;
		this.Signature = signature;
		this.smalliconurl = smalliconurl;
		this.name = name;
		this.msgid = msgid;
		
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

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", msgid=" + msgid
				+ ", telnumber=" + getTelnumber() + ", pwd=" + getPwd()
				+ ", TimeStamp=" + getTimeStamp() + ", Signature="
				+ getSignature() + ", smalliconurl=" + getSmalliconurl()
				+ ", name=" + name + "]";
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

			// name and smalliconurl are optional: TextUtils.isEmpty treats null and an empty
			// string alike, so either one omits the key. msgid above is put unconditionally.
			if (!TextUtils.isEmpty(name)) {
				jsonObject.put("name", name);
			}
			
			if (!TextUtils.isEmpty(getSmalliconurl())) {
				jsonObject.put("smalliconurl", getSmalliconurl());
			}
	}

}
