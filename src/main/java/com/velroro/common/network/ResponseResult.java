/*
 * Holds the outcome of one request: status fields read from a JSON reply, the parsed payload, and
 * the key, URL, extra data and cache time of the request that produced it. parseJSON fills result,
 * text and errorNo; the network code then attaches resultData and request details through setters,
 * or sets result and text directly for failures.
 */
package com.velroro.common.network;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult {
	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";

	private int errorNo = 0;
	private Object resultData;

	private String requestKey;
	private Object requestExtData;
	private String requestUrl;

	private String result;
	private String text;
	private Date cacheTime;

	public ResponseResult() {
	}

	public ResponseResult(JSONObject jsonObj) throws JSONException {
		this.parseJSON(jsonObj);
	}

	public String getResult() {
		return result;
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

	/**
	 * Exact, case-sensitive match; a null result, as after a JSON parse failure, or an empty one
	 * from a missing key counts as failure.
	 */
	public boolean isSuccess() {
		return SUCCESS.equals(result);
	}

	@Override
	public String toString() {
		return "RequestResult [result=" + result + "errorNo=" + errorNo
				+ ", text=" + text + ", requestUrl=" + requestUrl
				+ ", requestKey=" + requestKey + ", cacheTime=" + cacheTime
				+ "]";
	}

	public void parseJSON(JSONObject jsonObj) throws JSONException {
		// optString and optInt do not throw: a missing "result" or "text" gives an empty string
		// and a missing "errno" gives 0.
		this.result = jsonObj.optString("result");
		this.text = jsonObj.optString("text");
		this.errorNo = jsonObj.optInt("errno");
	}

	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public Object getRequestExtData() {
		return requestExtData;
	}

	public void setRequestExtData(Object requestExtData) {
		this.requestExtData = requestExtData;
	}

	public Date getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(Date cacheTime) {
		this.cacheTime = cacheTime;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

}
