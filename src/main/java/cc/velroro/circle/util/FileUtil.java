/*
 * Handles external storage and files: it tests whether external storage is mounted, tests paths
 * for existence, deletes a single file or a whole directory tree, and builds a photo cache
 * directory under the external storage root, creating it if needed. Deletion starts from the
 * existence check, and the cache directory starts from the mount check.
 */
package cc.velroro.circle.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cc.velroro.circle.R;

import java.io.File;
import java.io.FileFilter;

public class FileUtil {

    public final static String TAG = FileUtil.class.getSimpleName();

    /*
     * Check the SD card
     *
     */
    public static boolean checkSdcardMounted(Context context,
                                             boolean isShowToast) {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false.
        boolean has = (Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED));
        if (!has) {
            System.out.println("no sdcard");
        }
        return has;
    }

    /**
     * 检查文件是否存在;
     *
     * @return 文件存在 – true， 否则 – false
     */
    private static boolean checkFileExists(File file) {
        boolean isFile = file.exists();
        if (!isFile) {
            String tag = TAG;
            String msg = file.toString() + " ---> 文件不存在";
        }
        return isFile;
    }

    /**
     * 检查文件是否存在;
     *
     * @return 文件存在 – true， 否则 – false
     */
    public static boolean fileExists(final String path) {
        return checkFileExists(new File(path));
    }


    /**
     * 删除文件
     */
    public static void deleteFile(final String path) {
        deleteRecursively(new File(path));
    }

    /**
     * 删除文件夹中的所有文件
     */
    public static void deleteRecursively(File file) {
        if (checkFileExists(file)) {
            // The filter does the deleting: each file is removed as it is visited, and each
            // subdirectory is emptied and removed by recursion. Its return values and the array it
            // produces go unused.
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isFile()) {
                        pathname.delete();
                        return true;
                    } else if (pathname.isDirectory()) {
                        deleteRecursively(pathname);
                    }
                    return false;
                }
            });
            // This runs after the children are gone, because File.delete does not remove a
            // non-empty directory. For a plain file, this is the only delete.
            file.delete();
        }
    }


    /**
     * Returns a path ending in a separator, or "" when storage is not mounted or the directory
     * cannot be created.
     */
    public static String getPhotoCacheDir(Context context) {
        String dir = "";
        if (checkSdcardMounted(context, false)) {
            dir = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + context.getString(R.id.default_application_sdpath) + File.separator;
        }

        if (!TextUtils.isEmpty(dir)) {
            dir = dir + "uploadPhotoCache" + File.separator;
            try {
                File destDir = new File(dir);
                // mkdirs returns false for a directory that already exists, so existence is
                // checked first.
                if (destDir.exists()) {
                    return dir;
                }

                if (destDir.mkdirs()) {
                    return dir;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        return dir;
    }
}
