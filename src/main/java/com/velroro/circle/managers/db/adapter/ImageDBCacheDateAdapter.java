package com.velroro.circle.managers.db.adapter;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.velroro.circle.R;
import com.velroro.circle.beans.dbmodle.ColumnItems.ImageDBCacheColumnItems;
import com.velroro.circle.beans.dbmodle.ImageDBCache;
import com.velroro.core.db.provider.DataAdapter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Function: 图片缓存存储
 */
public class ImageDBCacheDateAdapter extends DataAdapter {

	public static final String PATH = "imagecache";
	static final int URIFLAGS = 1;
	static final int URIFLAG = 2;
	/**
	 * Static, so the first context passed to getContentUri fixes the authority for the whole
	 * process.
	 */
	private static AtomicReference<Uri> testReference = new AtomicReference<Uri>();

	@Override
	public String getAuthority(Context context) {
		return context.getString(R.id.authority_circle);
	}

	@Override
	protected UriMatcher getUriMatcher(Context context) {
		String authority = getAuthority(context);
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, PATH, URIFLAGS);
		uriMatcher.addURI(authority, PATH + "/#", URIFLAG);
		return uriMatcher;
	}

	@Override
	public String getTableName() {
		return "TB_IMAGE_CACHE";
	}

	@Override
	protected Map<String, String> getColumItemProjectionMap() {
		return null;
	}

	@Override
	protected boolean isInsertable(Context context, Uri uri) {
		UriMatcher uriMatcher = getUriMatcher(context);
		int match = uriMatcher.match(uri);
		return match == URIFLAGS;
	}

	@Override
	public Uri getContentUri(Context context) {
		Uri result = testReference.get();
		if (result == null) {
			// Checked again under the lock because another thread may have set the URI between the
			// first read and entering the block.
			synchronized (testReference) {
				result = testReference.get();
				if (result == null) {
					String authority = getAuthority(context);
					result = Uri
							.parse("content://" + authority + "/" + PATH);
					testReference.set(result);
				}
			}
		}
		return result;
	}

	@Override
	public Class<?> getTableColumn() {
		return ImageDBCacheColumnItems.class;
	}

	@Override
	public Class<?> getDBModle() {
		return ImageDBCache.class;
	}

	@Override
	public String[] getTablePrimaryKey() {
		// A single-column key: rows are identified by URL alone.
		String[] primaryKey = { "URL" };
		return primaryKey;
	}
}
