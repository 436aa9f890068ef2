/*
 * Names a fixed http subfolder of the app's cache folder without creating it.
 */
package com.velroro.common.network;

import android.content.Context;

import java.io.File;

public final class CacheDirHelper {

    /** The folder of the HTTP reply cache, inside the app's cache folder. */
    public static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), "http");
    }
}
