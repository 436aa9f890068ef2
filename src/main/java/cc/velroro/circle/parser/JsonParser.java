/*
 * Subclasses implement parse on a JSONObject. parseResponse guards against blank text first, and
 * isSuccess is the shared test of "result" against "success".
 */
package cc.velroro.circle.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server reply (JSON text) into the object a CircleRequest's caller expects.
 */
public abstract class JsonParser<T> {

    /** Null for an empty reply. */
    public T parseResponse(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        // Text that is not a JSON object throws JSONException to the caller rather than returning
        // null.
        return parse(new JSONObject(json));
    }

    protected abstract T parse(JSONObject json) throws JSONException;

    protected static boolean isSuccess(JSONObject json) {
        return "success".equals(json.optString("result"));
    }
}
