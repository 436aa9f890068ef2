/*
 * Describes the TB_IMMESSAGELOG message table under the immsglogs path, with an identity
 * projection map of its columns and a lazily cached content URI. matchesUri recognises three paths
 * but claims only the immsglogs collection. query2 answers only URIs whose last segment is
 * immsglogmaxs, running a plain query on the table with the caller's projection and selection, and
 * returns null for every other URI.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cc.velroro.circle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 消息ContentProvider实现
 */
public final class ImMessageLogProvider  extends ContactsTable
{

	private static AtomicReference<Uri> cachedLogUri = new AtomicReference<Uri>();
	private static AtomicReference<Uri> cachedLogMaxUri = new AtomicReference<Uri>();
	/**
	 * Identity map: each permitted column name, from sender and content to file paths, send status
	 * and image size, passes through unchanged.
	 */
	private static Map<String, String> COLUMN_MAP = new HashMap<String, String>();
	static
	{
		COLUMN_MAP.put("_id", "_id");
        COLUMN_MAP.put("cloudusernumber", "cloudusernumber");
        COLUMN_MAP.put("ROSTERNAME", "ROSTERNAME");
        COLUMN_MAP.put("ROSTERNUMBER", "ROSTERNUMBER");
        COLUMN_MAP.put("SENDER", "SENDER");
        COLUMN_MAP.put("RECEIVER", "RECEIVER");
        COLUMN_MAP.put("SENDERNAME", "SENDERNAME");
        COLUMN_MAP.put("RECEIVERNAME", "RECEIVERNAME");
        COLUMN_MAP.put("TITLE", "TITLE");
        COLUMN_MAP.put("CONTENT", "CONTENT");
        COLUMN_MAP.put("FILEPATH", "FILEPATH");
        COLUMN_MAP.put("ORIGINALFILEPATH", "ORIGINALFILEPATH");
        COLUMN_MAP.put("MESSAGETIME", "MESSAGETIME");
        COLUMN_MAP.put("SERVERMESSAGETIME", "SERVERMESSAGETIME");
        COLUMN_MAP.put("ORIENTATION", "ORIENTATION");
        COLUMN_MAP.put("FILETYPE", "FILETYPE");
        COLUMN_MAP.put("MESSAGETYPE", "MESSAGETYPE");
        COLUMN_MAP.put("READTIME", "READTIME");
        COLUMN_MAP.put("SENDSTATUS", "SENDSTATUS");
        COLUMN_MAP.put("SERVERMESSAGEID", "SERVERMESSAGEID");
        COLUMN_MAP.put("DURATION", "DURATION");
        COLUMN_MAP.put("MEDIAPLAYED", "MEDIAPLAYED"); 
        COLUMN_MAP.put("MEDIAFILEPATH", "MEDIAFILEPATH"); 
        COLUMN_MAP.put("VIDEO_IMAGE_FILEPATH", "VIDEO_IMAGE_FILEPATH");
        COLUMN_MAP.put("FILEPROCESS", "FILEPROCESS"); 
        COLUMN_MAP.put("FILESIZE", "FILESIZE"); 
        COLUMN_MAP.put("TEXT_TYPE", "TEXT_TYPE");
        COLUMN_MAP.put("IMG_HEIGHT", "IMG_HEIGHT");
        COLUMN_MAP.put("IMG_WIDTH", "IMG_WIDTH");
	}

	@Override
	public String getTableName() 
	{
		return "TB_IMMESSAGELOG";
	}

	@Override
	protected Map<String, String> getProjectionMap() 
	{
		return COLUMN_MAP;
	}

	@Override
	protected boolean matchesUri(Context context, Uri uri) 
	{
		String authority = context.getString(R.id.authority_contact);
		// Codes 2 (one row, immsglogs/#) and 3 (immsglogmaxs) are registered but both lead to
		// false, as does -1 for any unrecognised URI.
		UriMatcher matcher = new UriMatcher(-1);
		matcher.addURI(authority, "immsglogs", 1);
		matcher.addURI(authority, "immsglogs/#", 2);
		matcher.addURI(authority, "immsglogmaxs", 3);
		int code = matcher.match(uri);
		return code == 1;
	}

	@Override
	public Uri getContentUri(Context context) 
	{
		Uri answer = cachedLogUri.get();
		// Double-checked: the re-read inside the lock ensures only the first parsed URI is stored,
		// and later calls return it without locking even when given a different Context.
		if (answer == null)
		{
			synchronized (cachedLogUri) 
			{
				answer = cachedLogUri.get();
				if (answer == null) 
				{
					String authority = context.getString(R.id.authority_contact);
					answer = Uri.parse("content://" + authority + "/immsglogs");
					cachedLogUri.set(answer);
				}
			}
		}

		return answer;
	}

	@Override
	protected Cursor query2(Context context, SQLiteOpenHelper openHelper, Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		Cursor result = null;
		String lastPathSegment = uri.getLastPathSegment();
		if(lastPathSegment.equals("immsglogmaxs"))
		{
			// No grouping, having or ordering clauses are passed, so rows come back in whatever
			// order SQLite yields for the caller's projection and selection.
			result = openHelper.getReadableDatabase().query("TB_IMMESSAGELOG",
					projection, selection, selectionArgs,null,null,null);
			// Observers of the immsglogmaxs URI are told to requery when a change is notified on
			// it.
			result.setNotificationUri(context.getContentResolver(), uri);
		}

		return result;
	}
}
