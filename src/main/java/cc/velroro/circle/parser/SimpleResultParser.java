/*
 * Copies every top-level key whose value is a string, number or boolean into a map. Nested
 * objects, arrays and JSON null are dropped, which is why subclasses add their own parsed lists.
 */
package cc.velroro.circle.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The reply's flat fields by name: result, text, errno and whatever else it carries (userid...).
 */
public class SimpleResultParser extends JsonParser<Map<String, Object>> {
    @Override
    protected Map<String, Object> parse(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = json.get(key);
            // For example, {"result":"success","errno":0,"data":{},"x":null} gives only result and
            // errno; the null key reads as absent.
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray) && value != JSONObject.NULL) {
                map.put(key, value);
            }
        }
        return map;
    }
}
