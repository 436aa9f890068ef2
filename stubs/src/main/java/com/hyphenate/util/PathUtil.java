// Stand-in for the Hyphenate chat SDK (not served): directories for chat media files.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private File base = new File(System.getProperty("java.io.tmpdir"), "chat");

    public static PathUtil getInstance() {
        return instance;
    }

    /** Called by EMClient.init: media files go under the app's files directory. */
    public void initDirs(Context context) {
        base = new File(context.getFilesDir(), "chat");
    }

    public File getImagePath() {
        File dir = new File(base, "image");
        dir.mkdirs();
        return dir;
    }
}
