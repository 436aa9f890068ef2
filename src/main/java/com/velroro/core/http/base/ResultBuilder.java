package com.velroro.core.http.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http返回结果构造解析接口
 * 
 *
 * @param <T> the generic type
 */
public interface ResultBuilder<T> {
  /**
   * Converts a parsed response body into the result type.
   */
  public T createJSONResult(JSONObject json) throws JSONException;
}
