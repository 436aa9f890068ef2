/*
 * Builds the request that loads a page of circle messages. The constructor or setters fill the
 * inherited credentials plus optype, msgts and msgid, and toJson writes them into the caller's
 * JSONObject; parse reads nothing. The accessors are named getOpType and getMsgID, but the JSON
 * keys stay lowercase: optype and msgid.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：加载朋友圈请求类
 */

public class LoadFCReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable{
	
	//所有格式字段都不能为空
	/*optype：0：下拉刷新,最新发送的数据；1：上滑一页
	msgts：时间戳
	msgid：朋友圈消息ID*/
	@NonNull
	private String optype;
	@NonNull
	private String msgts;
	private String msgid;
	

	public LoadFCReqe() {}
	
	public LoadFCReqe(String userid, String telnumber,
			String pwd, String timeStamp, String signature, String opType, String msgts, String msgID){
		
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		this.TimeStamp = timeStamp;
		this.Signature = signature;
		this.optype = opType;
		this.msgts = msgts;
		this.msgid = msgID;
		
	}

	public String getOpType() {
		return optype;
	}

	public void setOpType(String opType) {
		this.optype = opType;
	}

	public String getMsgts() {
		return msgts;
	}

	public void setMsgts(String msgts) {
		this.msgts = msgts;
	}

	public String getMsgID() {
		return msgid;
	}

	public void setMsgID(String msgID) {
		this.msgid = msgID;
	}

	@Override
	public void parse(JSONObject data) throws JSONException {

	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

		jsonObject.put("userid", getUserid());
		jsonObject.put("telnumber", getTelnumber());
		jsonObject.put("pwd", getPwd());
		jsonObject.put("TimeStamp", getTimeStamp());
		jsonObject.put("Signature", getSignature());
		// optype and msgts are always put alongside the credentials; if either is null, org.json
		// drops the key instead of writing null.
		jsonObject.put("optype", optype);
		jsonObject.put("msgts", msgts);

		// msgid is the only optional key here: null or an empty string omits it.
		if (!TextUtils.isEmpty(msgid)) {
			jsonObject.put("msgid", msgid);
		}
	}

}
