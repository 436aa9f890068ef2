/*
 * Builds the request that asks for a user's icon and name. A caller sets requestid and the
 * inherited userid, by constructor or setters, and toJson writes both under the keys userid and
 * requestid. parse reads nothing, so this type is only sent.
 */
package com.velroro.circle.beans.httpentity;

import android.support.annotation.NonNull;

import com.velroro.circle.beans.httpentity.base.PublicColumnReqeBase;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserIconAndNameReqe extends PublicColumnReqeBase implements JSONUtil.JsonParsable{
	
	//所有格式字段都不能为空
	@NonNull
	private String requestid;
	
	public GetUserIconAndNameReqe(){
		
	}
	
	public GetUserIconAndNameReqe(String requestid, String userid){
		
		this.requestid = requestid;
		this.userid = userid;
		
	}

	public String getRequestid() {
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}

	@Override
	public String toString() {
		return "GetUserIconAndNameReqe [requestid=" + requestid + ", userid="
				+ userid + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
		
		// With org.json put, a null value removes the key, so a null id is left out of the body
		// rather than written as null.
		jsonObject.put("userid", userid);
		jsonObject.put("requestid", requestid);
		
	}
	

}
