/*
 * Hands the context to CacheDirHelper, so this module and the common network code use the same
 * cache folder.
 */
package com.velroro.core.http.custom;

import android.content.Context;

import com.velroro.common.network.CacheDirHelper;

import java.io.File;

public final class CacheDirUtil {

    /** The folder of the HTTP reply cache (shared with NetworkManager's). */
    public static File getCacheDir(Context context) {
        return CacheDirHelper.getCacheDir(context);
    }
}
