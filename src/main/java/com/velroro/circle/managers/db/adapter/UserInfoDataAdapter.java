/*
 * Binds the user-info table to the shared DataAdapter provider base by naming its table, its
 * UserInfo model and its column class. getUriMatcher maps the "userinfo" path and its numeric-id
 * form, and isInsertable allows inserts only on the bare path. getContentUri builds the content
 * URI once from the context's authority and caches it in a static field for later calls.
 */
package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.UserInfoColumnItems;
import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserInfoDataAdapter extends DataAdapter {
	
	
	 public static final String PATH = "userinfo";
	 static final int USERINFOS = 1;
	 static final int USERINFO_ID = 2;
	    /**
	     * Holds the content URI once it is built, so every instance of this class shares one
	     * value.
	     */
	    private static AtomicReference<Uri> userInfoReference = new AtomicReference<Uri>();
	    
	    @Override
	    public String getAuthority(Context context){
	    	return context.getString(R.id.authority_circle);
	    }
	    
	    @Override
		protected UriMatcher getUriMatcher(Context context) {
			String autority = getAuthority(context);
			final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			mUriMatcher.addURI(autority, PATH, USERINFOS);
			mUriMatcher.addURI(autority, PATH + "/#", USERINFO_ID);
			return mUriMatcher;
		}

		@Override
		public String getTableName() {
			return "TB_USERINFO";
		}
		
		@Override
		protected Map<String, String> getColumItemProjectionMap() {
			return null;
		}
		
		@Override
		protected boolean isInsertable(Context context, Uri uri) {
			UriMatcher mUriMatcher = getUriMatcher(context);
			int match = mUriMatcher.match(uri);
			return match == USERINFOS;
		}
		
		@Override
		public Uri getContentUri(Context context) {
			Uri result = userInfoReference.get();
			// The authority comes from the first caller's context, and later calls return the
			// cached URI even if their context differs.
			if (result == null){
				synchronized (userInfoReference) {
					result = userInfoReference.get();
					if(result == null){
						String authority = getAuthority(context);
						result = Uri.parse("content://" + authority + "/" + PATH);
						userInfoReference.set(result);
					}
				}
			}
			return result;
		}

		@Override
		public Class<?> getTableColumn() {
			return UserInfoColumnItems.class;
		}

		@Override
		public Class<?> getDBModle() {
			return UserInfo.class;
		}

		@Override
		public String[] getTablePrimaryKey() {
			// USERID is the single key column, one row per user.
			return new String[]{"USERID"};
		}


}
