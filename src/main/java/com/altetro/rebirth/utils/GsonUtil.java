/*
 * Converts between JSON text and objects with Gson, building a new Gson on each call. It returns
 * an empty list or an empty string in place of null for empty input.
 */
package com.altetro.rebirth.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 将字符串或者对象转换成Json对象或者还原
 */
public class GsonUtil {

    /**
     * 字符串导对象
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    /**
     * 字符串转数组
     *
     * @param json
     * @param type
     * @param <T>
     * @return
     */
    public static <T> ArrayList<T> toArrayListfromJson(String json, Type type) {
        ArrayList<T> list = new ArrayList<>();
        // Empty JSON gives an empty list. If Gson returns null, for example for the text "null",
        // that is also turned into an empty list. type must describe an ArrayList of T, and the
        // cast is unchecked.
        if (Utils.isEmpty(json)) {
            return list;
        }
        Gson gson = new Gson();
        list = gson.fromJson(json, type);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static <T> String toJson(T obj) {
        if (obj == null) {
            // A null object gives "" rather than Gson's "null".
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> String fromListToJson(List<T> list) {
        // A null or empty list gives "" rather than "[]", so the receiver must treat "" as no
        // items.
        if (Utils.listIsNullOrEmpty(list)) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
