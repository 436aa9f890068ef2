/*
 * Reads the device's contacts through the Android contacts content provider and rewrites phone
 * numbers into one international form. normalizePhone removes punctuation and adds "00" plus the
 * logged-in user's country code where a number has none. loadAllContacts, getPhoneInfosByLookup
 * and getPhoneNumbersByContactId pass every raw number through it, and stripCountryPrefix builds
 * on it. Provider sort keys are reduced to an uppercase A–Z letter or "#" for grouping. Most query
 * methods close their own cursor in a finally block, while queryPhoneContacts returns its open
 * cursor for the caller to close.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cc.velroro.circle.bean.CircleTag;
import cc.velroro.circle.bean.CloudContact;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.manager.LoginUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ContactUtils {
	private static final String TAG = ContactUtils.class.getName();

	/**
	 * Looks the number up through the provider's phone filter path and returns the contact_id of
	 * the first matching row. It returns 0 when nothing matches, when the query gives no cursor,
	 * or when any exception is thrown.
	 */
	public static long getContactIdByPhone(Context context, String phoneNumber) {
		long contactId = 0L;

		try {
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				contactId = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("contact_id")) : 0L;
				cursor.close();
			} else {
				contactId = 0L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contactId;
	}

	/**
	 * Removes punctuation from the number and converts it to international form
	 * with a "00" prefix, using the logged-in user's country code where needed.
	 * Returns null if the conversion fails.
	 */
	public static String normalizePhone(String phoneNumber, Context context) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		}

		String number;
		if (TextUtils.isEmpty(phoneNumber)) {
			number = "";
		} else {
			// Strips ASCII and full-width punctuation and the space, but not '+' or digits, so
			// "+44 20-7946" becomes "+44207946".
			number = Pattern.compile("[`~!@#$%^&*()=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026& amp;*\uff08\uff09\u2014\u2014_|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f-]")
					.matcher(phoneNumber).replaceAll("").trim();
		}

		if (number != null) {
			try {
				if (number.length() >= 2) {
					char first = number.charAt(0);
					char second = number.charAt(1);

					// A leading '+' is replaced by "00", so "+44207946" becomes "0044207946". A
					// number that already starts with "00" skips both branches and is kept as is.
					if (first == '+') {
						number = "00" + number.subSequence(1, number.length());
					} else if (first != '0' || second != '0') {
						// With no logged-in user the code stays empty, so the comparison below
						// matches and the result is just "00" + number.
						String code = "";
						User loginUser = LoginUserManager.getLoginedUser(new AndroidConfiguration(context));
						if (loginUser != null) {
							code = loginUser.getCode();
						}

						// Example with code "86": "13800000000" gives "13" against "86", a
						// mismatch, so the result is "008613800000000". "8613800000000" matches
						// and becomes "008613800000000". If the number is shorter than the code,
						// substring throws and the method returns null.
						if (!code.equals(number.substring(0, code.length()))) {
							number = "00" + code + stripLeadingZeros(number);
						} else {
							number = "00" + number;
						}
					}
				} else {
					// Single-character numbers skip the prefix check, so "5" becomes "00865" with
					// code "86", or "005" when no user is logged in.
					User loginUser = LoginUserManager.getLoginedUser(new AndroidConfiguration(context));
					number = "00" + (loginUser != null ? loginUser.getCode() : "") + stripLeadingZeros(number);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return number;
	}

	/**
	 * Normalizes the number like {@link #normalizePhone(String, Context)} and then
	 * drops the leading "00".
	 */
	public static String stripCountryPrefix(String phoneNumber, Context context) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		}

		String number;
		try {
			number = normalizePhone(phoneNumber, context);
			if (number.length() >= 2) {
				number = number.subSequence(2, number.length()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			number = "";
		}

		return number;
	}

	/**
	 * Removes every leading '0', so "0138" becomes "138". Null or empty input is returned
	 * unchanged.
	 */
	private static String stripLeadingZeros(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber.replaceFirst("^0+", "");
		}

		return phoneNumber;
	}

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Uses the same filter and localized sort_key order as loadAllContacts. The returned cursor
	 * may be null, and a non-null one is left open for the caller to close.
	 */
	public static Cursor queryPhoneContacts(Context context) {
		String[] projection = { "_id", "display_name", "data1", "lookup", "contact_id", "sort_key" };

		return context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				"((display_name NOTNULL) AND  (display_name != '') AND  (data1 != ''))",
				null, "sort_key COLLATE LOCALIZED ASC");
	}

	/**
	 * Builds one CloudContact per phone row, so a contact with two numbers appears twice. It
	 * returns null when the query gives no cursor. Only PatternSyntaxException is caught; any
	 * other exception propagates after the finally block closes the cursor.
	 */
	public static List<CloudContact> loadAllContacts(Context context) {
		List<CloudContact> contacts = null;
		Cursor phoneCursor = null;

		String[] projection = { "_id", "contact_id", "display_name", "data1", "lookup", "sort_key" };

		try {
			phoneCursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection,
					"((display_name NOTNULL) AND  (display_name != '') AND  (data1 != ''))",
					null, "sort_key COLLATE LOCALIZED ASC");

			if (phoneCursor != null) {
				contacts = new ArrayList<CloudContact>();

				phoneCursor.getColumnIndex("_id");
				int username = phoneCursor.getColumnIndex("display_name");
				int phoneNumber = phoneCursor.getColumnIndex("data1");
				int contactLookupKey = phoneCursor.getColumnIndex("lookup");
				int contactId = phoneCursor.getColumnIndex("contact_id");
				int sortKey = phoneCursor.getColumnIndex("sort_key");

				while (phoneCursor.moveToNext()) {
					String name = phoneCursor.getString(username);
					String number = phoneCursor.getString(phoneNumber);
					String sortLetter = phoneCursor.getString(sortKey);
					int _contactId = phoneCursor.getInt(contactId);

					// Rows without a number or sort key are dropped. The selection already
					// excludes null display names, which is why name.trim() below can run without
					// a null check.
					if (TextUtils.isEmpty(number) || TextUtils.isEmpty(sortLetter)) {
						continue;
					}
					name = name.trim();

					number = ContactUtils.normalizePhone(number, context);

					try {
						// Drops numbers that still contain non-digits after normalization. A null
						// from normalizePhone makes isDigitsOnly throw, and that row is skipped
						// through the catch.
						if (!TextUtils.isDigitsOnly(number)) {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					CloudContact contact = new CloudContact();
					contact.setUsername(name);
					contact.setPhoneNumber(number);
					contact.setContactId(_contactId);
					contact.setContactLookupKey(phoneCursor.getString(contactLookupKey));
					contact.setSortKey(sortLetter);
					// The region is the single grouping letter derived from the sort key, for
					// example "Z" for "zhang san".
					contact.setRegion(toSortLetter(sortLetter));

					contacts.add(contact);
				}

				phoneCursor.close();
			}
		} catch (PatternSyntaxException exp) {
			exp.printStackTrace();
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}

		return contacts;
	}

	/**
	 * Takes the first character of the key in upper case and keeps it only if it falls in A–Z. For
	 * example, "li" gives "L", while a key starting with a digit or a non-Latin character gives
	 * "#", as does an empty or null key.
	 */
	public static String toSortLetter(String sortKey) {
		if (TextUtils.isEmpty(sortKey)) {
			return "#";
		}

		String letter = sortKey.substring(0, 1).toUpperCase();
		char sortChar = letter.charAt(0);

		if (sortChar >= 'A' && sortChar <= 'Z') {
			return String.valueOf(sortChar);
		}

		return "#";
	}

	public static String getSortLetter(Cursor cursor, int columnIndex) {
		String sortKey = cursor.getString(columnIndex);

		return toSortLetter(sortKey);
	}

	/**
	 * Returns the same letter as toSortLetter, but as a char, reading the key from the given
	 * cursor column.
	 */
	public static char getSortCharAt(Cursor cursor, int columnIndex) {
		char sortChar = '#';
		String sortKey = cursor.getString(columnIndex);

		if (!TextUtils.isEmpty(sortKey)) {
			String letter = sortKey.substring(0, 1).toUpperCase();
			sortChar = letter.charAt(0);

			if (sortChar >= 'A' && sortChar <= 'Z') {
				return sortChar;
			}
		}

		return '#';
	}

	/**
	 * Columns read by the number queries. data1 holds the number, and data2 holds the phone type
	 * value stored in PhoneInfo.
	 */
	public static final String[] PHONE_PROJECTION = new String[] { "_id", "display_name", "data1", "data2", "contact_id" };

	/**
	 * Returns every non-empty number stored under the lookup key, normalized and ordered by type
	 * ascending. An entry's number is null if normalization failed for it. The list itself is null
	 * when the query gives no cursor.
	 */
	public static List<PhoneInfo> getPhoneInfosByLookup(Context context, String lookup) {
		List<PhoneInfo> phones = null;
		Cursor cursor = null;
		String where = "lookup = ?";

		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, where,
					new String[] { lookup }, "data2 asc");
			if (cursor != null) {
				phones = new ArrayList<PhoneInfo>();

				int idIndex = cursor.getColumnIndex("_id");
				int phoneIndex = cursor.getColumnIndex("data1");
				int typeIndex = cursor.getColumnIndex("data2");

				while (cursor.moveToNext()) {
					int type = cursor.getInt(typeIndex);
					String phone = cursor.getString(phoneIndex);

					if (TextUtils.isEmpty(phone)) {
						continue;
					}

					phone = ContactUtils.normalizePhone(phone, context);

					phones.add(new PhoneInfo(phone, type));
				}
				cursor.close();
			}
		} catch (PatternSyntaxException exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phones;
	}

	/**
	 * Returns the normalized numbers of one contact in the order the provider gives them. An entry
	 * may be null if normalization failed, and the list is null when there is no cursor.
	 */
	public static List<String> getPhoneNumbersByContactId(Context context, int contactId) {
		List<String> phones = null;
		StringBuilder where = new StringBuilder();
		Cursor cursor = null;

		where.append(ContactsContract.Data.CONTACT_ID);
		where.append("=?");

		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, where.toString(),
					new String[] { String.valueOf(contactId) }, null);
			if (cursor != null) {
				phones = new ArrayList<String>();
				int phoneIndex = cursor.getColumnIndex("data1");
				while (cursor.moveToNext()) {
					String phone = cursor.getString(phoneIndex);

					if (TextUtils.isEmpty(phone)) {
						continue;
					}

					phone = ContactUtils.normalizePhone(phone, context);
					phones.add(phone);
				}
				cursor.close();
			}
		} catch (PatternSyntaxException exp) {
			exp.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return phones;
	}

	/**
	 * Reads _id, display_name and has_phone_number from the first row of whatever the URI points
	 * to. has_phone_number counts as true only when it equals 1. It returns null for a null or
	 * empty cursor, and any exception is swallowed.
	 */
	public static CircleTag getContactByUri(Context context, Uri uri) {
		CircleTag info = null;
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);

			if (cursor == null) {
				return null;
			}

			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("_id");
				int nameIndex = cursor.getColumnIndex("display_name");
				int hasPhoneIndex = cursor.getColumnIndex("has_phone_number");

				String name = cursor.getString(nameIndex);
				info = new CircleTag();
				info.setId(cursor.getInt(idIndex));
				info.setTagName(name);
				info.setHasPhoneNumber(cursor.getInt(hasPhoneIndex) == 1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * PHONE_NUMBERS_EQUAL lets the provider match the argument against stored numbers regardless
	 * of formatting. Only the first matching row is used. The phone is stored as the provider
	 * holds it, without normalizePhone.
	 */
	public static CloudContact getContactByPhone(Context context, String number) {
		CloudContact contact = null;
		Cursor cursor = null;

		String[] projection = new String[] { "contact_id", "display_name", "data1", "lookup" };

		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection,
					"PHONE_NUMBERS_EQUAL(data1,?)", new String[] { number }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex("display_name");
					int numberIndex = cursor.getColumnIndex("data1");
					int lookupIndex = cursor.getColumnIndex("lookup");
					int contactIndex = cursor.getColumnIndex("contact_id");

					contact = new CloudContact();
					String phone = cursor.getString(numberIndex);
					int _contactId = cursor.getInt(contactIndex);
					// Company comes from a second query keyed on the same contact id.
					contact.setCompany(getDataByRawContactId(context, _contactId));
					contact.setPhoneNumber(phone);
					contact.setContactId(cursor.getInt(contactIndex));
					contact.setUsername(cursor.getString(nameIndex));
					contact.setContactLookupKey(cursor.getString(lookupIndex));
				}
				cursor.close();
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

	/**
	 * Behaves like getContactByPhone but selects rows by lookup key, so for a contact with several
	 * numbers only the first row's number is kept.
	 */
	public static CloudContact getContactByLookup(Context context, String lookup) {
		CloudContact contact = null;
		Cursor cursor = null;

		String[] projection = new String[] { "contact_id", "display_name", "data1", "lookup" };

		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection,
					"lookup=?", new String[] { lookup }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex("display_name");
					int numberIndex = cursor.getColumnIndex("data1");
					int lookupIndex = cursor.getColumnIndex("lookup");
					int contactIndex = cursor.getColumnIndex("contact_id");

					contact = new CloudContact();
					String phone = cursor.getString(numberIndex);
					int _contactId = cursor.getInt(contactIndex);
					contact.setCompany(getDataByRawContactId(context, _contactId));
					contact.setPhoneNumber(phone);
					contact.setContactId(cursor.getInt(contactIndex));
					contact.setUsername(cursor.getString(nameIndex));
					contact.setContactLookupKey(cursor.getString(lookupIndex));
				}
				cursor.close();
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

	/**
	 * Returns data1 from the first Data row that has this contact id and the fixed mimetype id, or
	 * null when there is no such row or the query fails. The finally block closes the cursor even
	 * on the early return.
	 */
	private static String getDataByRawContactId(Context context, int contactId) {
		Cursor organizationCursor = null;
		String organization = null;

		String[] projection = new String[] { "data1" };

		try {
			organizationCursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					projection,
					"contact_id=? AND mimetype_id=?",
					new String[] { String.valueOf(contactId), "4" }, null);
			if (organizationCursor != null) {
				if (organizationCursor.moveToFirst()) {
					organization = organizationCursor.getString(organizationCursor.getColumnIndex("data1"));
					return organization;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (organizationCursor != null) {
				organizationCursor.close();
			}
		}
		return organization;
	}

	/**
	 * Pairs one number, normalized and possibly null, with the type value read from data2.
	 */
	public static final class PhoneInfo {
		private String number;
		private int type;

		public PhoneInfo(String phone, int phoneType) {
			this.number = phone;
			this.type = phoneType;
		}

		public final int getType() {
			return this.type;
		}

		public final String getNumber() {
			return this.number;
		}

		@Override
		public final String toString() {
			return "PhoneInfo [number=" + this.number + ", type=" + this.type + "]";
		}
	}
}
