package com.velroro.core.http.base;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ResponseResult.
 *
 * @ClassName: ResponseResult
 */
public class ResponseResult<T> {

  /** The Constant SUCCESS. */
  public static final String SUCCESS = "success";

  /** The Constant FAILED. */
  public static final String FAILED = "failed";

  /** The result. */
  private String result;

  /** The text. */
  private String text;

  /** The result data. */
  private Object resultData;

  /** The request key. */
  private String requestKey;

  /** The request url. */
  private String requestUrl;

  /** The request ext data. */
  private Object requestExtData;

  /** The cache time. */
  private Date cacheTime;

  /** The error no. */
  private int errorNo = 0;

  public ResponseResult() {
  }

  /**
   * Fields are filled from the JSON at construction time, so a JSONObject without these keys still
   * builds a result.
   */
  public ResponseResult(JSONObject json) throws JSONException {
    parseJSON(json);
  }

  /**
  * @return the result
  */
  public String getResult() {
    return result;
  }

  /**
  * @param result the result to set
  */
  public void setResult(String result) {
    this.result = result;
  }

  /**
  * @return the text
  */
  public String getText() {
    return text;
  }

  /**
  * @param text the text to set
  */
  public void setText(String text) {
    this.text = text;
  }


  /**
   * Only the exact, case-sensitive value "success" counts; a missing result parses to an empty
   * string and fails.
   */
  public boolean isSuccess() {
    return SUCCESS.equals(result);
  }


  @Override
  public String toString() {
    // The label reads RequestResult and has no separator before errorNo; anything parsing this
    // text depends on that exact form.
    return "RequestResult [result=" + result + "errorNo=" + errorNo + ", text=" + text
        + ", requestUrl=" + requestUrl + ", requestKey=" + requestKey
        + ", cacheTime=" + cacheTime
        + "]";
  }

  /**
   * Missing keys do not throw: optString yields an empty string and optInt yields 0 for errno.
   * resultData, requestKey, requestUrl, requestExtData and cacheTime are left unchanged.
   */
  public void parseJSON(JSONObject json) throws JSONException {
    result = json.optString("result");
    text = json.optString("text");
    errorNo = json.optInt("errno");
  }

  /**
   * Gets the result data.
   *
   * @return the result data
   */
  @SuppressWarnings("unchecked")
  public T getResultData() {
    return (T) resultData;
  }

  /**
   * Sets the result data.
   *
   * @param resultData the new result data
   */
  public void setResultData(Object resultData) {
    this.resultData = resultData;
  }

  /**
   * Gets the request key.
   *
   * @return the request key
   */
  public String getRequestKey() {
    return requestKey;
  }

  /**
   * Sets the request key.
   *
   * @param requestKey the new request key
   */
  public void setRequestKey(String requestKey) {
    this.requestKey = requestKey;
  }

  /**
   * Gets the request url.
   *
   * @return the request url
   */
  public String getRequestUrl() {
    return requestUrl;
  }

  /**
   * Sets the request url.
   *
   * @param requestUrl the new request url
   */
  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  /**
   * Gets the request ext data.
   *
   * @return the request ext data
   */
  public Object getRequestExtData() {
    return requestExtData;
  }

  /**
   * Sets the request ext data.
   *
   * @param requestExtData the new request ext data
   */
  public void setRequestExtData(Object requestExtData) {
    this.requestExtData = requestExtData;
  }

  /**
   * Gets the cache time.
   *
   * @return the cache time
   */
  public Date getCacheTime() {
    return cacheTime;
  }

  /**
   * Sets the cache time.
   *
   * @param cacheTime the new cache time
   */
  public void setCacheTime(Date cacheTime) {
    this.cacheTime = cacheTime;
  }

  /**
   * Gets the error no.
   *
   * @return the error no
   */
  public int getErrorNo() {
    return errorNo;
  }

  /**
   * Sets the error no.
   *
   * @param errorNo the new error no
   */
  public void setErrorNo(int errorNo) {
    this.errorNo = errorNo;
  }



}
