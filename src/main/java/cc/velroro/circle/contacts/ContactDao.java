/*
 * Keeps a contact table, reached through the content provider at ContactsUris.getCloudContactsUri,
 * in step with server data and serves lookups from it; each row is keyed by user_id and scoped to
 * an account number in cloudusernumber. An IDENTITY flag is 0 for account-bound rows and 1 for
 * rows written by insertLocalContact. saveContacts reconciles the table with a server list: it
 * deletes ids the server no longer sends, inserts or updates the rest with pinyin-derived sort
 * keys, then reloads CircleDataCache. Lookup methods open a cursor, copy the first or every
 * matching row into CloudContact objects, print and swallow any error, and close the cursor in
 * finally. The synchronized static methods share the class lock, so saveContacts,
 * insertLocalContact, deleteUnboundContact and refreshCachedRemark never overlap one another.
 */
package cc.velroro.circle.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.ContactUtils;
import com.velroro.common.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDao {

	@SuppressWarnings("unused")
	private static final String TAG = ContactDao.class.getName();

	

	/**
	 * Makes the table hold exactly the server's contacts for this account: ids stored locally but
	 * absent from contacts are deleted, then each server contact is inserted or updated. Holding
	 * the class lock keeps a concurrent insertLocalContact from slipping a row in between the
	 * delete and the upserts. remarksMap is keyed by system lookup key and only fills in missing
	 * remarks for the sort key. The cache reload at the end runs after every write, so readers of
	 * CircleDataCache see the new table.
	 */
	public synchronized static void saveContacts(Context context,String cloudusernumber,List<CloudContact> contacts,HashMap<String, String> remarksMap) {
	    
        // The local id list also takes rows whose cloudusernumber is the empty string, but the
        // delete built below removes only rows stamped with this account number.
        List<String> fromLocal = listUserIds(context,cloudusernumber);
        List<String> fromServer = new ArrayList<String>();
        
        if(fromLocal == null){
            fromLocal = new ArrayList<String>();
        }
        
        // fromServer mirrors contacts index by index, and the upsert loop below relies on that to
        // pair fromServer.get(i) with contacts.get(i).
        for (int i = 0; i < contacts.size(); i++) {
            fromServer.add(contacts.get(i).getUserId());
        }
        
		if(fromLocal != null){
		    StringBuilder sb = new StringBuilder();
		    // Collects every local id the server no longer lists as a quoted SQL literal. Example:
		    // local ids a, b and c with server id a give the text 'b','c'.
		    for (int i = 0; i < fromLocal.size(); i++) {
                if (!fromServer.contains(fromLocal.get(i))) {
                    if(sb.length() > 0){
                        sb.append(",");
                    }
                     // quotes are doubled so the id stays a SQL literal
                     sb.append("'").append(String.valueOf(fromLocal.get(i)).replace("'", "''")).append("'");
                }
            }
		    
		    // When nothing is stale the builder stays empty and no delete is issued. Otherwise the
		    // literal list is wrapped into an IN clause and limited to this account. Example:
		    // 'b','c' for account X becomes user_id IN ('b','c') AND  cloudusernumber = 'X'.
		    if(sb.length() > 0){
		        Uri uri = ContactsUris.getCloudContactsUri(context);
		        sb.append(")");
		        sb.insert(0, "user_id IN (");
		        
			    sb.append(" AND  cloudusernumber = '"+String.valueOf(cloudusernumber).replace("'", "''") +"'"); 
			    context.getContentResolver().delete(uri,sb.toString(), null);
		    }
		    
		}
		
		if (contacts != null && contacts.size() > 0) {
			listUserIds(context,cloudusernumber);
			for (int i = 0; i < fromServer.size(); i++) {
				CloudContact contact = contacts.get(i);
				ContentValues values = new ContentValues();
				// An empty username is replaced by the phone number in both the stored row and the
				// in-memory contact, so the remark fallback below also sees the phone number.
				if(TextUtils.isEmpty(contact.getUsername())){
					values.put("username", contact.getPhoneNumber());
					contact.setUsername(contact.getPhoneNumber());
				}else{
					values.put("username", contact.getUsername());
				}
				
				values.put("cloudusernumber", cloudusernumber);
				
				values.put("user_id", contact.getUserId());
				values.put("phone", contact.getPhoneNumber());
				values.put("lookupkey", contact.getContactLookupKey());
				// Rows written here always carry IDENTITY 0, the value the lookup methods filter
				// on.
				values.put("IDENTITY", 0);
				
				// Picks the text the sort key is built from: the contact's own remark, then the
				// remark stored for its lookup key in remarksMap, then the username, then the
				// phone number, stopping at the first non-empty one.
				String remark=contact.getRemark();
				if(TextUtils.isEmpty(remark)){
				    remark = remarksMap.get(contact.getContactLookupKey());
				}
				if(TextUtils.isEmpty(remark)){
				    remark = contact.getUsername();
				}
				
				if(TextUtils.isEmpty(remark)){
					remark = contact.getPhoneNumber();
				}
				// When PinyinUtil gives no initials, the text itself stands in. Example: a null
				// result for bob gives pinyin bob, sort key "bob bob" and spell char B.
				String pinyin = PinyinUtil.toPinyinInitials(remark);
				if(pinyin == null){
					pinyin = remark;
				}
				contact.setSortKey(pinyin+" "+remark);
                // An empty pinyin leaves the contact's existing spell char untouched, and that
                // older value is what gets stored in spellchar.
                if (!TextUtils.isEmpty(pinyin)){
                    contact.setUserSpell(""+Character.toUpperCase(pinyin.charAt(0)));
                }
				values.put("sort_key",contact.getSortKey());
				values.put("spellchar", contact.getUserSpell());
				
				values.put("CONTACTID", contact.getContactId());
				// The remark column receives the contact's own remark only; the fallback chain
				// above shapes just the sort key and spell char.
				values.put("remark", contact.getRemark());
				values.put("gender", contact.getGender());
				values.put("email", contact.getEmail());
				values.put("birthday", contact.getBirthday());
				values.put("qq", contact.getQq());
				values.put("weibo", contact.getSocialInsurance());
				values.put("facebook", contact.getFacebook());
				values.put("twitter", contact.getTwitter());
				values.put("regions", contact.getRegion());
				values.put("potraitthumbnailurl", contact.getThumbPortraitUrl());
				values.put("portraiturl", contact.getPortraitUrl());
				
				values.put("ALBUMID", contact.getAlbumId());
				values.put("ALBUM_UPDATE_DATE", contact.getAlbumUpdateTime());

			    // exists reports true when the id equals the account number, so the account's own
			    // id always takes the update path. Otherwise a row with IDENTITY 0 for this
			    // account decides between update and insert. A failed insert or update is printed
			    // and the loop moves on to the next contact.
			    if(!exists(context,fromServer.get(i),cloudusernumber)){
					try {
					    context.getContentResolver().insert(ContactsUris.getCloudContactsUri(context), values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
					    context.getContentResolver().update(ContactsUris.getCloudContactsUri(context),values,"user_id =? AND cloudusernumber =?", new String[]{contact.getUserId(),cloudusernumber});
				    } catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Runs even when contacts is empty, so the cache is rebuilt after a pure deletion.
		CircleDataCache.loadContacts(context, cloudusernumber);
	}
	
	/**
	 * Returns the first IDENTITY 0 row for this account whose lookupkey matches, or null when
	 * either argument is null, no row matches, or the query fails. The lookup key comes from the
	 * argument, not from the row. If a read throws after the object is created, the partly filled
	 * contact is returned.
	 */
	public static CloudContact findByLookupKey(Context context,
			String LookupKey,String cloudusernumber) {
		CloudContact contact = null;
		Cursor cursor = null;
		if (LookupKey == null || cloudusernumber == null) {
			return null;
		}

		String[] projection = { "_id", "user_id",
				"username", "CONTACTID",
				"spellchar", "regions", "note",
				"phone", "ALBUM_UPDATE_DATE","ALBUMID",
				"portraiturl", "potraitthumbnailurl","remark"};
		String selection = "IDENTITY = ? AND lookupkey= ? AND cloudusernumber =?";
		// IDENTITY is bound as the text 0, restricting the match to account-bound rows.
		String selectionArgs[] = { 0 + "", LookupKey ,cloudusernumber};
		try {
			cursor = context.getContentResolver().query(
			         ContactsUris.getCloudContactsUri(context),
					projection, selection, selectionArgs, null);

			if (cursor != null) {
				cursor.getColumnIndex("_id");
				int userIdColumn = cursor.getColumnIndex("user_id");
				int userNameColumn = cursor.getColumnIndex("username");
				int userSpellColumn = cursor.getColumnIndex("spellchar");
				int contact_IdColumn = cursor.getColumnIndex("CONTACTID");
				int PhoneColumn = cursor.getColumnIndex("phone");
				int NoteColumn = cursor.getColumnIndex("note");
				int RegionsColumn = cursor.getColumnIndex("regions");
				int PortraitColumn = cursor.getColumnIndex("portraiturl");

				int ThumPortraitColumn = cursor.getColumnIndex("potraitthumbnailurl");
				int RemarkColumn = cursor.getColumnIndex("remark");
				int albumIdColumn=cursor.getColumnIndex("ALBUMID");
				int albumUpdateTimeColumn=cursor.getColumnIndex("ALBUM_UPDATE_DATE");
				if (cursor.moveToFirst()) {
					contact = new CloudContact();
					String name = cursor.getString(userNameColumn);
					String userId = cursor.getString(userIdColumn);
					String userSpell = cursor.getString(userSpellColumn);
					int contactId = cursor.getInt(contact_IdColumn);
					String phone = cursor.getString(PhoneColumn);
					String note = cursor.getString(NoteColumn);
					String regions = cursor.getString(RegionsColumn);
					String potrait = cursor.getString(PortraitColumn);
					String thumportrait = cursor.getString(ThumPortraitColumn);
					String remark=cursor.getString(RemarkColumn);
					
					contact.setUserId(userId);
					contact.setContactLookupKey(LookupKey);
					contact.setUsername(name);
					contact.setUserSpell(userSpell);
					contact.setContactId(contactId);
					contact.setPhoneNumber(phone);
					contact.setNote(note);
					contact.setRegion(regions);
					contact.setPortraitUrl(potrait);
					contact.setThumbPortraitUrl(thumportrait);
					contact.setRemark(remark);
					contact.setAlbumId(cursor.getString(albumIdColumn));
					contact.setAlbumUpdateTime(cursor.getLong(albumUpdateTimeColumn));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return contact;
	}

/***
 * 通过手机号码查找好友信息，查找过程需要指定用户
 */
	public static CloudContact findContactByPhone(Context context, String phone, String cloudusernumber) {
	CloudContact contact = null;
	Cursor cursor = null;

	String[] projection = { "_id", "user_id",
	        "username", "CONTACTID",
	        "spellchar","lookupkey", "regions", "note",
	        "phone", "ALBUM_UPDATE_DATE","ALBUMID",
	        "portraiturl", "potraitthumbnailurl","remark"};
	String selection = "IDENTITY = ? AND phone= ? AND cloudusernumber =?";
	String selectionArgs[] = { 0 + "", phone ,cloudusernumber};
	try {
	    cursor = context.getContentResolver().query(
	            ContactsUris.getCloudContactsUri(context),
	            projection, selection, selectionArgs, null);

	    if (cursor != null) {
	        cursor.getColumnIndex("_id");
	        int userIdColumn = cursor.getColumnIndex("user_id");
	        int userNameColumn = cursor.getColumnIndex("username");
	        int userSpellColumn = cursor.getColumnIndex("spellchar");
	        int contact_IdColumn = cursor.getColumnIndex("CONTACTID");
	        int lookupKeyColumn=cursor.getColumnIndex("lookupkey");
	        int PhoneColumn = cursor.getColumnIndex("phone");
	        int NoteColumn = cursor.getColumnIndex("note");
	        int RegionsColumn = cursor.getColumnIndex("regions");
	        int PortraitColumn = cursor.getColumnIndex("portraiturl");

	        int ThumPortraitColumn = cursor.getColumnIndex("potraitthumbnailurl");
	        int RemarkColumn = cursor.getColumnIndex("remark");
	        int albumIdColumn=cursor.getColumnIndex("ALBUMID");
            int albumUpdateTimeColumn=cursor.getColumnIndex("ALBUM_UPDATE_DATE");
	        if (cursor.moveToFirst()) {
	            contact = new CloudContact();
	            String name = cursor.getString(userNameColumn);
	            String userId = cursor.getString(userIdColumn);
	            String userSpell = cursor.getString(userSpellColumn);
	            int contactId = cursor.getInt(contact_IdColumn);
	            String phoneNumber = cursor.getString(PhoneColumn);
	            String note = cursor.getString(NoteColumn);
	            String regions = cursor.getString(RegionsColumn);
	            String potrait = cursor.getString(PortraitColumn);
	            String thumportrait = cursor.getString(ThumPortraitColumn);
	            String remark=cursor.getString(RemarkColumn);
	            String lookupKey=cursor.getString(lookupKeyColumn);
	            contact.setUserId(userId);
	            contact.setContactLookupKey(lookupKey);
	            contact.setUsername(name);
	            contact.setUserSpell(userSpell);
	            contact.setContactId(contactId);
	            contact.setPhoneNumber(phoneNumber);
	            contact.setNote(note);
	            contact.setRegion(regions);
	            contact.setPortraitUrl(potrait);
	            contact.setThumbPortraitUrl(thumportrait);
	            contact.setRemark(remark);
	            contact.setAlbumId(cursor.getString(albumIdColumn));
                contact.setAlbumUpdateTime(cursor.getLong(albumUpdateTimeColumn));
	        }
	    }
	} catch (Throwable t) {
	    t.printStackTrace();
	} finally {
	    if(cursor !=null&&!cursor.isClosed()){
	        cursor.close();
	        cursor =null;
	    }
	}
	return contact;
}


	/**
	 * Pushes the display name for userId into CircleDataCache: the stored remark, else the system
	 * contact's name found by the row's lookup key, else the row's username. The last fallback is
	 * taken only when the value is still null, so an empty stored remark with no system contact
	 * stays empty. Nothing is cached when no IDENTITY 0 row exists for this account.
	 */
	private static synchronized void refreshCachedRemark(Context context, String userId, String cloudusernumber) {
        CloudContact contact = getContactByUserId(context, userId, cloudusernumber);
        if (contact != null) {
            String remark = contact.getRemark();
            if (TextUtils.isEmpty(remark)) {
              CloudContact cf = ContactUtils.getContactByLookup(context,contact.getContactLookupKey());
            	if(cf != null){
					remark = cf.getUsername();
            	}
				if(remark == null){
					remark = contact.getUsername();
            	}
            }
            CircleDataCache.setContactName(userId, remark);
        }
    }
	
	/**
	 * Returns every IDENTITY 0 contact of the account with the columns a list screen needs. The
	 * result is null if the cursor is null or the query throws before the list is made, and empty
	 * when no rows match.
	 */
	public static List<CloudContact> listContacts(Context context,String cloudusernumber) {
		Cursor cursor = null;
		List<CloudContact> contacts = null;
		String[] projection = { "_id", "user_id",
				"CONTACTID", "username", "lookupkey","remark","potraitthumbnailurl","spellchar" };
		try {
			String selection = "IDENTITY = ? AND cloudusernumber =?";
			String selectionArgs[] = { 0 + "",cloudusernumber };
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection, selection,
					selectionArgs, null);

			if (cursor != null) {
				cursor.getColumnIndex("_id");
				int lookupKeyColumn = cursor.getColumnIndex("lookupkey");
				int nameColumn = cursor.getColumnIndex("username");
				int spellColumn = cursor.getColumnIndex("spellchar");
				int contactIdColumn = cursor.getColumnIndex("CONTACTID");
				int user_idColumn = cursor.getColumnIndex("user_id");
				int user_remarkColumn = cursor.getColumnIndex("remark");
				int potraitColumn = cursor.getColumnIndex("potraitthumbnailurl");

				contacts = new ArrayList<CloudContact>();
				while (cursor.moveToNext()) {
					CloudContact c = new CloudContact();
					String name = cursor.getString(nameColumn);
					c.setUserId(cursor.getString(user_idColumn));
					c.setUsername(name);
					c.setContactLookupKey(cursor.getString(lookupKeyColumn));
					c.setUserSpell(cursor.getString(spellColumn));
					// A NULL CONTACTID is mapped to 0 explicitly rather than left to the cursor's
					// conversion.
					c.setContactId(cursor.isNull(contactIdColumn) ?0: cursor.getInt(contactIdColumn));
					c.setRemark(cursor.getString(user_remarkColumn));
					c.setThumbPortraitUrl(cursor.getString(potraitColumn));
					contacts.add(c);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return contacts;
	}
	
	/**
	 * Returns the username of every IDENTITY 0 row for the account, in provider order and with
	 * duplicates and nulls kept. The result is null when no cursor is obtained.
	 */
	public static List<String> listUsernames(Context context,String cloudusernumber) {
		Cursor cursor = null;
		List<String> usernames = null;
		String[] projection = { "username"};
		try {
			String selection = "IDENTITY = ? AND cloudusernumber =?";
			String selectionArgs[] = { 0 + "",cloudusernumber };
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection, selection,
					selectionArgs, null);

			if (cursor != null) {
				int nameColumn = cursor.getColumnIndex("username");
				usernames = new ArrayList<String>();
				while (cursor.moveToNext()) {
					String name = cursor.getString(nameColumn);
					usernames.add(name);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return usernames;
	}
	/**
	 * Collects user_id from rows whose cloudusernumber is this account or the empty string,
	 * whatever their IDENTITY. saveContacts uses this list to find stale ids.
	 */
	private static List<String> listUserIds(Context context,String cloudusernumber) {
		Cursor cursor = null;
		List<String> userIds = null;
		String[] projection = {"_id", "user_id" };
		try {
		    String[] selectionArgs = {cloudusernumber,""};
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context),
			        projection, 
			        "cloudusernumber =? OR cloudusernumber =?", 
                    selectionArgs, null);
			if (cursor != null) {
			    cursor.getColumnIndex("_id");
			    int userIdIndex = cursor.getColumnIndex("user_id");
				userIds = new ArrayList<String>();
				while (cursor.moveToNext()) {
				    String userId = cursor.getString(userIdIndex);
					userIds.add(userId);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return userIds;
	}

	/**
	 * Returns thumbnail URL, portrait URL and user id of every row in the table, with no account
	 * or IDENTITY filter, so one user id can appear once per matching row.
	 */
	public static List<CloudContact> listPortraits(Context context) {
		Cursor cursor = null;
		List<CloudContact> contacts = null;
		String[] projection = { "_id", "potraitthumbnailurl",
				"portraiturl", "user_id" };
		try {
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection, null, null,null);

			if (cursor != null) {
				int potraitThumbnailColumn = cursor.getColumnIndex("potraitthumbnailurl");
				int potraitColumn = cursor.getColumnIndex("portraiturl");
				int userIdColumn = cursor.getColumnIndex("user_id");
				contacts = new ArrayList<CloudContact>();
				while (cursor.moveToNext()) {
					String portraitThumbnail = cursor.getString(potraitThumbnailColumn);
					String uuid = cursor.getString(userIdColumn);
					String portait = cursor.getString(potraitColumn);
					CloudContact c = new CloudContact();
					c.setThumbPortraitUrl(portraitThumbnail);
					c.setPortraitUrl(portait);
					c.setUserId(uuid);
					contacts.add(c);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return contacts;
	}
	
	/**
	 * Answers whether an IDENTITY 0 row for this account and user id exists. Null arguments give
	 * false, and a query error is printed and also gives false. Only the first cursor row is
	 * needed.
	 */
	public static boolean exists(Context context, String uuid,String cloudusernumber) {
		Cursor cursor = null;
		boolean exists = false;
        if (uuid == null || cloudusernumber == null) {
    		return exists;
    	}
        // the account's own id always counts as present
        if (uuid.equals(cloudusernumber)) {
            return true;
        }
		
		String[] projection = { "_id", "user_id",
				"IDENTITY", "cloudusernumber" };

		try {
			String selection = "user_id = ? AND IDENTITY = ? AND cloudusernumber  =?";

			String selectionArgs[] = { uuid, 0 + "",cloudusernumber};

			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection, selection,
					selectionArgs, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					exists = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return exists;
	}
	
/**
 * 通过手机号码查询好友信息，需要指定用户信息
 */
	private static CloudContact findFriendByPhone(Context context, String phoneNumber,String cloudusernumber) {
		Cursor cursor = null;
		CloudContact contact = null;
		String[] projection = {"_id","username",  "CONTACTID",
				"spellchar", "regions", "note","phone","portraiturl",
                "potraitthumbnailurl","remark", "user_id" };
		try {
			String selection = "phone = ? AND IDENTITY = ? AND cloudusernumber  =?";
			String selectionArgs[] = { phoneNumber, "" + 0 ,cloudusernumber};
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection, selection,
					selectionArgs, null);

			if (cursor != null) {
				cursor.getColumnIndex("_id");
				int userNameCoulmnIndex = cursor.getColumnIndex("username");
				int userSpellCoulmnIndex = cursor.getColumnIndex("spellchar");
				int uuidCoulmnIndex = cursor.getColumnIndex("user_id");
				int contact_idCoulmnIndex = cursor.getColumnIndex("CONTACTID");
				int phoneCoulmnIndex = cursor.getColumnIndex("phone");
				int noteCoulmnIndex = cursor.getColumnIndex("note");
				int regionsCoulmnIndex = cursor.getColumnIndex("regions");
				int potraitCoulmnIndex = cursor.getColumnIndex("portraiturl");
				int thumbnailCoulmnIndex = cursor.getColumnIndex("potraitthumbnailurl");
				int remarkCoulmnIndex = cursor.getColumnIndex("remark");

				if (cursor.moveToNext()) {
					contact = new CloudContact();
					String name = cursor.getString(userNameCoulmnIndex);
					contact.setUserId(cursor.getString(uuidCoulmnIndex));
					contact.setUsername(name);
					contact.setPhoneNumber(phoneNumber);
					contact.setUserSpell(cursor.getString(userSpellCoulmnIndex));
					contact.setContactId(cursor.getInt(contact_idCoulmnIndex));
					contact.setPhoneNumber(cursor.getString(phoneCoulmnIndex));
					contact.setNote(cursor.getString(noteCoulmnIndex));
					contact.setRegion(cursor.getString(regionsCoulmnIndex));
					contact.setPortraitUrl(cursor.getString(potraitCoulmnIndex));
					contact.setThumbPortraitUrl(cursor.getString(thumbnailCoulmnIndex));
					contact.setRemark(cursor.getString(remarkCoulmnIndex));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return contact;
	}

	/**
	 * Resolves a name for a phone number by trying three sources in order: this table for the
	 * account, then ContactDao2.findByPhone, then the system contacts through ContactUtils. It
	 * returns the first username found, or null when no source has the number.
	 */
	public static String getDisplayName(Context context, String phone,String cloudusernumber){
		CloudContact contact = findFriendByPhone(context, phone,cloudusernumber);
		String displayName = null;
		if (contact != null) {
			displayName = contact.getUsername();
		} else {
			contact = ContactDao2.findByPhone(context, phone );
			if (contact != null) {
				displayName = contact.getUsername();
			}else{
				contact = ContactUtils.getContactByPhone(context, phone);
				if(contact != null){
					displayName = contact.getUsername();
				}
			}
		}
		return displayName;
	}
	
	/**
	 * Writes the remark to every row of this user under this account, whatever its IDENTITY. A
	 * null or empty remark is written as is and leaves sort_key and spellchar unchanged. Otherwise
	 * sort_key becomes the remark alone, unlike saveContacts, and spellchar its first pinyin
	 * initial. Example: remark Zed with no pinyin gives sort_key Zed and spellchar Z. The cache is
	 * refreshed only when at least one row changed.
	 */
	public static void updateRemark(final Context context,final String userId, String remark,String cloudusernumber) {
		ContentValues values = new ContentValues();
		try {
			values.put("remark", remark); 
			if(!TextUtils.isEmpty(remark) ){ 
				String pinyin = PinyinUtil.toPinyinInitials(remark);
				if(pinyin == null){
					pinyin = remark;
				}
				values.put("sort_key", remark); 
                if (!TextUtils.isEmpty(pinyin)){
                    values.put("spellchar", ""+Character.toUpperCase(pinyin.charAt(0)));
                } 
			} 
			String where = "user_id = ? AND cloudusernumber  =?";

			String[] selectionArgs = { userId ,cloudusernumber};

			int count = context.getContentResolver().update(
			        ContactsUris.getCloudContactsUri(context),
					values, where, selectionArgs);
			if (count > 0) { 
			    refreshCachedRemark(context, userId, cloudusernumber); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the first IDENTITY 0 row for the user under this account, including lookup key and
	 * album fields, or returns null when there is none.
	 */
	public static CloudContact getContactByUserId(Context context,
			String userId,String cloudusernumber) {
		CloudContact contact = null;
		Cursor cursor = null;

		String[] projection = { "_id", "user_id",
				"username", "CONTACTID",
				"spellchar", "regions", "note",
				"phone","lookupkey", "portraiturl", "ALBUM_UPDATE_DATE","ALBUMID",
				"potraitthumbnailurl","remark" };
		try {
			String selection = "user_id = ? AND IDENTITY = ? AND cloudusernumber  =?";
			String[] selectionArgs = { userId, "0" ,cloudusernumber};
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context),
					projection, selection, selectionArgs, null);

			if (cursor != null) {
				cursor.getColumnIndex("_id");
				int userIdCoulmnIndex = cursor.getColumnIndex("user_id");
				int userNameCoulmnIndex = cursor
						.getColumnIndex("username");
				int userSpellCoulmnIndex = cursor
						.getColumnIndex("spellchar");
				int contact_IdCoulmnIndex = cursor
						.getColumnIndex("CONTACTID");
				int phoneCoulmnIndex = cursor.getColumnIndex("phone");
				int noteCoulmnIndex = cursor.getColumnIndex("note");
				int regionsCoulmnIndex = cursor
						.getColumnIndex("regions");
		        int potraitCoulmnIndex = cursor.getColumnIndex("portraiturl");
			    int thumbnailCoulmnIndex = cursor.getColumnIndex("potraitthumbnailurl");
				int LookupKeyColumn = cursor.getColumnIndex("lookupkey");
				int remarkIndex=cursor.getColumnIndex("remark");
		        int albumIdColumn=cursor.getColumnIndex("ALBUMID");
		        int albumUpdateTimeColumn=cursor.getColumnIndex("ALBUM_UPDATE_DATE");
		        
				if (cursor.moveToNext()) {
					contact = new CloudContact();
					String name = cursor.getString(userNameCoulmnIndex);
					String rowUserId = cursor.getString(userIdCoulmnIndex);
					contact.setUserId(rowUserId);
					contact.setUsername(name);
					contact.setUserSpell(cursor.getString(userSpellCoulmnIndex));
					contact.setContactId(cursor.getInt(contact_IdCoulmnIndex));
					contact.setPhoneNumber(cursor.getString(phoneCoulmnIndex));
					contact.setNote(cursor.getString(noteCoulmnIndex));
					contact.setRegion(cursor.getString(regionsCoulmnIndex));
			        contact.setPortraitUrl(cursor.getString(potraitCoulmnIndex));
					contact.setThumbPortraitUrl(cursor.getString(thumbnailCoulmnIndex));
					contact.setContactLookupKey(cursor.getString(LookupKeyColumn));
					contact.setAlbumId(cursor.getString(albumIdColumn));
					contact.setAlbumUpdateTime(cursor.getLong(albumUpdateTimeColumn));
					contact.setRemark(cursor.getString(remarkIndex));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return contact;
	}
	
	/**
	 * 第一条
	 */
	public static CloudContact findContactByUserIdAny(Context context,
            String userId,String cloudusernumber) {
        CloudContact contact = null;
        Cursor cursor = null;

        String[] projection = { "_id", "user_id",
                "username", "CONTACTID",
                "spellchar", "regions", "note",
                "phone","lookupkey",
                "portraiturl", "potraitthumbnailurl","remark" };
        try {
            // Both placeholders take the same account number, so this matches the user's row for
            // this account whatever its IDENTITY.
            String selection = "user_id = ? AND  (cloudusernumber  =? OR cloudusernumber  =? ) ";

            String[] selectionArgs = { userId, cloudusernumber , cloudusernumber};
            cursor = context.getContentResolver().query(
                    ContactsUris.getCloudContactsUri(context),
                    projection, selection, selectionArgs, null);

            if (cursor != null) {
                cursor.getColumnIndex("_id");
                int userIdCoulmnIndex = cursor.getColumnIndex("user_id");
                int userNameCoulmnIndex = cursor
                        .getColumnIndex("username");
                int userSpellCoulmnIndex = cursor
                        .getColumnIndex("spellchar");
                int contact_IdCoulmnIndex = cursor
                        .getColumnIndex("CONTACTID");
                int phoneCoulmnIndex = cursor.getColumnIndex("phone");
                int noteCoulmnIndex = cursor.getColumnIndex("note");
                int regionsCoulmnIndex = cursor
                        .getColumnIndex("regions");
                int potraitCoulmnIndex = cursor.getColumnIndex("portraiturl");
                int thumbnailCoulmnIndex = cursor.getColumnIndex("potraitthumbnailurl");
                int LookupKeyColumn = cursor.getColumnIndex("lookupkey");
                int remarkIndex=cursor.getColumnIndex("remark");
                if (cursor.moveToNext()) {
                    contact = new CloudContact();
                    String name = cursor.getString(userNameCoulmnIndex);
                    String rowUserId = cursor.getString(userIdCoulmnIndex);
                    contact.setUserId(rowUserId);
                    contact.setUsername(name);
                    contact.setUserSpell(cursor.getString(userSpellCoulmnIndex));
                    contact.setContactId(cursor.getInt(contact_IdCoulmnIndex));
                    contact.setPhoneNumber(cursor.getString(phoneCoulmnIndex));
                    contact.setNote(cursor.getString(noteCoulmnIndex));
                    contact.setRegion(cursor.getString(regionsCoulmnIndex));
                    contact.setPortraitUrl(cursor.getString(potraitCoulmnIndex));
                    contact.setThumbPortraitUrl(cursor.getString(thumbnailCoulmnIndex));
                    contact.setContactLookupKey(cursor.getString(LookupKeyColumn));
                    contact.setRemark(cursor.getString(remarkIndex));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if(cursor !=null&&!cursor.isClosed()){
                cursor.close();
                cursor =null;
            }
        }
        return contact;
    }

	   
    /**
     * Searches every row of the user across all accounts. A row for this account ends the search;
     * a row for another account sets the result but the search goes on, so with no row for this
     * account the last row read wins. Each row prefers its thumbnail and falls back to the full
     * portrait when the thumbnail is null or empty. Example: another account's row with thumbnail
     * t1, then this account's row with an empty thumbnail and portrait p2, gives p2. A null
     * cloudusernumber throws on the first row, and null is returned.
     */
    public static String getPortraitUrl(Context context, String uuid,
            String cloudusernumber) {
        String portraitUrl = null;
        Cursor cursor = null;
        
        String[] projection = { "potraitthumbnailurl","cloudusernumber","portraiturl" };
        try {
            String selection = "user_id = ? ";
            String[] selectionArgs = { uuid, };
            cursor = context.getContentResolver().query(
                    ContactsUris.getCloudContactsUri(context),
                    projection, selection, selectionArgs, null);

            if (cursor != null) {
                int numberColumnIndex = cursor
                        .getColumnIndex("cloudusernumber");
                int potraitThumbnailCoulmnIndex = cursor
                        .getColumnIndex("potraitthumbnailurl");
                int potraitCoulmnIndex = cursor.getColumnIndex("portraiturl");
                // Puts the cursor before the first row so the loop starts at the first row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String number = cursor.getString(numberColumnIndex);
                    if(!(cloudusernumber.equals(number))) {
                        portraitUrl = cursor.getString(potraitThumbnailCoulmnIndex);
                        if(portraitUrl ==null || portraitUrl.isEmpty()){
                            portraitUrl=cursor.getString(potraitCoulmnIndex);
                        }
                        continue;
                    }
                    portraitUrl = cursor
                            .getString(potraitThumbnailCoulmnIndex);
                    if(portraitUrl ==null || portraitUrl.isEmpty()){
                        portraitUrl=cursor.getString(potraitCoulmnIndex);
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if(cursor !=null&&!cursor.isClosed()){
                cursor.close();
                cursor =null;
            }
        }
        return portraitUrl;
    }
	
	/**
	 * Returns true only when at least one row for the user and account was deleted. A provider
	 * error is printed and yields false.
	 */
	public static boolean deleteContact(Context context, String userId,String cloudusernumber) {
		try {
			int count = context.getContentResolver().delete(
			         ContactsUris.getCloudContactsUri(context),
					"user_id=? AND cloudusernumber =? ",
					new String[] { userId, cloudusernumber});
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes the user's rows whose cloudusernumber is the empty string, regardless of IDENTITY,
	 * and reports whether any were removed.
	 */
	private synchronized static boolean deleteUnboundContact(Context context, String userId) {
        try {
            int count = context.getContentResolver().delete(
                    ContactsUris.getCloudContactsUri(context),
                    "user_id=? AND cloudusernumber = ?",
                    new String[] { userId, ""});
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Reports whether any IDENTITY 1 row exists for the user in any account; only the first cursor
	 * row is examined.
	 */
	private static boolean hasLocalContact(Context context, String userId) {
		Cursor cursor = null;
		boolean hasLocalContact = false;
		String[] projection = {"_id" };
		String[] selectionArgs = { userId, 1 + "" };
		try {
			cursor = context.getContentResolver().query(
			        ContactsUris.getCloudContactsUri(context), projection,
					"user_id = ? AND IDENTITY = ?", selectionArgs, null);
			if (cursor != null) {
			    cursor.getColumnIndex("_id");
				while (cursor.moveToNext()) {
					hasLocalContact = true;
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(cursor !=null&&!cursor.isClosed()){
				cursor.close();
				cursor =null;
			}
		}
		return hasLocalContact;
	}

	/**
	 * Adds an IDENTITY 1 row for the contact unless an IDENTITY 0 row already exists for this
	 * account. An existing IDENTITY 1 row must first be removed by deleteUnboundContact, and the
	 * insert goes ahead only when that delete removed at least one row. The row gets no
	 * cloudusernumber, lookupkey or CONTACTID values. After a successful insert the user id and
	 * thumbnail URL go to CircleDataCache.setNickname, and true is returned.
	 */
	public synchronized static boolean insertLocalContact(Context context, CloudContact contact,String cloudusernumber) {
		boolean isOk = false;

        if(exists(context, contact.getUserId(), cloudusernumber)){
            return isOk;
        }
        
		if (hasLocalContact(context, contact.getUserId())) {
			if (deleteUnboundContact(context, contact.getUserId())) {
			} else {
				return isOk;
			}
		}
		ContentValues values = new ContentValues();
		
		// As in saveContacts, an empty username falls back to the phone number, but only in the
		// stored row; the passed contact is not changed.
		if (TextUtils.isEmpty(contact.getUsername())) {
			values.put("username", contact.getPhoneNumber());
		} else {
			values.put("username", contact.getUsername());
		}
		
		values.put("user_id", contact.getUserId());
		values.put("phone",contact.getPhoneNumber());
		values.put("potraitthumbnailurl", contact.getThumbPortraitUrl());
		values.put("portraiturl", contact.getPortraitUrl());
		values.put("note", contact.getNote());
		values.put("IDENTITY", 1);
		values.put("sort_key", contact.getSortKey());
		values.put("regions", contact.getRegion());
		values.put("spellchar", contact.getUserSpell());
        try {
            context.getContentResolver().insert(
                    ContactsUris.getCloudContactsUri(context), values);
            CircleDataCache.setNickname(contact.getUserId(), contact.getThumbPortraitUrl());
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return isOk;
	}

	/**
	 * Adds an IDENTITY 0 row bound to this account unless one already exists. An IDENTITY 1 row
	 * for the user triggers deleteContact for this account first, and the result of that delete
	 * does not stop the insert. This method is not synchronized, so it does not share the class
	 * lock with saveContacts.
	 */
	public static boolean insertCloudContact(Context context, CloudContact contact,String cloudusernumber) {
        boolean isOk = false;
        
        if(exists(context, contact.getUserId(), cloudusernumber)){
            return isOk;
        }
        
		if (hasLocalContact(context, contact.getUserId())) {
			deleteContact(context, contact.getUserId(),cloudusernumber);
		}
		ContentValues values = new ContentValues();
		
		if (TextUtils.isEmpty(contact.getUsername())) {
			values.put("username", contact.getPhoneNumber());
		} else {
			values.put("username", contact.getUsername());
		}
		// A sort key is derived only when none is set and a username exists, using the same
		// "initials space name" form as saveContacts. Example: username bob with no pinyin gives
		// sort key "bob bob" and spell char B. When a sort key is already set, the spell char is
		// stored as passed in.
		if(TextUtils.isEmpty(contact.getSortKey()) && !TextUtils.isEmpty(contact.getUsername())){
			String pinyin = PinyinUtil.toPinyinInitials(contact.getUsername());
			if(pinyin == null){
				pinyin = contact.getUsername();
			}
			contact.setSortKey(pinyin+" "+ contact.getUsername());
			if(!TextUtils.isEmpty(pinyin)){
				contact.setUserSpell(""+Character.toUpperCase(pinyin.charAt(0)));
			}
		}
		values.put("CONTACTID", contact.getContactId());
		values.put("user_id", contact.getUserId());
		// The phone number passes through ContactUtils.stripCountryPrefix before it is stored, and
		// the passed contact is updated with the stripped value.
		if(!TextUtils.isEmpty(contact.getPhoneNumber())){
            contact.setPhoneNumber(ContactUtils.stripCountryPrefix(contact.getPhoneNumber(), context));
        }
		values.put("phone", contact.getPhoneNumber());
		values.put("potraitthumbnailurl", contact.getThumbPortraitUrl()); 
		values.put("portraiturl", contact.getPortraitUrl()); 
		values.put("cloudusernumber",cloudusernumber);
		values.put("note", contact.getNote());
		values.put("IDENTITY", 0);
		values.put("sort_key", contact.getSortKey());
		values.put("spellchar", contact.getUserSpell());
		values.put("lookupkey", contact.getContactLookupKey());
		try {
		    context.getContentResolver().insert(
		            ContactsUris.getCloudContactsUri(context), values);
			CircleDataCache.setNickname(contact.getUserId(), contact.getThumbPortraitUrl());
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}



	/**
	 * Returns the display name for the user under this account: the row's remark when non-empty,
	 * else the system contact's name found by the row's lookup key, else the row's username. It
	 * returns null when either argument is empty, no IDENTITY 0 row matches, or the query fails.
	 */
	public static String resolveUsername(Context context, String uuid, String cloudusernumber){
			String username = null;
			Cursor cursor = null;

			if(TextUtils.isEmpty(cloudusernumber) || TextUtils.isEmpty(uuid)){
				return null;
			}

			String[] projection = {"_id", "user_id",
					"username", "lookupkey", "remark" };
			try {
				String selection = "user_id = ? AND IDENTITY = ? AND cloudusernumber  =?";
				String[] selectionArgs = { uuid, "0" ,cloudusernumber};
				cursor = context.getContentResolver().query(
				        ContactsUris.getCloudContactsUri(context),
						projection, selection, selectionArgs, null);

				if (cursor != null) {
					int userNameCoulmnIndex = cursor.getColumnIndex("username");
					int LookupKeyColumn = cursor.getColumnIndex("lookupkey");
					int remarkIndex = cursor.getColumnIndex("remark");
					if (cursor.moveToNext()) {
						String remarkName = cursor.getString(remarkIndex);
						// The system contact is consulted only when the remark is empty and a
						// lookup key is stored; a missing system contact, or one with an empty
						// name, falls back to the stored username.
						if(TextUtils.isEmpty(remarkName)){
							String lookupKey = cursor.getString(LookupKeyColumn);
							if(!TextUtils.isEmpty(lookupKey)){
								CloudContact contact = ContactUtils.getContactByLookup(context,lookupKey);
								if(contact != null && !TextUtils.isEmpty(contact.getUsername())){
									username = contact.getUsername();
								}else {
									username = cursor.getString(userNameCoulmnIndex);
								}
							}else {
								username = cursor.getString(userNameCoulmnIndex);
							}
						}else {
							username = remarkName;
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if(cursor !=null&&!cursor.isClosed()){
					cursor.close();
					cursor =null;
				}
			}
			return username;
	}
}
