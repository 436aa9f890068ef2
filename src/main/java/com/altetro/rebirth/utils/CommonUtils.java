/*
 * Small helpers: a network check that defers to Utils.isConnected, and a join of list items into
 * one string.
 */
package com.altetro.rebirth.utils;

import android.content.Context;

import java.util.List;

public class CommonUtils {

	public static boolean isNetworkAvailable(Context context) {
		return Utils.isConnected(context);
	}

	/** [1, 2, 3] 和 "," -> "1,2,3" */
	public static String listToString(List<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object o : list) {
				// The separator goes only between items, and a null or empty list gives "".
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}
}
