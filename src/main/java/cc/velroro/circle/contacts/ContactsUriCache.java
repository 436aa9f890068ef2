/*
 * Computes the user album photo table's content URI once and keeps it in a static AtomicReference,
 * using double-checked locking so concurrent first calls build it once.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicReference;

/**
 * URI缓存工具类
 */
public final class ContactsUriCache {
	
	/** 内容Uri缓存 */
	private static AtomicReference<Uri> cachedUri = new AtomicReference<Uri>();

	/**
	 * 获取内容Uri
	 * @return uri
	 */
	public final static Uri getContentUri(Context context) {
		
		Uri uri = cachedUri.get();
		if (uri == null) {
			synchronized (cachedUri) {
				uri = cachedUri.get();
				if (uri == null) {
					// The context passed on the first call fixes the cached value; contexts passed
					// later are ignored.
					uri = new UserAlbumPhotoTable().getContentUri(context);
					cachedUri.set(uri);
				}
			}
		}
		return uri;
	}
}
