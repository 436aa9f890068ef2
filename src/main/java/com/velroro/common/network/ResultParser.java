/*
 * Defines how one JSON object is turned into a typed result; parsing may throw JSONException.
 */
package com.velroro.common.network;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a reply (or one item of a reply's list) into a result object. */
public interface ResultParser<T> {
    T parse(JSONObject json) throws JSONException;
}
