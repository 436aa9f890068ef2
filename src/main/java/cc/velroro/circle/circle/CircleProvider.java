/*
 * Supplies the TB_CIRCLE table's settings to the ContactsTable base class: its table name, a
 * column projection map, the URI pattern it answers, and a content URI built on first use. The URI
 * pieces come from the contact authority string resource.
 */
package cc.velroro.circle.circle;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import cc.velroro.circle.R;
import cc.velroro.circle.contacts.ContactsTable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class CircleProvider extends ContactsTable{

	/**
	 * Holds the content URI after the first build so that later calls skip string building and
	 * parsing.
	 */
	private static AtomicReference<Uri> cachedUri = new AtomicReference<Uri>();

	/**
	 * The circle table key map
	 *
	 */
	private static Map<String, String> projectionMap;

	static{
		// Each listed column maps to the same name; the map is built once in the static
		// initializer and shared by all instances.
		projectionMap = new HashMap<String, String>();
		projectionMap.put("_id", "_id");
		projectionMap.put("_count", "_count");
		projectionMap.put("USERID", "USERID");
		projectionMap.put("GROUPID", "GROUPID");
		projectionMap.put("ALBUMID",
				"ALBUMID");
		projectionMap.put("CIRCLETYPE",
				"CIRCLETYPE");
		projectionMap.put("CREATETIME",
				"CREATETIME");
		projectionMap.put("DESCRIPTION",
				"DESCRIPTION");
		projectionMap.put("FEMALEAMOUNT",
				"FEMALEAMOUNT");
		projectionMap.put("LEVEL",
				"LEVEL");
		projectionMap.put("LEVELNAME",
				"LEVELNAME");
        projectionMap.put("LOCATION",
                "LOCATION");
        projectionMap.put("LATITUDE",
                "LATITUDE");
        projectionMap.put("LONGITUDE",
                "LONGITUDE");
        projectionMap.put("DISTANCE",
                "DISTANCE");
		projectionMap.put("FOUNDERNAME",
				"FOUNDERNAME");
        projectionMap.put("MALEAMOUNT",
                "MALEAMOUNT");
        projectionMap.put("ISALLOWADDPHOTO",
                "ISALLOWADDPHOTO");
        projectionMap.put("WEBURL",
                "WEBURL");
		projectionMap.put("ALBUM_UPDATE_DATE",
				"ALBUM_UPDATE_DATE");
		projectionMap.put("IS_CIRCLE_VISIBLE",
				"IS_CIRCLE_VISIBLE");
		projectionMap.put("IS_MEMBER_VISIBLE",
				"IS_MEMBER_VISIBLE");

	}


	@Override
	public final String getTableName() {
		return "TB_CIRCLE";
	}

	@Override
	protected final Map<String, String> getProjectionMap() {
		return projectionMap;
	}

	@Override
	protected final boolean matchesUri(Context context, Uri uri) {
		// The matcher is rebuilt on every call from the authority string.
		String authority = context.getString(R.id.authority_contact);
		UriMatcher urimatcher = new UriMatcher(UriMatcher.NO_MATCH);
		urimatcher.addURI(authority, "circleslist", 1);
		urimatcher.addURI(authority, "circleslist/#", 2);
		// Only the plain list URI answers true; a circleslist/# URI gets code 2 and so returns
		// false.
		return urimatcher.match(uri) == 1;
	}

	@Override
	public final Uri getContentUri(Context context) {
		// Double-checked locking: the unlocked read serves the common case, and the recheck inside
		// the lock keeps concurrent first callers from building separate URIs.
		Uri ret = cachedUri.get();
		if (ret == null) {
			synchronized (cachedUri) {
				ret = cachedUri.get();
				if (ret == null) {
					ret = Uri.parse("content://"
							+ context.getString(R.id.authority_contact)
							+ "/circleslist");
					cachedUri.set(ret);
				}
			}
		}
		return ret;
	}

}
