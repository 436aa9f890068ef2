/*
 * Builds time-stamped token strings and provides an MD5 hex helper. Both generators hash their
 * input plus the current millisecond time with MD5 and encrypt a value through DES.encrypt. They
 * return an empty string on empty input or on any exception.
 */
package com.altetro.rebirth.utils.encrypt;

import com.altetro.rebirth.utils.Utils;

import java.security.MessageDigest;

public class TokenUtil {
    /**
     * Appended to the first eight hex characters of the hash before encryption in
     * generateNewToken.
     */
    protected static String newtokeKey = "YOUR_TOKEN_KEY";

    /**
     * 生成token
     * @param token
     * @return
     */
    public static String generateNewToken(String token) {
        if (Utils.isEmpty(token)) {
            return "";
        }
        Long currentTimes = System.currentTimeMillis();
        String md5 = MD5(token + currentTimes).toString();
        try {
            String base64 = DES.encrypt(md5.substring(0, 8) + newtokeKey);
            // Example: token "abc" at time 1000 gives "abc-1000-" followed by the first 13
            // characters of the encrypted value. A shorter encrypted value makes substring throw,
            // and the catch returns "".
            return token + "-" + currentTimes + "-" + base64.substring(0, 13);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成token
     * @param url
     * @return
     */
    public static String generateToken(String url) {
        if (Utils.isEmpty(url)) {
            return "";
        }
        int index = url.lastIndexOf("/");
        if (index >= url.length()) {
            return "";
        }
        // Takes the text after the last slash, so "a/b/login" gives "login". With no slash
        // lastIndexOf is -1, so the whole url is used.
        String methodName = url.substring(url.lastIndexOf("/") + 1);
        Long currentTimes = System.currentTimeMillis();
        String md5 = MD5(methodName + currentTimes).toString();
        try {
            String base64 = DES.encrypt("" + currentTimes);
            // The result is the 32 hex characters of the hash followed directly by the encrypted
            // timestamp, with no separator.
            return md5 + base64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static final String MD5(final String ss) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that setting.
            byte[] btInput = ss.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each digest byte gives two lowercase hex digits, high nibble first. The byte is
                // widened to a signed int before >>>, so & 0xf keeps only the nibble: 0xAB gives
                // 'a' then 'b', and 16 digest bytes give 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
