/*
 * Serves the total number of rows in the TB_IMCONTACTMSG table as a one-row cursor, optionally
 * narrowed by the caller's selection. The content URI is built once from the contact authority
 * string and cached statically, the table name and query are fixed, matchesUri always answers
 * false and no projection map is supplied.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import cc.velroro.circle.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 联系人消息数ContentProvider接口实现类
 */
public final class ImContactMsgCountProvider extends ContactsTable
{
	/**
	 * Shared by every instance, so the URI built from the first Context's authority is reused for
	 * all later callers.
	 */
	private static AtomicReference<Uri> cachedUri = new AtomicReference<Uri>();

	@Override
	public String getTableName() 
	{
		return "TB_IMCONTACTMSG";
	}
	@Override
	protected Map<String, String> getProjectionMap() 
	{

		return null;
	}
	@Override
	protected boolean matchesUri(Context context, Uri uri) 
	{
		return false;
	}
	@Override
	public Uri getContentUri(Context context) 
	{
		// Double-checked lazy init: the unlocked read skips locking once the URI is set, and the
		// re-read inside the lock stops two threads that both saw null from each parsing and
		// storing their own URI.
		Uri answer = cachedUri.get();
		if (answer == null)
		{
			synchronized (cachedUri) 
			{
				answer = cachedUri.get();
				if (answer == null) 
				{
					String authority = context.getString(R.id.authority_contact);
					answer = Uri.parse("content://" + authority + "/immsgcontactcount");
					cachedUri.set(answer);
				}
			}
		}
		return answer;
	}
	@Override
	protected Cursor query2(Context context, SQLiteOpenHelper openHelper, Uri uri, String[] projection, String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor result;
		if (!TextUtils.isEmpty(selection))
		{
			// The projection argument is ignored; the cursor always has one unaliased COUNT(*)
			// column, so readers should take it by index 0.
			result = db.rawQuery("SELECT COUNT(*) FROM TB_IMCONTACTMSG WHERE (" + selection + ")", selectionArgs);
		} 
		else
		{
			result = db.rawQuery("SELECT COUNT(*) FROM TB_IMCONTACTMSG", null);
		}
		// Registering the request URI lets observers of it requery when a change is notified
		// there.
		result.setNotificationUri(context.getContentResolver(), uri);
		return result;
	}
}
