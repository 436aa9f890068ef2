/*
 * Thin wrapper that passes info-level messages to android.util.Log.
 */
package com.altetro.rebirth.utils;

import android.util.Log;

public class LogUtil {

	
	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}
	
	
}
