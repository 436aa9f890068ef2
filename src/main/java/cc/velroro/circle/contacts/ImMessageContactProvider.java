/*
 * Exposes the conversation list rows of TB_IMCONTACTMSG under the immessages path, with an
 * identity projection map listing the columns callers may request. Only the bare collection URI is
 * claimed by matchesUri. Whenever an insert or update carries an UNREADMESSAGECOUNT value, and
 * once on setup, it notifies the session URI from MessageStore so that observers of unread state
 * refresh. The content URI itself is cached statically after first use.
 */
package cc.velroro.circle.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 联系人会话列表信息ContentProvider实现类 
 */
public final class ImMessageContactProvider extends ContactsTable
{
	private static AtomicReference<Uri> cachedUri = new AtomicReference<Uri>();
	/**
	 * Identity mapping: each permitted column name passes through unchanged.
	 */
	private static Map<String, String> COLUMN_MAP = new HashMap<String, String>();
	static {
		COLUMN_MAP.put("_id", "_id");
		COLUMN_MAP.put("userid", "userid");
		COLUMN_MAP.put("ROSTERNAME", "ROSTERNAME");
		COLUMN_MAP.put("ROSTERNUMBER", "ROSTERNUMBER");
		COLUMN_MAP.put("GROUPID", "GROUPID");
		COLUMN_MAP.put("GROUPCODE", "GROUPCODE");
		COLUMN_MAP.put("GROUPNAME", "GROUPNAME");
		COLUMN_MAP.put("lookupkey", "lookupkey");
		COLUMN_MAP.put("CONTACTID", "CONTACTID");
		COLUMN_MAP.put("spellchar", "spellchar");
		COLUMN_MAP.put("LASTMESSAGE", "LASTMESSAGE");
		COLUMN_MAP.put("LASTCHATTIME", "LASTCHATTIME");
		COLUMN_MAP.put("UNREADMESSAGECOUNT", "UNREADMESSAGECOUNT");
		COLUMN_MAP.put("MESSAGELOGID", "MESSAGELOGID");
		COLUMN_MAP.put("DURATION", "DURATION");
		COLUMN_MAP.put("ORIENTATION", "ORIENTATION");
		COLUMN_MAP.put("FILETYPE", "FILETYPE");
		COLUMN_MAP.put("MESSAGETYPE", "MESSAGETYPE");
		COLUMN_MAP.put("TIME_STAMP", "TIME_STAMP");
		COLUMN_MAP.put("TEXT_TYPE", "TEXT_TYPE");
		COLUMN_MAP.put("DRAFT", "DRAFT");
		COLUMN_MAP.put("ISCIRCLE", "ISCIRCLE");
	}
	@Override
	public String getTableName() {
		return "TB_IMCONTACTMSG";
	}
	@Override
	protected Map<String, String> getProjectionMap() {

		return COLUMN_MAP;
	}
	@Override
	protected boolean matchesUri(Context context, Uri uri) {
			String authority = context.getString(R.id.authority_contact);
			// A fresh matcher is built on every call; -1 is the no-match code, so any URI outside
			// these two patterns also gives false.
			UriMatcher matcher = new UriMatcher(-1);
			matcher.addURI(authority, "immessages", 1);
			matcher.addURI(authority, "immessages/#", 2);
			int code = matcher.match(uri);
			// Only code 1, the plain immessages path, counts as a match; a single-row URI such as
			// immessages/7 yields code 2 and is rejected.
			return code == 1;
	}
	@Override
	public Uri getContentUri(Context context) {
		Uri answer = cachedUri.get();
		// Double-checked: the re-read inside the lock ensures only the first parsed URI is stored
		// and returned from then on.
		if (answer == null)
			synchronized (cachedUri) {
				answer = cachedUri.get();
				if (answer == null) {
					String authority = context.getString(R.id.authority_contact);
					answer = Uri.parse("content://" + authority + "/immessages");
					cachedUri.set(answer);
				}
			}
		return answer;
	}

	@Override
	protected void insert(Context context, ContentValues values) {
		// values.get returns null both when the key is absent and when it was put as null, so only
		// a non-null unread count triggers the session notification; changes to other columns stay
		// silent.
		if ((values != null) && (values.get("UNREADMESSAGECOUNT") != null)) {
			Uri changed = MessageStore.getSessionUri(context); 
			context.getContentResolver().notifyChange(changed, null); 
		}
	}

	@Override
	protected void update(Context context, ContentValues values) {
		if ((values != null) && (values.get("UNREADMESSAGECOUNT") != null)) {
			Uri changed = MessageStore.getSessionUri(context); 
			context.getContentResolver().notifyChange(changed, null); 
		}
	}

	@Override
	protected void onSetup(Context context) {
		// Unlike insert and update, this notification is sent without any condition.
		Uri changed = MessageStore.getSessionUri(context); 
		context.getContentResolver().notifyChange(changed, null); 
	}

}
