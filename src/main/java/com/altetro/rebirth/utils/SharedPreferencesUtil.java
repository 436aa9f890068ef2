/*
 * Wraps one private preferences file named "rebirth" behind a process-wide instance. Getters take
 * a default. Setters write with apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.altetro.rebirth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置 (一个文件, 单例)
 */
public class SharedPreferencesUtil {
	private static SharedPreferencesUtil instance;
	private final SharedPreferences sp;
	/** a new Application (each Robolectric test has its own) gets a new instance */
	private Context appContext;

	private SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("rebirth", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		// The instance is rebuilt when the application context changes, so a new Application never
		// reads through an older one's preferences object.
		if (instance == null || context.getApplicationContext() != instance.appContext) {
			instance = new SharedPreferencesUtil(context);
			// appContext is stored after construction but inside the same synchronized method, so
			// no other caller can see the new instance without it.
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	/** 没有时返回 "" */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	/** 没有时返回 0 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
