/*
 * Request body for fetching a user's cover image. Besides the caller's own inherited account and
 * signing fields, it carries the id and phone number of the user whose cover is wanted. toJson
 * writes all of them, and parse is empty.
 */
package com.velroro.circle.beans.httpentity;

import android.text.TextUtils;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询封面图片请求
 *
 */
public class GetCoverReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable {
	
	/**
	 * Optional: toJson adds targetUserid only when it is non-empty.
	 */
	private String targetUserid;
	private String targetTelnumber;

	public GetCoverReqe() {
	}

	public GetCoverReqe(String userid, String telnumber, String pwd, String timeStamp, String signature,
			String targetUserid, String targetTelnumber) {
		this.userid = userid;
		this.telnumber = telnumber;
		this.pwd = pwd;
		TimeStamp = timeStamp;
		Signature = signature;
		this.targetUserid = targetUserid;
		this.targetTelnumber = targetTelnumber;
	}

	public String getTargetUserid() {
		return targetUserid;
	}

	public void setTargetUserid(String targetUserid) {
		this.targetUserid = targetUserid;
	}

	public String getTargetTelnumber() {
		return targetTelnumber;
	}

	public void setTargetTelnumber(String targetTelnumber) {
		this.targetTelnumber = targetTelnumber;
	}

	@Override
	public String toString() {
		return "CommentReqe [userid=" + getUserid() + ", telnumber=" + getTelnumber() + ", pwd=" + getPwd() + ", TimeStamp="
				+ getTimeStamp() + ", Signature=" + getSignature() + ", commentid=" + ", targetTelnumber=" + targetTelnumber
				+ ", targetTelnumber=" + targetTelnumber + "]";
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
		// The target id is skipped when it is null or "", but targetTelnumber is always put, so a
		// request with no target id still sends the phone number. A null targetTelnumber is
		// dropped, since put with null removes the key.
		if(!TextUtils.isEmpty(targetUserid)){
			jsonObject.put("targetUserid", targetUserid);
		}
		jsonObject.put("targetTelnumber", targetTelnumber);
	}

}
