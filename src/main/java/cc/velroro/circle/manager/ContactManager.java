/*
 * Stores contacts of cloud accounts in the provider table reached through
 * ContactsUris.getBlockListUri. The cloudusernumber column scopes each row to one account, and a
 * contact is identified by its user_id together with that number. saveContact performs an upsert:
 * it gets the user ids already stored for the account from getUserIdsByCloudNumber, then updates
 * the matching row or inserts a new one. The lookups by user id or phone turn the first matching
 * row into a CloudContact, the has methods only count matches, and deleteContact removes one
 * account's row for a user.
 */
package cc.velroro.circle.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.contacts.ContactsUris;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; each call works directly on the provider, with no cached state between
 * calls.
 */
public final class ContactManager {

    /**
     * Writes one contact under the cloud account cloudNumber, updating its row when the user id is
     * already stored for that account and inserting otherwise. cloudContact must be non-null,
     * since its fields are read before any check. Provider failures during the write are printed,
     * not thrown.
     */
    public static void saveContact(Context context, CloudContact cloudContact, String cloudNumber) {
        ContentValues values = new ContentValues();
        // An empty username falls back to the phone number, so the name column is filled whenever
        // a phone number is known.
        if (TextUtils.isEmpty(cloudContact.getUsername())) {
            values.put("username", cloudContact.getPhoneNumber());
        } else {
            values.put("username", cloudContact.getUsername());
        }
        values.put("user_id", cloudContact.getUserId());
        values.put("phone", cloudContact.getPhoneNumber());
        values.put("cloudusernumber", cloudNumber);
        values.put("gender", cloudContact.getGender());
        values.put("regions", cloudContact.getRegion());
        values.put("potraitthumbnailurl", cloudContact.getThumbPortraitUrl());
        values.put("portraiturl", cloudContact.getPortraitUrl());
        values.put("note", cloudContact.getNote());

        // The ids come from every row under cloudNumber, and the membership test then picks update
        // or insert. For example, if the account already holds users 7 and 9, saving user 9
        // updates that row and saving user 12 adds a new one.
        List userIds = getUserIdsByCloudNumber(context, cloudNumber);
        String userId = cloudContact.getUserId();
        if (userIds.contains(userId)) {
            try {
                String[] updateArgs = new String[2];
                updateArgs[0] = cloudContact.getUserId();
                updateArgs[1] = cloudNumber;
                // The update touches only the row matching both user_id and cloudusernumber, so
                // the same user stored under another cloud account is left alone.
                context.getContentResolver().update(ContactsUris.getBlockListUri(context), values, "user_id =? AND cloudusernumber =?", updateArgs);
            } catch (Exception updateException) {
                updateException.printStackTrace();
            }
        } else {
            try {
                context.getContentResolver().insert(ContactsUris.getBlockListUri(context), values);
            } catch (Exception insertException) {
                insertException.printStackTrace();
            }
        }
    }

    /**
     * Lists the user_id of every row stored under cloudNumber. It returns an empty list when there
     * are no rows, but null when the provider gives no cursor or the query throws before the list
     * is made. A failure in the middle of the read returns the ids gathered so far.
     */
    public static List<String> getUserIdsByCloudNumber(Context context, String cloudNumber) {
        List userIds = null;

        String[] projection = new String[1];
        projection[0] = "user_id";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = cloudNumber;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ContactsUris.getBlockListUri(context), projection, "cloudusernumber = ?", selectionArgs, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("user_id");
                userIds = new ArrayList();
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(columnIndex);
                    userIds.add(userId);
                }
                // Closed here on the normal path; the finally block then finds it closed and does
                // nothing.
                cursor.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
            return userIds;
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return userIds;
    }

    /**
     * Reports whether a row exists for this user under this cloud account. A null userId or
     * cloudNumber answers false without querying, and any provider failure is printed and also
     * answers false.
     */
    public static boolean hasContact(Context context, String userId, String cloudNumber) {
        boolean exists = false;
        if ((userId == null) || (cloudNumber == null))
            return exists;
        String[] projection = new String[1];
        projection[0] = "user_id";
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = userId;
            selectionArgs[1] = cloudNumber;
            cursor = context.getContentResolver().query(ContactsUris.getBlockListUri(context), projection, "user_id = ? AND cloudusernumber = ?", selectionArgs, null);

            // Only the row count matters, so just the user_id column is projected; the finally
            // block closes the cursor after the return value is fixed.
            if ((cursor != null) && (cursor.getCount() > 0))
                exists = true;

            return exists;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            return exists;
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
    }

    /**
     * Same test as hasContact but keyed by phone. There is no null check before the query, so the
     * arguments reach the provider as given, and any failure is printed and answers false.
     */
    public static boolean hasContactByPhone(Context context, String phone, String cloudNumber) {
        boolean exists = false;
        String[] projection = new String[1];
        projection[0] = "user_id";
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = phone;
            selectionArgs[1] = cloudNumber;
            cursor = context.getContentResolver().query(ContactsUris.getBlockListUri(context), projection, "phone = ? AND cloudusernumber = ?", selectionArgs, null);

            if ((cursor != null) && (cursor.getCount() > 0))
                exists = true;

            return exists;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
            return exists;
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
    }

    /**
     * Builds a CloudContact from the first row matching phone and cloudNumber. It returns null for
     * an empty phone or cloudNumber, a null cursor or no match, and only the user id, name, phone
     * and the two portrait urls are filled.
     */
    public static CloudContact getContactByPhone(Context context, String phone, String cloudNumber) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        if (TextUtils.isEmpty(cloudNumber)) {
            return null;
        }
        CloudContact cloudContact = null;
        int count = 0;
        Cursor cursor = null;

        String[] projection = new String[5];
        projection[0] = "user_id";
        projection[1] = "username";
        projection[2] = "phone";
        projection[3] = "portraiturl";
        projection[4] = "potraitthumbnailurl";
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = phone;
            selectionArgs[1] = cloudNumber;
            cursor = context.getContentResolver().query(ContactsUris.getBlockListUri(context), projection, "phone = ? AND cloudusernumber = ?", selectionArgs, null);
            if (cursor != null) {
                int userIdIndex = cursor.getColumnIndex("user_id");
                int usernameIndex = cursor.getColumnIndex("username");
                cursor.getColumnIndex("phone");
                int thumbnailIndex = cursor.getColumnIndex("potraitthumbnailurl");
                // The portrait index reads the portraiturl column, separate from the thumbnail.
                int portraitIndex = cursor.getColumnIndex("portraiturl");
                count = cursor.getCount();
                // When several rows match, only the first one reached by moveToFirst is used.
                if (count > 0) {
                    cloudContact = new CloudContact();
                    cursor.moveToFirst();
                    String userId = cursor.getString(userIdIndex);
                    String username = cursor.getString(usernameIndex);
                    String thumbnailUrl = cursor.getString(thumbnailIndex);
                    String portraitUrl = cursor.getString(portraitIndex);

                    cloudContact.setUserId(userId);
                    cloudContact.setUsername(username);
                    // The phone number is taken from the argument rather than the row, since the
                    // row was selected by that same value.
                    cloudContact.setPhoneNumber(phone);
                    cloudContact.setThumbPortraitUrl(thumbnailUrl);
                    cloudContact.setPortraitUrl(portraitUrl);
                }
                cursor.close();

            }

            return cloudContact;
        } catch (Throwable throwable) {
            // After a failure, control falls through to the final return, which can hand back a
            // contact whose fields were only partly set.
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return cloudContact;
    }

    /**
     * Works like getContactByPhone but is keyed by user id and has no empty-argument checks. The
     * phone number is read from the row, and the method returns null when nothing matches.
     */
    public static CloudContact getContactByUserId(Context context, String userId, String cloudNumber) {
        Cursor cursor = null;
        CloudContact cloudContact = null;
        int count = 0;

        String[] projection = new String[5];
        projection[0] = "user_id";
        projection[1] = "username";
        projection[2] = "phone";
        projection[3] = "portraiturl";
        projection[4] = "potraitthumbnailurl";
        try {
            String[] selectionArgs = new String[2];
            selectionArgs[0] = userId;
            selectionArgs[1] = cloudNumber;
            cursor = context.getContentResolver().query(ContactsUris.getBlockListUri(context), projection, "user_id = ? AND cloudusernumber = ?", selectionArgs, null);
            if (cursor != null) {
                int userIdIndex = cursor.getColumnIndex("user_id");
                int usernameIndex = cursor.getColumnIndex("username");
                int phoneIndex = cursor.getColumnIndex("phone");
                int thumbnailIndex = cursor.getColumnIndex("potraitthumbnailurl");
                // As in getContactByPhone, the portrait index points at the portraiturl column.
                int portraitIndex = cursor.getColumnIndex("portraiturl");
                count = cursor.getCount();
                if (count > 0) {
                    cloudContact = new CloudContact();

                    cursor.moveToFirst();
                    String rowUserId = cursor.getString(userIdIndex);
                    String username = cursor.getString(usernameIndex);
                    String phone = cursor.getString(phoneIndex);
                    String thumbnailUrl = cursor.getString(thumbnailIndex);
                    String portraitUrl = cursor.getString(portraitIndex);
                    cloudContact.setUserId(rowUserId);
                    cloudContact.setUsername(username);
                    cloudContact.setPhoneNumber(phone);
                    cloudContact.setThumbPortraitUrl(thumbnailUrl);
                    cloudContact.setPortraitUrl(portraitUrl);

                }
                cursor.close();

            }

            return cloudContact;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        return cloudContact;
    }

    /**
     * Returns true when at least one row for this user and cloud account was removed; provider
     * exceptions are not caught, unlike in saveContact.
     */
    public static boolean deleteContact(Context context, String userId, String cloudNumber) {
        String[] deleteArgs = new String[2];
        deleteArgs[0] = userId;
        deleteArgs[1] = cloudNumber;
        int deleted = context.getContentResolver().delete(ContactsUris.getBlockListUri(context), "user_id = ? AND cloudusernumber = ?", deleteArgs);
        return deleted > 0;
    }
}
