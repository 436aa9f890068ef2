/*
 * Hands out an "images" folder under the app's cache directory, creating it on each call if it is
 * missing.
 */
package cc.velroro.circle.manager;

import android.content.Context;

import java.io.File;

/**
 * Where the module keeps its files.
 */
public final class FilePathManager {
    /** The folder of cached images, with a trailing separator; made on first use. */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
