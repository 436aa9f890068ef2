/*
 * Offers generic contains, read, write and remove by key name over the default SharedPreferences,
 * the same store AppPreferences uses, so it can reach any key that class defines.
 */
package cc.velroro.circle.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

	private Context context;
	private SharedPreferences preferences = null;

	public PreferenceHelper(Context context) {
		this.context = context;
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
	}

	public final boolean hasKey(final String key) {
		return preferences.contains(key);
	}

	public final boolean removeKey(final String key) {
		// Commits synchronously and returns whether removal was saved.
		return preferences.edit().remove(key).commit();
	}

	public final int getInt(final String key, final int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public final String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public final boolean setString(final String key, final String value) {
		// commit() blocks until written and returns success, matching AppPreferences.
		return preferences.edit().putString(key, value).commit();
	}

}
