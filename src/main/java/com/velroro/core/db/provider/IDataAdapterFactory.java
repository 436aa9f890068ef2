/*
 * Maps each provider URI to the DataAdapter that handles it.
 */
package com.velroro.core.db.provider;

import android.content.Context;
import android.net.Uri;

public interface IDataAdapterFactory {

    DataAdapter getDataAdapter(Context context, Uri uri);
}
