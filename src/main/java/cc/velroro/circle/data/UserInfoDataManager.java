/*
 * Reads and writes account profiles through the contact provider at the CloudNumberTable Uri,
 * never by opening the database, so ContactsTable's change notifications reach observers. Writes
 * upsert by user id. Reads match either the user id or the phone, using one argument bound twice,
 * and take only the first matching row. Every cursor is closed here after reading at most one row.
 */
package cc.velroro.circle.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.contacts.CloudNumberTable;

/**
 * The logged-in accounts' own profiles, one row per user id in TB_COULDNUMBER. A "number" names
 * the account by its user id or its phone.
 */
public final class UserInfoDataManager {
    /**
     * Both placeholders take the same value. When several rows match, the readers below use only
     * the first.
     */
    private static final String BY_NUMBER = "user_id = ? OR phone = ?";

    private static Uri uri(Context context) {
        return new CloudNumberTable().getContentUri(context);
    }

    public static void insertOrUpdateUserInfo(UserInfo info, Context context) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getIMSDKnumber());
        // cloudusernumber is also set to the user id, the same value as user_id.
        values.put("cloudusernumber", info.getIMSDKnumber());
        values.put("username", info.getName());
        values.put("phone", info.getPhonenum());
        values.put("gender", info.getGender());
        values.put("birthday", info.getBirthday());
        values.put("email", info.getEmail());
        values.put("qq", info.getQq());
        values.put("weibo", info.getWeibo());
        values.put("facebook", info.getFacebook());
        values.put("twitter", info.getTwitter());
        values.put("regions", info.getRegion());
        values.put("note", info.getNote());
        values.put("remark", info.getRemark());
        values.put("portraiturl", info.getPortrait_url());
        values.put("potraitthumbnailurl", info.getPortraitThumbnailUrl());
        values.put("viplevel", info.getVipLevel());
        String[] args = { info.getIMSDKnumber() };
        // update returns the number of changed rows. A result of 0 means no row has this user id
        // yet, e.g. on first login, so the same values are inserted.
        if (context.getContentResolver().update(uri(context), values, "user_id = ?", args) == 0) {
            context.getContentResolver().insert(uri(context), values);
        }
    }

    /** The thumbnail portrait of the account with this number; null when unknown. */
    public static String getPortraitUrl(Context context, String number) {
        // number is passed twice, once for each placeholder of BY_NUMBER.
        return readString(context, "potraitthumbnailurl", BY_NUMBER, new String[] { number, number });
    }

    public static String getPortraitUrlByUserId(Context context, String userId) {
        // Matches user_id only, unlike getPortraitUrl, so a phone number finds nothing here.
        return readString(context, "potraitthumbnailurl", "user_id = ?", new String[] { userId });
    }

    public static void updatePortraitUrl(Context context, String number, String portraitUrl, String thumbnailUrl) {
        ContentValues values = new ContentValues();
        values.put("portraiturl", portraitUrl);
        values.put("potraitthumbnailurl", thumbnailUrl);
        // Changes every row whose user id or phone equals number; the number of changed rows is
        // not returned.
        context.getContentResolver().update(uri(context), values, BY_NUMBER, new String[] { number, number });
    }

    public static UserInfo getUserInfoByPhonenum(String number, Context context) {
        // The null projection reads all columns, which the getColumnIndex lookups below rely on.
        Cursor c = context.getContentResolver().query(uri(context), null, BY_NUMBER, new String[] { number, number }, null);
        UserInfo info = null;
        if (c != null) {
            if (c.moveToFirst()) {
                info = new UserInfo();
                info.setIMSDKnumber(c.getString(c.getColumnIndex("user_id")));
                info.setName(c.getString(c.getColumnIndex("username")));
                info.setPhonenum(c.getString(c.getColumnIndex("phone")));
                info.setGender(c.getString(c.getColumnIndex("gender")));
                info.setBirthday(c.getString(c.getColumnIndex("birthday")));
                info.setEmail(c.getString(c.getColumnIndex("email")));
                info.setQq(c.getString(c.getColumnIndex("qq")));
                info.setWeibo(c.getString(c.getColumnIndex("weibo")));
                info.setFacebook(c.getString(c.getColumnIndex("facebook")));
                info.setTwitter(c.getString(c.getColumnIndex("twitter")));
                info.setRegion(c.getString(c.getColumnIndex("regions")));
                info.setNote(c.getString(c.getColumnIndex("note")));
                info.setRemark(c.getString(c.getColumnIndex("remark")));
                info.setPortrait_url(c.getString(c.getColumnIndex("portraiturl")));
                info.setPortrait_thumbnail_url(c.getString(c.getColumnIndex("potraitthumbnailurl")));
                info.setVipLevel(c.getInt(c.getColumnIndex("viplevel")));
            }
            // Closed whether or not a row matched; info stays null when none did.
            c.close();
        }
        return info;
    }

    /** Whether the user has filled in a name, a gender and a portrait. */
    public static boolean isCompeleInfo(String userId, Context context) {
        // Goes through the id-or-phone lookup, so a phone number works here as well as a user id.
        UserInfo info = getUserInfoByPhonenum(userId, context);
        // All three values must be non-empty, so a profile without a portrait thumbnail counts as
        // incomplete.
        return info != null && !TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(info.getGender())
                && !TextUtils.isEmpty(info.getPortraitThumbnailUrl());
    }

    private static String readString(Context context, String column, String selection, String[] args) {
        // Projects only the one requested column, so index 0 below is that column.
        Cursor c = context.getContentResolver().query(uri(context), new String[] { column }, selection, args, null);
        String value = null;
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }
}
