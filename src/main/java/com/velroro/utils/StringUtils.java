/*
 * Small string checks and formatting: whether a char is a CJK ideograph, whether text starts with
 * an http or https scheme, and turning a "##"-separated list into a list joined with "、".
 */
package com.velroro.utils;

import android.text.TextUtils;

public class StringUtils {

    /** True for a CJK ideograph. */
    public static boolean isChinese(char c) {
        // A char holds only BMP characters, so ideographs from supplementary blocks can never
        // match, and only these three blocks count.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    public static boolean isHttpUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * A "##"-terminated list (hobbies, topics: "a##b##") for display as "a、b"; empty instead of
     * null or the literal "null".
     */
    public static String parserString(String text) {
        // split drops trailing empty parts, so "a##b##" becomes ["a","b"] and then "a、b"; a
        // leading "##", as in "##a", keeps an empty first part, giving "、a".
        return TextUtils.isEmpty(text) || "null".equals(text) ? "" : TextUtils.join("、", text.split("##"));
    }
}
