/*
 * Checks that DES encryption is repeatable and reversible, and that TokenUtil builds a token from
 * the given token, the current time and a signature made from MD5 and DES.
 */
package com.altetro.rebirth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.altetro.rebirth.utils.encrypt.DES;
import com.altetro.rebirth.utils.encrypt.TokenUtil;

import org.junit.Test;

/** Every request is signed with TokenUtil's token, which rests on DES. */
public class TokenTest {

	@Test
	public void desRoundTripsAndPaymentKeyDecrypts() throws Exception {
		String plain = "支付key-0123456789abcdef";
		String cipher = DES.encrypt(plain);
		assertNotEquals(plain, cipher);
		// Encrypting the same text twice must give the same cipher text.
		assertEquals(cipher, DES.encrypt(plain));
		assertEquals(plain, DES.decrypt(cipher));
	}

	@Test
	public void newTokenIsTokenTimeAndSignature() throws Exception {
		String token = TokenUtil.generateNewToken("abc123");
		// Three dash-separated parts: the given token, the time in milliseconds, and the
		// signature.
		String[] parts = token.split("-");
		assertEquals(3, parts.length);
		assertEquals("abc123", parts[0]);
		long time = Long.parseLong(parts[1]);
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
		String md5 = TokenUtil.MD5("abc123" + time);
		// The signature is the DES encryption of the first 8 MD5 characters of token plus time,
		// joined with the key, then cut to 13 characters.
		assertEquals(DES.encrypt(md5.substring(0, 8) + "YOUR_TOKEN_KEY").substring(0, 13), parts[2]);
		// An empty token yields an empty string instead of a signed token.
		assertEquals("", TokenUtil.generateNewToken(""));
	}
}
