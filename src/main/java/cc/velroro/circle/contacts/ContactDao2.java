/*
 * Reads and rewrites the contact table reached through ContactProvider's content URI.
 * replaceContacts queues one delete over the whole URI, then one insert per CloudContact, and
 * submits them in a single applyBatch call to the authority taken from resources, so the old rows
 * are removed before the new ones go in. findByPhone queries the same URI by exact phone and maps
 * the first row back into a CloudContact. Both methods build a new ContactProvider only to get the
 * URI, whose cached value is static and so shared by every instance.
 */
package cc.velroro.circle.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.util.ContactUtils;

import java.util.ArrayList;

public final class ContactDao2 {

    /**
     * <p>替换联系人</p>
     *
     * @param context
     * @param contacts
     * @return 更新的记录数
     */
    public static int replaceContacts(Context context, CloudContact[] contacts) {


        // Counts queued inserts, not rows the batch reports; a null or empty array and a batch
        // that throws both end up returning 0 (e.g. 3 contacts give 3 on success, 0 on any
        // exception).
        int count = 0;
        try {
            Uri uri = new ContactProvider().getContentUri(context);
            ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
            // Built with no selection, so it targets every row under the URI; it is added first so
            // it runs before the inserts in the same batch.
            ContentProviderOperation delete = ContentProviderOperation.newDelete(uri).build();
            opList.add(delete);
            if (contacts != null) {
                for (CloudContact contact : contacts) {
                    ContentValues values = new ContentValues();
                    values.put("phone", contact.getPhoneNumber());
                    // A null or empty username is stored as SQL NULL rather than an empty string;
                    // the lookup key below follows the same rule.
                    if (TextUtils.isEmpty(contact.getUsername())) {
                        values.putNull("username");
                    } else {
                        values.put("username", contact.getUsername());
                    }
                    if (TextUtils.isEmpty(contact.getContactLookupKey())) {
                        values.putNull("lookupkey");
                    } else {
                        values.put("lookupkey", contact.getContactLookupKey());
                    }
                    String sortKey = contact.getSortKey();
                    values.put("sort_key", sortKey);
                    // The letter is derived from the sort key and stored in spellchar, the column
                    // ContactListHelper scans in sort modes 120 and 1.
                    String letter = ContactUtils.toSortLetter(sortKey);
                    values.put("spellchar", letter);
                    values.put("CONTACTID", contact.getContactId());

                    ContentProviderOperation insert = ContentProviderOperation.newInsert(uri).withValues(values).build();
                    opList.add(insert);
                    count++;
                }

            }
            // All operations go in one batch; if anything in it throws, the catch below sets count
            // to 0.
            context.getContentResolver().applyBatch(context.getString(R.id.authority_contact), opList);

        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }



    /**
     * Returns null when no row matches, the cursor is null, or the query throws; with duplicate
     * phones, which row is first is not fixed because sortOrder is null.
     */
    public static CloudContact findByPhone(Context context, String phoneNo) {
        Uri uri = new ContactProvider().getContentUri(context);
        String[] projection = null;
        String selection = "phone =?";
        String[] selectionArgs = {phoneNo};
        String sortOrder = null;
        CloudContact contact = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                CloudContact found = null;
                // Only the first matching row is read, and columns are located by name rather than
                // by projection order.
                if (cursor.moveToFirst()) {
                    int colPhone = cursor.getColumnIndex("phone");
                    int colUsername = cursor.getColumnIndex("username");
                    int colLookupkey = cursor.getColumnIndex("lookupkey");
                    int colSortkey = cursor.getColumnIndex("sort_key");
                    int colContactId = cursor.getColumnIndex("CONTACTID");
                    int colUserSpell = cursor.getColumnIndex("spellchar");

                    String phone = cursor.getString(colPhone);

                    found = new CloudContact();
                    found.setPhoneNumber(phone);
                    found.setUsername(cursor.getString(colUsername));
                    found.setContactLookupKey(cursor.getString(colLookupkey));
                    found.setSortKey(cursor.getString(colSortkey));
                    found.setUserSpell(cursor.getString(colUserSpell));
                    // A NULL CONTACTID is mapped to 0 explicitly.
                    found.setContactId(cursor.isNull(colContactId) ? 0 : cursor.getInt(colContactId));
                }
                // Closed and cleared on the normal path, so the finally block closes it only when
                // an exception stopped the read early.
                cursor.close();
                cursor = null;
                contact = found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }
}
