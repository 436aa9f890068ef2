/*
 * Reports whether external storage is mounted; only the MEDIA_MOUNTED state counts, so a read-only
 * mount returns false.
 */
package com.velroro.common.util;

import android.content.Context;
import android.os.Environment;

public class SdCardUtil {
	public static final String TAG = SdCardUtil.class.getSimpleName();
	public static boolean isSdCardMounted(Context inContext, boolean autoPopPrompt) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("no sdcard");
			return false;
		}
		return true;
	}
}
