/*
 * Encrypts and decrypts bytes or text with a key string through one shared cipher routine. The
 * text overloads wrap the byte overloads in UTF-8 and Base64, and every failure comes back as
 * null.
 */
package com.velroro.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede, ECB, PKCS5 padding) over the first 24 bytes of a text key (zero-padded when
 * shorter). Texts go out as Base64. A failure answers null.
 */
public final class DesCipher {

    /** The app's storage key. */
    public static String getKey() {
        return KeyProvider.getKey();
    }

    public static byte[] encrypt(String key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(String key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    public static String encrypt(String key, String text) {
        byte[] out = encrypt(key, text.getBytes(StandardCharsets.UTF_8));
        return out == null ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String base64) {
        try {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is caught
            // below; a wrong key or broken padding comes back as null from run instead.
            byte[] out = decrypt(key, Base64.decode(base64, Base64.NO_WRAP));
            return out == null ? null : new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] run(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are cut or zero-filled to the 24 bytes DESede takes, so a
            // 10-byte key gets 14 zero bytes appended.
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            // PKCS5 pads to whole 8-byte blocks, so 13 bytes of text encrypt to 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
