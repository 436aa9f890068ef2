/*
 * Turns a JSON response root into a JSONResultVo by re-serializing it with toString and parsing
 * that text into the response class given to the constructor; any failure yields null.
 */
package com.velroro.circle.managers.http;

import com.velroro.core.http.custom.JSONResultBuilder;
import com.velroro.core.http.custom.JSONResultVo;
import com.velroro.utils.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ResultBuilder<T> implements JSONResultBuilder {
    private Class<?> responseClass;

    public ResultBuilder(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public   JSONResultVo createJSONResult(JSONObject root)
            throws JSONException {
        try {
            // The created instance is discarded; if responseClass cannot be instantiated, the
            // exception is caught below and null is returned.
            responseClass.newInstance();
            return (JSONResultVo) JSONUtil.parseString(this.responseClass,
                    root.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
