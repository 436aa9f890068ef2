/*
 * Base entity whose parse and toJson both return null unless a subclass overrides them.
 */
package com.velroro.core.db.modle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库实体基类
 */
public class BaseDBModle {

    public BaseDBModle parse(JSONObject json) throws JSONException {
        return null;
    }

    public JSONObject toJson(BaseDBModle modle) throws JSONException {
        return null;
    }
}
