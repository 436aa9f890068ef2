/*
 * Parses the reply to a new-comments query: parse copies result, text and errno into the inherited
 * base fields and count and smallurl into its own. Each value is copied only when its key is
 * present. toJson writes nothing.
 */
package com.velroro.circle.beans.httpentity;

import com.velroro.circle.beans.httpentity.base.PublicColumnRespBase;

import org.json.JSONException;
import org.json.JSONObject;

public class InquiryNewCommentsResp extends PublicColumnRespBase{
	
	
	private String count;	/*新评论数*/

	private String smallurl;	/*有变化的圈消息用户小头像URL。客户端能获取这个值则需要刷新该用户小头像（仅针对此次请求有效），
	没有则不刷新。（此属性非必选）*/

	
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSmallurl() {
		return smallurl;
	}

	public void setSmallurl(String smallurl) {
		this.smallurl = smallurl;
	}

	@Override
	public String toString() {
		return "InquiryNewCommentsResp [count=" + count + ", smallurl="
				+ smallurl + ", result=" + result + ", text=" + text
				+ ", errno=" + errno + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		
		if (data.has("result")) {
			setResult(data.getString("result"));
		}
		

		if (data.has("text")) {
			setText(data.getString("text"));
		}
		

		if (data.has("errno")) {
			setErrno(data.getString("errno"));
		}
		
		// count is kept as the server's string; a missing key leaves it null, not zero, so any
		// numeric use of it has to handle null.
		if (data.has("count")) {
			setCount(data.getString("count"));
		}
		
		if (data.has("smallurl")) {
			setSmallurl(data.getString("smallurl"));
		}
		
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

	}

}
