/*
 * Reads PayInfo's public fields by reflection, in the order getFields returns them. One pass both
 * fills the JSON object and builds the text to be hashed.
 */
package com.altetro.rebirth.activity.payment;

import com.altetro.rebirth.activity.payment.bean.PayInfo;
import com.velroro.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Builds the payment request that APPayAssistEx.startPay takes: the order's fields (those with a
 * value, in PayInfo's order) and signMsg, the upper-case MD5 of "name=value&..." followed by the
 * merchant key. The key itself is not sent.
 */
public class PaaCreator {

    public static JSONObject randomPaa(PayInfo payInfo) {
        JSONObject paa = new JSONObject();
        StringBuilder src = new StringBuilder();
        try {
            for (Field field : PayInfo.class.getFields()) {
                String name = field.getName();
                Object value = field.get(payInfo);
                // key and signMsg never enter the JSON or the hashed text here. Null values and
                // values whose text is empty are dropped, while 0 or false are kept.
                if ("key".equals(name) || "signMsg".equals(name) || value == null || "".equals(value.toString())) {
                    continue;
                }
                paa.put(name, value);
                src.append(name).append('=').append(value).append('&');
            }
            // For fields a=1 and b=x the hashed text is a=1&b=x&key= followed by the key, because
            // each pair already ends in &.
            src.append("key=").append(payInfo.key);
            paa.put("signMsg", MD5Util.MD5(src.toString()).toUpperCase());
        } catch (IllegalAccessException | JSONException e) {
            // On failure the stack trace is printed and the object built so far is returned,
            // possibly without signMsg.
            e.printStackTrace();
        }
        return paa;
    }
}
