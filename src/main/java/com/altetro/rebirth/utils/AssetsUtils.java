/*
 * Reads an asset fully into memory in 4096-byte chunks and decodes it once.
 */
package com.altetro.rebirth.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {

	/** assets 下文件的文本 (UTF-8); 读不到返回 "" */
	public static String loadText(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			// Decoding the whole byte array at once keeps a UTF-8 character that is split across
			// two chunks intact.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
