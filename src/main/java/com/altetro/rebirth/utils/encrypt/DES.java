/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as single-line Base64. Both directions build a fresh Cipher from the same constant,
 * so only text made with this KEY decrypts.
 */
package com.altetro.rebirth.utils.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding, Base64 text; the key (first 8 bytes) doubles as the IV.
 */
public class DES {
	private static final String KEY = "YOUR_DES_KEY";

	public static String encrypt(String text) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec and the IV both read the key's first 8 bytes, so KEY must encode to at least
		// 8 UTF-8 bytes or this call throws.
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
				new IvParameterSpec(key, 0, 8));
		return cipher;
	}
}
