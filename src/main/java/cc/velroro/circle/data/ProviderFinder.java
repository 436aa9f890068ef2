/*
 * Single-method router from a Uri to the BaseTableProvider that handles it.
 */
package cc.velroro.circle.data;

import android.net.Uri;

/**
 * Picks the table that serves a Uri of a CloudCallContentProviderBase.
 */
public interface ProviderFinder {
    BaseTableProvider findProvider(Uri uri);
}
