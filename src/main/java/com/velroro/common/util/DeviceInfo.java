/*
 * Static helpers that read the Wi-Fi MAC address and a device identifier from Android system
 * services, and pull an integer out of a key-value text by its position after the key.
 */
package com.velroro.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * 获取本地设备相关信息
 */
final public class DeviceInfo {
	
	private static final DecimalFormat amountFormat = new DecimalFormat("###,##0.00 ");

	//Mac地址
	public static String getMacAddress2(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		return info.getMacAddress();
	}

	//获取设备IMEI，取不到时使用 ANDROID_ID
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		// A null TelephonyManager or an empty IMEI both fall back to the ANDROID_ID setting, so
		// the result can still be null if that setting is absent.
		if (tm != null && !TextUtils.isEmpty(tm.getDeviceId())) {
			imei = tm.getDeviceId();
		} else {
			imei = Settings.Secure.getString(context.getContentResolver(), "android_id");
		}
		return imei;
	}

	/**
	 * Obtains the int value surrounded by the given key & split characters
	 * @param valueGroup a group of key-value mapping arrays
	 * @param key the string to be searched
	 * @param split splitter string
	 * @param defValue not used; 0 is returned when no value is found
	 * @return the parsed value, or 0
	 */
	public static int parseIntBetween(String valueGroup, String key, String split, int defValue) {
		String sValue = null;
		if (valueGroup != null && key != null) {
			int begPos = valueGroup.indexOf(key);
			if (begPos >= 0) {
				// Skips the key and the one separator character after it, so for "a=1;b=22" with
				// key "b" the value starts at index 6. The first occurrence of key is used, even
				// when it sits inside a longer key.
				begPos += key.length() + 1;
				if (begPos < valueGroup.length()) {
					int endPos = valueGroup.indexOf(split, begPos);
					// endPos can only be found at or after begPos, which is at least 1, so this
					// test means the splitter was found. Otherwise the rest of the string is
					// taken, which gives "22" in the example above.
					if (endPos > 0)
						sValue = valueGroup.substring(begPos, endPos).trim();
					else
						sValue = valueGroup.substring(begPos).trim();
				}
			}
		}

		int iVal = 0;
		if (sValue != null) {
			try {
				// Blank or non-numeric text, like a missing key or a key at the very end, leaves
				// 0.
				iVal = Integer.parseInt(sValue);
			} catch (Exception e) {
				// keep 0
			}
		}

		return iVal;
	}
}
