/*
 * Stores long values in a private preferences file that every instance opens by the same name, so
 * all instances read and write the same values.
 */
package com.velroro.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the module's own preferences file. */
public class PreferencesUtil {
    private final SharedPreferences preferences;

    public PreferencesUtil(Context context) {
        // The name is fixed, so every PreferencesUtil sees the same stored keys.
        preferences = context.getSharedPreferences("velroro_utils", Context.MODE_PRIVATE);
    }

    public long get(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void put(String key, long value) {
        // apply writes to disk in the background, but the new value is visible to get at once.
        preferences.edit().putLong(key, value).apply();
    }
}
