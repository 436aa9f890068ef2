/*
 * Binds the nearby-position table to the shared DataAdapter provider base by naming its table,
 * model and column classes, and the URI path. getUriMatcher tells the collection URI apart from
 * the single-row URI, and isInsertable uses it to allow inserts only on the collection.
 * getContentUri builds the content URI once and keeps it in a static field.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.NearByPositionColumnItems;
import com.velroro.circle.beans.dbmodle.NearByPositionInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class NearByPositionDataAdapter extends DataAdapter{
	
	public static final String PATH = "nearbyposition";
	static final int NEARBYPOSITIONS = 1;
	static final int NEARBYPOSITION_ID = 2;
    /**
     * Holds the content URI once it is built, so every instance of this class shares one value.
     */
    private static AtomicReference<Uri> nearByPositionReference = new AtomicReference<Uri>();

    @Override
    public String getAuthority(Context context){
    	return context.getString(R.id.authority_circle);
    }
    
    @Override
    protected UriMatcher getUriMatcher(Context context) {
		String autority = getAuthority(context);
		final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(autority, PATH, NEARBYPOSITIONS);
		mUriMatcher.addURI(autority, PATH + "/#", NEARBYPOSITION_ID);
		return mUriMatcher;
	}

	@Override
	public String getTableName() {
		return "TB_NEARBYPOSITION";
	}
	
	@Override
	protected Map<String, String> getColumItemProjectionMap() {
		return null;
	}
	
	@Override
	protected boolean isInsertable(Context context, Uri uri) {
		UriMatcher mUriMatcher = getUriMatcher(context);
		int match = mUriMatcher.match(uri);
		return match == NEARBYPOSITIONS;
	}
	
	@Override
	public Uri getContentUri(Context context) {
		Uri result = nearByPositionReference.get();
		// The lock is taken only while the value is unset, and the second read inside it stops a
		// second build.
		if (result == null){
			synchronized (nearByPositionReference) {
				result = nearByPositionReference.get();
				if(result == null){
					String authority = getAuthority(context);
					result = Uri.parse("content://" + authority + "/" + PATH);
					nearByPositionReference.set(result);
				}
			}
		}
		return result;
	}

	@Override
	public Class<?> getTableColumn() {
		return NearByPositionColumnItems.class;
	}

	@Override
	public Class<?> getDBModle() {
		return NearByPositionInfo.class;
	}
	
	@Override
	public String[] getTablePrimaryKey() {
		// NAME alone serves as the key, so two positions with the same name count as one row.
		return new String[]{"NAME"};
	}
	
}
