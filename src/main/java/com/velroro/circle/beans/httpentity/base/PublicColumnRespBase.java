/*
 * Base for response bodies that carry the shared result, text and errno trio; PublishResp extends
 * it with its own fields. result is kept as the raw string, and getResult maps it to a boolean.
 * parse fills each field only when its key is present in the JSON object.
 */
package com.velroro.circle.beans.httpentity.base;

import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有发布朋友圈信息的响应体父类
 */
public class PublicColumnRespBase implements JSONUtil.JsonParsable, JSONResultVo{
	protected String result;
	protected String text;
	protected String errno;
	
	/**
	 * Case-sensitive match, so "SUCCESS", "failed" or a null result all give false.
	 */
	public boolean getResult() {
		return "success".equals(result);
	}

	public void setResult(boolean result) {
		// Writes back the same strings the server uses, so getResult returns the boolean just set.
		this.result = result ? "success" : "failed";
	}
	
	public void setResult(String result) {
		this.result = result;
	}

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getErrno() {
		return errno;
	}
	public void setErrno(String errno) {
		this.errno = errno;
	}

	@Override
	public String toString() {
		return "PublicColumnRespBase [result=" + result + ", text=" + text
				+ ", errno=" + errno + "]";
	}

	@Override
	public void parse(JSONObject data) throws JSONException {
		// Absent keys leave the previous field values in place, so parsing into a reused object
		// can keep stale values.
		if(data.has(ResponsePublicColumnItems.RESULT)){
			this.setResult(data.getString(ResponsePublicColumnItems.RESULT));
		}
		if(data.has(ResponsePublicColumnItems.TEXT)){
			this.setText(data.getString(ResponsePublicColumnItems.TEXT));
		}
		if(data.has(ResponsePublicColumnItems.ERRNO)){
			this.setErrno(data.getString(ResponsePublicColumnItems.ERRNO));
		}
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {
	}
}
