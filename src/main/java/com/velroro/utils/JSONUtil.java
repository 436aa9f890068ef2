/*
 * Turns beans that implement JsonParsable into JSONObjects or JSON text, and builds beans back
 * from text. Each bean fills or reads a JSONObject itself, so these methods only create the
 * object, hand it over and return the result.
 */
package com.velroro.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Maps beans that read and write themselves to and from JSON. */
public class JSONUtil {

    /** A bean that fills itself from a JSON object and writes its fields into one. */
    public interface JsonParsable {
        void parse(JSONObject json) throws JSONException;

        void toJson(JSONObject json) throws JSONException;
    }

    public static JSONObject toJsonObject(JsonParsable bean) throws JSONException {
        JSONObject json = new JSONObject();
        bean.toJson(json);
        return json;
    }

    public static String toJsonString(JsonParsable bean) throws JSONException {
        return toJsonObject(bean).toString();
    }

    /** Makes a new instance of type through its no-arg constructor and lets it parse the text. */
    public static <T> T parseString(Class<T> type, String text) throws Exception {
        // The type needs a no-arg constructor; reflection failures, and a ClassCastException on
        // the next line when the type isn't a JsonParsable, reach the caller as the declared
        // Exception, after the instance has already been built.
        T bean = type.getDeclaredConstructor().newInstance();
        ((JsonParsable) bean).parse(new JSONObject(text));
        return bean;
    }
}
