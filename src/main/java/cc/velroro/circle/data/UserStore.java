/*
 * Stores each account as the JSON from User.toJson with its "PASSWORD" key removed, in one private
 * preferences file keyed by user number. A separate "last_user" entry names the latest number.
 * saveUser writes both. getLastLoggedInUser reads back either a given number or, for null, the
 * number in "last_user".
 */
package cc.velroro.circle.data;

import android.content.Context;
import android.content.SharedPreferences;

import cc.velroro.circle.bo.User;

import org.json.JSONObject;

/**
 * The accounts that logged in on this device (without their passwords), by user number, and which
 * one was the last, so the login screen can offer it.
 */
public final class UserStore {
    private static final String LAST = "last_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cc_user_store", Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, User user, boolean last) {
        try {
            JSONObject json = new JSONObject();
            user.toJson(json);
            // Removed before storing, so the saved JSON holds no password.
            json.remove("PASSWORD");
            SharedPreferences.Editor editor = prefs(context).edit().putString(user.getUserNumber(), json.toString());
            // Only a true flag moves the pointer; otherwise the account is added or overwritten
            // without changing which one the login screen offers.
            if (last) {
                editor.putString(LAST, user.getUserNumber());
            }
            // Both keys go in one edit, so the account and the pointer are applied together.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored account with this number, or the last one for a null number; null when none. */
    public static User getLastLoggedInUser(Context context, String userNumber) {
        String number = userNumber != null ? userNumber : prefs(context).getString(LAST, null);
        // A null number and a number with no stored entry both end here as null, without parsing
        // anything.
        String json = number == null ? null : prefs(context).getString(number, null);
        if (json == null) {
            return null;
        }
        try {
            return new User(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
