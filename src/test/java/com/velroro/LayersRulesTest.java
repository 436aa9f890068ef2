/*
 * Checks the helpers that requests and stored data depend on, under Robolectric with a plain
 * Application: MD5Util digests, the JSONUtil round trip of a JsonParsable bean, DesCipher
 * encryption bound to its key, and PinyinUtil initials. Each test calls its helper directly and
 * compares the result with fixed values, so no test depends on another test or on app state.
 */
package com.velroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velroro.common.util.DesCipher;
import com.velroro.common.util.PinyinUtil;
import com.velroro.utils.JSONUtil;
import com.velroro.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the modules' requests and stored data rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayersRulesTest {

    /** A bean as the request classes write it: fields to JSON and back. */
    public static class Bean implements JSONUtil.JsonParsable {
        String name;
        int count;

        @Override
        public void parse(JSONObject json) throws JSONException {
            // getString and getInt throw JSONException when a key is missing, so toJson must write
            // both keys under exactly these names for the round trip to succeed.
            name = json.getString("name");
            count = json.getInt("count");
        }

        @Override
        public void toJson(JSONObject json) throws JSONException {
            json.put("name", name).put("count", count);
        }
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The expected digest starts with a zero, so this checks that leading zeros are kept and
        // the hex stays lowercase.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.MD5("a"));
        // the signature of a request: MD5 of userid#MD5(MD5(password))#timestamp
        String pwd = MD5Util.MD5(MD5Util.MD5("123456"));
        assertEquals("14e1b600b1fd579f47433b88e8d85291", pwd);
        // However long the signed text is, the digest is always 32 hex characters.
        assertEquals(32, MD5Util.MD5("u1#" + pwd + "#1700000000000").length());
    }

    @Test
    public void beanSurvivesJsonRoundTrip() throws Exception {
        Bean bean = new Bean();
        // A non-ASCII name checks that the characters survive the trip through toJsonString and
        // parseString unchanged.
        bean.name = "张三";
        bean.count = 3;
        Bean back = JSONUtil.parseString(Bean.class, JSONUtil.toJsonString(bean));
        assertEquals("张三", back.name);
        assertEquals(3, back.count);
    }

    @Test
    public void desRoundTripNeedsTheSameKey() {
        String secret = DesCipher.encrypt(DesCipher.getKey(), "{\"userid\":\"u1\"}");
        assertNotEquals("{\"userid\":\"u1\"}", secret);
        assertEquals("{\"userid\":\"u1\"}", DesCipher.decrypt(DesCipher.getKey(), secret));
        // A different 24-byte key must not recover the text: decrypt gives null rather than
        // throwing.
        assertNull(DesCipher.decrypt("another key of 24 bytes!", secret));
    }

    @Test
    public void pinyinInitialsKeepOtherCharacters() {
        // Chinese characters become lowercase initials, Latin letters are lowercased and digits
        // are kept, so 张三ABC1 gives zsabc1.
        assertEquals("zsabc1", PinyinUtil.toPinyinInitials("张三ABC1"));
    }
}
