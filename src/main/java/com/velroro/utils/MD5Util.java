/*
 * Hashes UTF-8 text with MD5, or finishes a digest the caller has already fed, and gives the
 * 16-byte result as a 32-character lower-case hex string.
 */
package com.velroro.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex digits. */
public class MD5Util {

    public static String MD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 gives the same digest whatever the device's default charset; a
            // null text throws NullPointerException here.
            digest.update(text.getBytes(StandardCharsets.UTF_8));
            return getMD5(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run and is
            // turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Finishes the digest and returns it as hex. */
    public static String getMD5(MessageDigest digest) {
        StringBuilder sb = new StringBuilder();
        // digest() completes and resets the digest, so a digest passed in is used up by this call.
        for (byte b : digest.digest()) {
            // Masking makes the byte non-negative and %02x pads to two digits: byte -1 becomes
            // 255, giving "ff", and 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
