/*
 * Saves a bitmap as a named file under the app's pictures folder and then registers it with the
 * gallery. It falls back to internal storage, and returns the absolute path, or null when there is
 * no bitmap or the write fails.
 */
package com.velroro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** Saves a photo into the app's pictures folder and the gallery; its path, null on failure. */
    public static String saveBitmap(Context context, String fileName, Bitmap bitmap) {
        // getExternalFilesDir answers null when shared storage is unavailable, so the pictures
        // subfolder of internal storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        // A null bitmap returns before BitmapUtil is called at all.
        if (bitmap == null || !BitmapUtil.saveBitmap(context, bitmap, file)) {
            return null;
        }
        // Only reached after a successful write, so the gallery never learns of a missing file.
        BitmapUtil.galleryAddPic(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
