/*
 * Binds the TB_TEST table to the shared DataAdapter provider base, with Test as the model and its
 * nested column class. getUriMatcher maps the bare "test" path and its numeric-id form, and
 * isInsertable uses that mapping to allow inserts only on the bare path. getContentUri builds the
 * content URI once and keeps it in a static field.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.Test;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class TestDateAdapter extends DataAdapter {
	
	
	 public static final String PATH = "test";
	 static final int URIFLAGS = 1;
	 static final int URIFLAG = 2;
	    /**
	     * Holds the content URI once it is built, so every instance of this class shares one
	     * value.
	     */
	    private static AtomicReference<Uri> testReference = new AtomicReference<Uri>();
	    
	    @Override
	    public String getAuthority(Context context){
	    	return context.getString(R.id.authority_circle);
	    }
	    
	    @Override
		protected UriMatcher getUriMatcher(Context context) {
			String autority = getAuthority(context);
			final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			mUriMatcher.addURI(autority, PATH, URIFLAGS);
			mUriMatcher.addURI(autority, PATH + "/#", URIFLAG);
			return mUriMatcher;
		}

		@Override
		public String getTableName() {
			return "TB_TEST";
		}
		
		@Override
		protected Map<String, String> getColumItemProjectionMap() {
			return null;
		}
		
		@Override
		protected boolean isInsertable(Context context, Uri uri) {
			UriMatcher mUriMatcher = getUriMatcher(context);
			int match = mUriMatcher.match(uri);
			// A URI ending in a numeric id matches URIFLAG and is refused; any URI that does not
			// match returns NO_MATCH and is refused too.
			return match == URIFLAGS;
		}
		
		@Override
		public Uri getContentUri(Context context) {
			Uri result = testReference .get();
			// Double-checked: a fast read with no lock, then a locked recheck before the single
			// build.
			if (result == null){
				synchronized (testReference) {
					result = testReference.get();
					if(result == null){
						String authority = getAuthority(context);
						result = Uri.parse("content://" + authority + "/" + PATH);
						testReference.set(result);
					}
				}
			}
			return result;
		}

		@Override
		public Class<?> getTableColumn() {
			return Test.TestColumnItems.class;
		}

		@Override
		public Class<?> getDBModle() {
			return Test.class;
		}

		@Override
		public String[] getTablePrimaryKey() {
			// ID is the only key column.
			return new String[]{"ID"};
		}


}
