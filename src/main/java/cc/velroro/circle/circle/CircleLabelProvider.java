/*
 * Describes the circle-label table to the shared `ContactsTable` base: its table name, a
 * projection map from each column to itself, a URI matcher and a content URI. The content URI is
 * built once from the contact authority string and kept in a static `AtomicReference` that every
 * instance shares. Only the collection path is accepted by `matchesUri`.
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

public final class CircleLabelProvider extends ContactsTable {
	private static AtomicReference<Uri> contentUri = new AtomicReference<Uri>();
	/**
	 * Identity projection: each column a query may name maps to the column of the same name.
	 */
	private static Map<String, String> projectionMap;
	static {
		HashMap<String, String> aMap = new HashMap<String, String>();
		aMap.put("_id", "_id");
		aMap.put("_count", "_count");
		aMap.put("LABELNAME", "LABELNAME");
		aMap.put("LABELID", "LABELID");
		aMap.put("GROUPID", "GROUPID");
    	projectionMap = aMap;
	};
	
	@Override
	public final String getTableName() {
		return "TB_CIRCLE_LABEL";
	}
	
	@Override
	protected final Map<String, String> getProjectionMap() {
		return projectionMap;
	}
	
	@Override
	protected final boolean matchesUri(Context context, Uri uri) {
    	String authority = context.getString(R.id.authority_contact);
    	UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH); 
		matcher.addURI(authority, "circlesLabel", 1);
		matcher.addURI(authority, "circlesLabel/#", 2);
		// Only the plain collection path counts as a match; "circlesLabel/5" matches code 2 and
		// therefore returns false.
		return matcher.match(uri) == 1 ? true : false;
	}
	
	@Override
	public final Uri getContentUri(Context context) {
		Uri uri = contentUri.get();
		if (uri==null) {
			// The value is checked again inside the lock, so two threads racing here store only
			// one Uri; the authority comes from the first Context passed in.
			synchronized (contentUri) {
				uri = contentUri.get();
				if (uri==null) {
					uri = Uri.parse("content://" 
							+ context.getString(R.id.authority_contact) 
							+ "/circlesLabel");
					contentUri.set(uri);
				}
			}
		}
		return uri;
	}
	
}
